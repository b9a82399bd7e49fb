package com.taldatec.commons.log;

import com.taldatec.common.StandardDialog;
import com.taldatec.explorer.RequestObserverPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Level;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Shows the log4j events handed over by a {@link LogAppender} in a table, newest last. While
 * repainting is disabled (the panel is not visible), events are only collected. Errors are also
 * shown in the status line of the request observer.
 */
public class LogPanel extends JPanel {

  /** The maximum number of events kept in the table. */
  public static final int MAX_ROWS = 2000;

  private static final String[] COLUMNS = { "Time", "Level", "Category", "Message" };

  private Frame frame;
  private RequestObserverPanel observer;
  private DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
    public boolean isCellEditable(int row, int column) {
      return false;
    }
  };
  private JTable table = new JTable(model);
  private JToolBar toolBar = new JToolBar();
  private JButton clearButton = new JButton("Clear");
  private JButton levelsButton = new JButton("Log Levels...");
  private LogPreferencesPanel preferencesPanel;
  private final List<LoggingEvent> pending = new ArrayList<LoggingEvent>();
  private boolean repaintEnabled = true;
  private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

  /**
   * @param frame the frame that owns the log levels dialog.
   * @param observer shows error messages in its status line, may be <code>null</code>.
   * @param properties the configuration; its "log4j." entries configure log4j.
   */
  public LogPanel(Frame frame, RequestObserverPanel observer, Properties properties) {
    super(new BorderLayout());
    this.frame = frame;
    this.observer = observer;
    configureLog4j(properties);
    table.getColumnModel().getColumn(0).setPreferredWidth(150);
    table.getColumnModel().getColumn(1).setPreferredWidth(50);
    table.getColumnModel().getColumn(2).setPreferredWidth(150);
    table.getColumnModel().getColumn(3).setPreferredWidth(600);
    toolBar.setFloatable(false);
    toolBar.add(clearButton);
    toolBar.add(levelsButton);
    levelsButton.setEnabled(false);
    clearButton.addActionListener(e -> clear());
    levelsButton.addActionListener(e -> editLevels());
    add(toolBar, BorderLayout.NORTH);
    add(new JScrollPane(table), BorderLayout.CENTER);
  }

  private static void configureLog4j(Properties properties) {
    if (properties == null) {
      return;
    }
    Properties log4j = new Properties();
    for (Enumeration en = properties.propertyNames(); en.hasMoreElements(); ) {
      String key = (String) en.nextElement();
      if (key.startsWith("log4j.")) {
        log4j.put(key, properties.getProperty(key));
      }
    }
    if (!log4j.isEmpty()) {
      PropertyConfigurator.configure(log4j);
    }
  }

  public void setPreferencesPanel(LogPreferencesPanel preferencesPanel) {
    this.preferencesPanel = preferencesPanel;
    levelsButton.setEnabled(preferencesPanel != null);
  }

  /**
   * Enables or disables updating the table; events arriving while it is disabled are shown when
   * it is enabled again.
   */
  public void setRepaintEnabled(boolean enabled) {
    synchronized (pending) {
      repaintEnabled = enabled;
    }
    if (enabled) {
      SwingUtilities.invokeLater(this::flush);
    }
  }

  /**
   * Takes a logging event; may be called from any thread.
   */
  public void addLogEvent(LoggingEvent event) {
    boolean show;
    synchronized (pending) {
      pending.add(event);
      if (pending.size() > MAX_ROWS) {
        pending.remove(0);
      }
      show = repaintEnabled && (pending.size() == 1);
    }
    if ((observer != null) && event.getLevel().isGreaterOrEqual(Level.ERROR)) {
      final String msg = event.getRenderedMessage();
      SwingUtilities.invokeLater(() -> observer.setMessage(msg));
    }
    if (show) {
      SwingUtilities.invokeLater(this::flush);
    }
  }

  private void flush() {
    List<LoggingEvent> events;
    synchronized (pending) {
      if (!repaintEnabled || pending.isEmpty()) {
        return;
      }
      events = new ArrayList<LoggingEvent>(pending);
      pending.clear();
    }
    for (LoggingEvent e : events) {
      model.addRow(new Object[] {
          timeFormat.format(new Date(e.getTimeStamp())), e.getLevel().toString(),
          e.getLoggerName(), e.getRenderedMessage() });
    }
    int excess = model.getRowCount() - MAX_ROWS;
    for (int i = 0; i < excess; i++) {
      model.removeRow(0);
    }
    int last = model.getRowCount() - 1;
    if (last >= 0) {
      table.scrollRectToVisible(table.getCellRect(last, 0, true));
    }
  }

  public void clear() {
    synchronized (pending) {
      pending.clear();
    }
    model.setRowCount(0);
  }

  /**
   * Returns the number of events shown.
   */
  public int getRowCount() {
    return model.getRowCount();
  }

  private void editLevels() {
    StandardDialog dlg = new StandardDialog(frame, "Log Levels", true);
    dlg.setCenterPanel(preferencesPanel);
    dlg.setLocationRelativeTo(this);
    dlg.setVisible(true);
    if (dlg.isApproved()) {
      preferencesPanel.save();
    }
    else {
      preferencesPanel.load();
    }
  }
}
