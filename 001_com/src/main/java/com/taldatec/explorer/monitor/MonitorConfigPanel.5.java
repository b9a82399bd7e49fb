package com.taldatec.explorer.monitor;

import com.taldatec.common.ChangeManager;
import com.taldatec.common.ComponentLinkEvent;
import com.taldatec.common.table.PopupTable;
import com.taldatec.common.table.RoundRobinDataSource;
import com.taldatec.common.table.TableUtils;
import com.taldatec.explorer.TabbedControlledPanel;
import com.taldatec.explorer.ToolPanelPlugin;
import com.taldatec.explorer.traps.TrapProxy;
import com.taldatec.mib.ObjectID;
import com.klg.jclass.chart.ChartDataManageable;
import com.klg.jclass.chart.ChartDataModel;
import com.klg.jclass.chart.JCChartStyle;
import com.klg.jclass.chart.LabelledChartDataModel;
import com.klg.jclass.chart3d.Chart3dGridDataModel;
import com.klg.jclass.chart3d.LabelledChart3dGridDataModel;
import com.klg.jclass.chart3d.event.Chart3dDataManager;
import com.klg.jclass.table.JCCellDisplayListener;
import com.klg.jclass.table.JCEditCellListener;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.data.JCEditableVectorDataSource;
import com.klg.jclass.util.value.JCValueEvent;
import java.awt.Toolkit;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;
import org.apache.log4j.Logger;
import org.snmp4j.CommandResponder;
import org.snmp4j.event.ResponseListener;

public class MonitorConfigPanel
    extends TabbedControlledPanel
    implements ToolPanelPlugin, Monitor, MonitorObserver,
               MonitorServer, ChartDataManageable, 
               ChartDataModel, LabelledChartDataModel,
               Chart3dGridDataModel, LabelledChart3dGridDataModel, Chart3dDataManager,
               JCCellDisplayListener, JCEditCellListener, JCSelectListener, 
               DropTargetListener, ActionListener, TreeSelectionListener,
               CommandResponder, ResponseListener
{

  public final static String[] TITLES;
  JButton jButtonNewRow = new JButton();
  JButton jButtonSaveAs = new JButton();
  JButton jButtonCopyRow = new JButton();
  JButton jButtonRefresh = new JButton();
  private JCEditableVectorDataSource model = new JCEditableVectorDataSource();
  protected RoundRobinDataSource valuesModel = new RoundRobinDataSource(20);
  JButton jButtonUndo = new JButton();
  private ChangeManager changeManager = new ChangeManager();
      JButton jButtonRedo = new JButton();
  private Timer timer;
  JProgressBar jProgressBarTimer = new JProgressBar();
  JButton jButtonPlay = new JButton();
  JButton jButtonPause = new JButton();
  private int periodicRefreshStepping = 1;
  private boolean periodicRefreshEnabled = false;

  JButton jButtonDelete = new JButton();

  JButton jButtonDeleteRow = new JButton();

  JToggleButton jToggleButtonExport = new JToggleButton();
  JButton jButtonMoveUp = new JButton();
  JButton jButtonMoveDown = new JButton();

  private String title;
  JButton jButtonProps = new JButton();

  private Vector lastRow = null;
  private SimpleDateFormat df =
      new SimpleDateFormat(DATE_FORMATS[0]);
  private static final Logger l;

  private Vector createRow() {
    // Column order must match TITLES; column 6 holds the chart style, so chartPanel must already
    // exist.
    Vector row = new Vector(TITLES.length);
    row.addElement("");
    row.addElement(null);
    row.addElement(new ObjectID());
    row.addElement(new ObjectID());
    row.addElement(new Boolean(true));
    row.addElement("");
    row.addElement(new ChartStyleProperty(JCChartStyle.makeDefault(chartPanel.getChart())));
    row.addElement(null);
    return row;
  }

  void jButtonNewRow_actionPerformed(ActionEvent e) {
    // A cell edit that cannot be committed blocks the new row, and only a beep is given.
    if (!table.commitEdit(true)) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }

    Vector row = createRow();

    int sel_row;
    if ((sel_row = TableUtils.getFirstSelectedRow(table)) < 0) {
      // With no selection the row is appended; the temporary label is corrected by renumberRows().
      model.addRow(Integer.MAX_VALUE, new Integer(model.getNumRows()), row);
    } else {
      model.addRow(sel_row,
                    new Integer(model.getNumRows()), row);
    }
    // Labels from the insertion point down must be renumbered so they match row positions again.
    if (sel_row < 0)
        sel_row = model.getNumRows()-1;
    renumberRows(sel_row);
    navigator.setSelectionRow(0);
    changeManager.addEdit(new RowAddEdit(sel_row, true, row));
    updateButtons();
    table.setRowSelection(sel_row, sel_row);
  }

  void jButtonCopyRow_actionPerformed(ActionEvent e) {
    if (!table.commitEdit(true)) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }

    Vector row = createRow();

    int sel_row;
    if ((sel_row = TableUtils.getFirstSelectedRow(table)) < 0) {
      return;
    }
    for (int i=0; i<row.size(); i++) {
      // the chart style column keeps the fresh default style
      if (i==6) {
        continue;
      }
      row.setElementAt(model.getTableDataItem(sel_row, i), i);
    }
    model.addRow(sel_row, new Integer(model.getNumRows()), row);
    if (sel_row < 0)
        sel_row = model.getNumRows()-1;
    renumberRows(sel_row);
    changeManager.addEdit(new RowAddEdit(sel_row, true, row));
    updateButtons();
    navigator.setSelectionRow(0);
    table.setRowSelection(sel_row, sel_row);
  }

  private void renumberRows(int start_row) {
    for (int i=start_row; i<model.getNumRows(); i++) {
      model.setRowLabel(i, new Integer(i));
    }
  }

  public void traverse(int row, int column, boolean oneDirection,
      boolean editNextCell) {
    table.traverse(row, column, oneDirection, editNextCell);
  }

  private JTree navigator = new JTree();
  private PopupTable table;
  private JCTable values = new JCTable();
  private MonitorChartPanel chartPanel;
  protected MonitorProperty props;
  private TrapProxy trapProxy;
  private MonitorServer remote;

  void jButtonRefresh_actionPerformed(ActionEvent e) {
    if (acceptConfigChanges()) {
        refresh();
    }
  }

  public void undo() {
    // The open cell edit is discarded so it is not applied on top of the undone state.
    table.cancelEdit(true);
    changeManager.undo();
    updateButtons();
  }

  public void redo() {
    table.cancelEdit(true);
    changeManager.redo();
    updateButtons();
  }

  void jButtonUndo_actionPerformed(ActionEvent e) {
    undo();
    navigator.setSelectionRow(0);
  }

  void jButtonRedo_actionPerformed(ActionEvent e) {
    redo();
    navigator.setSelectionRow(0);
  }

  public void enableButtons(boolean state) {
      jButtonNewRow.setEnabled(state);
      jButtonCopyRow.setEnabled(state);
      jButtonUndo.setEnabled(state);
      jButtonRedo.setEnabled(state);
      jButtonDeleteRow.setEnabled(state);
      jButtonDelete.setEnabled(state);
      jButtonMoveDown.setEnabled(state);
      jButtonMoveUp.setEnabled(state);
      jButtonPlay.setEnabled(state);
      jButtonProps.setEnabled(state);
      jButtonRefresh.setEnabled(state);
      jToggleButtonExport.setEnabled(state);
      navigator.setEnabled(state);
      jButtonSaveAs.setEnabled(state);
  }

  public void updateButtons()
  {
    fireUpdateButtons(new ComponentLinkEvent(this, this, title));
    int view_type;
    switch ((view_type=getViewType())) {
        case 1:
          jButtonNewRow.setEnabled(false);
          int row;
          if ((row = TableUtils.getFirstSelectedRow(values)) >= 0) {
            // In the values view, rows can be deleted only for a local monitor.
            if (!isRemote())
              jButtonDeleteRow.setEnabled(true);
            else
              jButtonDeleteRow.setEnabled(false);
          } else {
            jButtonDeleteRow.setEnabled(false);
          }
          jButtonMoveDown.setEnabled(false);
          jButtonMoveUp.setEnabled(false);
          jButtonCopyRow.setEnabled(false);
          break;
        case 2:
          jButtonNewRow.setEnabled(false);
          jButtonMoveDown.setEnabled(false);
          jButtonMoveUp.setEnabled(false);
          jButtonCopyRow.setEnabled(false);
          break;
        default: {
        jButtonNewRow.setEnabled(true);
        int sel_row;
        // Row 0 and no selection both count as nothing selected, so row 0 can never be deleted,
        // copied or moved.
        if ((sel_row = TableUtils.getFirstSelectedRow(table)) <= 0) {
          jButtonDeleteRow.setEnabled(false);
          jButtonMoveDown.setEnabled(false);
          jButtonMoveUp.setEnabled(false);
          jButtonCopyRow.setEnabled(false);
        } else {
          jButtonDeleteRow.setEnabled(true);
          jButtonCopyRow.setEnabled(true);
          // Row 1 cannot move up because row 0 above it is excluded.
          if (sel_row > 1) {
            jButtonMoveUp.setEnabled(true);
          } else {
            jButtonMoveUp.setEnabled(false);
          }
          if (TableUtils.getLastSelectedRow(table)<model.getNumRows()-1) {
            jButtonMoveDown.setEnabled(true);
          } else {
            jButtonMoveDown.setEnabled(false);
          }
        }
        break; }
      }
    jButtonUndo.setEnabled(changeManager.canUndo());
    jButtonRedo.setEnabled(changeManager.canRedo());
    // A remote monitor is refreshed only through the server, never by hand.
    jButtonRefresh.setEnabled(!isRemote());
  }

  private void commitChange(RowAddEdit edit) {
    if (edit.added) {
      // Values columns are offset by one from table rows: table row n is column n-1.
      valuesModel.addColumn(edit.row-1, edit.r.firstElement());
      if (props.getConsolidationConfig()!=null) {
        Enumeration entries = props.getConsolidationConfig().elements();
        while (entries.hasMoreElements()) {
          RoundRobinDataSource dataSource =
            (RoundRobinDataSource) entries.nextElement();
          dataSource.addColumn(edit.row-1, edit.r.firstElement());
        }
      }
    } else {
      valuesModel.deleteColumns(edit.row-1, 1);
      if (props.getConsolidationConfig()!=null) {
        Enumeration entries = props.getConsolidationConfig().elements();
        while (entries.hasMoreElements()) {
          RoundRobinDataSource dataSource =
            (RoundRobinDataSource) entries.nextElement();
          dataSource.deleteColumns(edit.row-1, 1);
        }
      }
    }
  }

  private void commitChange(RowMove edit) {
    int dir = edit.direction;
    if (edit.direction>0) {
      valuesModel.moveColumn(edit.start_row-1, edit.num_rows, edit.start_row+edit.num_rows);
    } else {
      valuesModel.moveColumn(edit.start_row-1, edit.num_rows, edit.start_row-2);
    }
    if (props.getConsolidationConfig()!=null) {
      Enumeration entries = props.getConsolidationConfig().elements();
      while (entries.hasMoreElements()) {
        RoundRobinDataSource dataSource =
          (RoundRobinDataSource) entries.nextElement();
        if (edit.direction>0) {
          dataSource.moveColumn(edit.start_row-1, edit.num_rows, edit.start_row+edit.num_rows);
        } else {
          dataSource.moveColumn(edit.start_row-1, edit.num_rows, edit.start_row-2);
        }
      }
    }
  }

  private boolean acceptConfigChanges() {
    if ((valuesModel.getNumRows() > 0 || lastRow != null) &&
         changeManager.canUndo()) {
      String[] message = new String[] {
              "You are about to commit changes made to the monitor",
              "configuration. After you have committed the changes,",
              "they cannot be undone! ",
              "Changes can be committed with preserving already",
              "collected data or by deleting all collected data",
              "from the monitor. How do you want to proceed?" };
      String[] choices = new String[] {
              "Commit & Preserve",
              "Commit & Delete",
              "Cancel"};
      int choice = JOptionPane.showOptionDialog(this, message, 
              "Confirm Configuration Changes", 
              JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
              null, choices, choices[0]);
      // Index 2 is "Cancel" in the choices array; nothing is changed and the caller must stop.
      if (choice == 2) {
        return false;
      } else
      if (choice == 0) {
      // commit changes
      Vector changes = changeManager.getChanges();
      Enumeration changes_enum = changes.elements();
      while (changes_enum.hasMoreElements()) {
        Object edit;
        if ((edit = changes_enum.nextElement()) instanceof RowAddEdit) {
          commitChange((RowAddEdit)edit);
        } else if (edit instanceof RowMove) {
          commitChange((RowMove)edit);
        }
      }
      } else {
        resetValues();
      }
      // After either commit choice the edits can no longer be undone.
      resetChangeManager();
    } else
    if (valuesModel.getNumRows()==0 && (!isDelta() || lastRow==null)) {
      resetValues();
      resetChangeManager();
    }
    return true;
  }

  private void waitForTrap() {
    fireActionPerformed(new ActionEvent(this,
                                        ActionEvent.ACTION_PERFORMED,
                                        "Running"));
    jProgressBarTimer.setString("Listening for notifications...");
    long delay;
    // No timer is scheduled here; the flag only locks the editing buttons while waiting for
    // notifications.
    if ( (delay = props.getSampleInterval()*10L*periodicRefreshStepping) > 0 ) {
      periodicRefreshEnabled = true;
      timer = null;
    }
    jProgressBarTimer.setStringPainted(true);
    updateTimerButtons();
    if (trapProxy != null)
        trapProxy.addTrapListener(this);
  }

  private void waitForRemote() {
    fireActionPerformed(new ActionEvent(this,
                                        ActionEvent.ACTION_PERFORMED,
                                        "Running"));
    jProgressBarTimer.setString("Waiting for next remote update...");
    long delay;
    // No timer is scheduled; updates arrive from the remote server.
    if ( (delay = props.getSampleInterval()*10L*periodicRefreshStepping) > 0 ) {
      periodicRefreshEnabled = true;
      timer = null;
    }
    jProgressBarTimer.setStringPainted(true);
    updateTimerButtons();
  }

  public void run() {
    // Stepping 0 means a single refresh with no timer.
    if (periodicRefreshStepping == 0) {
      refresh();
      return;
    }
    updateDBStatus("R");
    fireActionPerformed(new ActionEvent(this,
                                        ActionEvent.ACTION_PERFORMED,
                                        "Running"));
    // compute round start time when applicable
    Date startTime = props.getStartTime();
    if (props.isUseRoundStartTime()) {
      startTime = computeRoundStartTime(props.getSampleInterval());
    }
    // get timer
    timer = new Timer();
    // compute delays
    long delay;
    // Sample interval is in seconds and the period is in milliseconds; 100 ticks per interval need
    // interval*1000/100 = interval*10 ms per tick, scaled by the stepping.
    if ( (delay = props.getSampleInterval()*10L*periodicRefreshStepping) > 0 ) {
      periodicRefreshEnabled = true;
      // A start time in the future delays the first tick until then; otherwise the first tick runs
      // at once.
      if (!isRemote() &&
          startTime != null &&
          startTime.compareTo(new Date()) > 0) {
        String text = df.format(startTime);
        PeriodicRefresh refresh = new PeriodicRefresh(periodicRefreshStepping,
            new Long(props.getSampleInterval()), startTime);
        jProgressBarTimer.setString(text);
        if (props.isFixedRate()) {
          timer.scheduleAtFixedRate(refresh, startTime, delay);
        } else {
          timer.schedule(refresh, startTime, delay);
        }
      } else {
        // A remote monitor that is not connected first loads its configuration from the server; a
        // RemoteException is only logged and local polling still starts.
        if (isRemote() && !isRemoteConnected()) try {
          setData(remote.getMonitor());
        } catch (RemoteException ex) {
          l.error(ex.getMessage());
        }
        PeriodicRefresh refresh = new PeriodicRefresh(periodicRefreshStepping,
            new Long(props.getSampleInterval()));
        String text = df.format(new Date(System.currentTimeMillis()+delay*100));
        jProgressBarTimer.setString(text);
        if (props.isFixedRate()) {
          timer.scheduleAtFixedRate(refresh, 0, delay);
        } else {
          timer.schedule(refresh, 0, delay);
        }
      }
    }
    updateTimerButtons();
    jProgressBarTimer.setStringPainted(true);
  }

  static public Date computeRoundStartTime(int sampleInterval) {
      int[] levels = {60, 300, 600, 900, 1200, 2400, 7200, 14400, 60*60*24};
      // determine proper level
      int index = Arrays.binarySearch(levels, sampleInterval);
      // A missing value yields -(insertion point)-1, so this turns it into the insertion point and
      // rounds up to the next level; e.g. 100 gives -2, so index 1 and a 300 s level.
      if (index < 0) index = Math.abs(index)-1;
      // outside range of levels -> take maximum level
      if (index >= levels.length) {
        index = levels.length-1;
      }
      // The largest level, 86,400 s, gives 86,400,000 ms, which still fits in an int.
      int delay = levels[index]*1000;
      long systemTime = System.currentTimeMillis();
      // next multiple of the level that lies at least five seconds ahead
      Date roundDate = new Date(((systemTime+(delay+5000))/delay)*delay);
      return roundDate;
  }

  /**
   * Read before acceptConfigChanges(), because that call resets the change manager and canUndo()
   * would then always be false; the flag decides whether the edited configuration is pushed to the
   * remote server.
   */
  public void runTimer() {
    boolean isDirty = changeManager.canUndo();
    if (!acceptConfigChanges()) {
        return;
    }
    updateDBStatus("R");
    // For a remote monitor the edited configuration is sent only when it changed; on a successful
    // connect the server pushes updates, otherwise the monitor polls locally.
    if (isRemote()) try {
      if (isDirty) {
        remote.setMonitor((Vector)getData());
      }
      if (connect(remote)) {
        l.debug("Waiting for remote update");
        waitForRemote();
      } else {
        run();
      }
      return;
    } catch (Exception ex) {
      if (!isServer())
      JOptionPane.showMessageDialog(this,
                      "Error while saving monitor to remote server: "+ex.getMessage(),
                      "Remote Exception",
                      JOptionPane.ERROR_MESSAGE);
      else {
          l.error("Error while saving monitor to remote server: "+ex.getMessage(), ex);
      }
    } else
    if (props.getDataSource() != 0) {
      l.debug("Waiting for notification/trap");
      waitForTrap();
      return;
    }
    run();
  }

  private void updateTimerButtons() {
    // While periodic refresh runs every editing button is disabled; Pause is enabled only then.
    jButtonNewRow.setEnabled(!periodicRefreshEnabled);
    jButtonCopyRow.setEnabled(!periodicRefreshEnabled &&
                              TableUtils.getFirstSelectedRow(table) > 0);
    jButtonMoveDown.setEnabled(!periodicRefreshEnabled &&
                              TableUtils.getFirstSelectedRow(table) > 0);
    jButtonMoveUp.setEnabled(!periodicRefreshEnabled &&
                              TableUtils.getFirstSelectedRow(table) > 0);
    jButtonDeleteRow.setEnabled(!periodicRefreshEnabled &&
                                TableUtils.getFirstSelectedRow(table) > 0);
    jButtonRefresh.setEnabled(!periodicRefreshEnabled);
    jButtonDelete.setEnabled(!periodicRefreshEnabled);
    jButtonPlay.setEnabled(!periodicRefreshEnabled);
    jButtonPause.setEnabled(periodicRefreshEnabled);
    jButtonDelete.setEnabled(!periodicRefreshEnabled);
  }

  public void valueChanging(JCValueEvent e) {
  }


  class PeriodicRefresh extends TimerTask
  {
      private int go = 0;
      private int stepping;
      private Long delay = null;
      private boolean started = true;
      private Date startTime = null;

      public PeriodicRefresh(int stepping, Long delay) {
        // Without a start time the first label shows now plus one sample interval in seconds.
        this(stepping, delay,
            new Date(System.currentTimeMillis() + (delay.longValue()*1000)));
      }

      public PeriodicRefresh(int stepping, Long delay, Date startTime) {
        this.stepping = stepping;
        this.delay = delay;
        this.startTime = startTime;
      }

      public void run()
      {
        // The first tick samples at once and sets go to -stepping, so the increment below brings
        // the bar back to 0.
        if (started) {
          started = false;
          doit();
          go = -stepping;
        }
        // With sample interval 60 and stepping 1 the timer period is 600 ms; go climbs by 1 per
        // tick until go+1 reaches 100, so a sample is taken every 100 ticks, or 60 s, and the
        // progress bar fills once per interval.
        if (!(go+stepping < 100)) {
          doit();
          go = 0;
          String text;
          if (!props.isFixedRate()) {
             text = df.format(new Date(System.currentTimeMillis()+
                                 delay.longValue()*1000));
          } else {
            // At fixed rate the label follows the schedule by advancing the start time one
            // interval per sample, instead of reading the clock.
            startTime = new Date(startTime.getTime()+
                           delay.longValue()*1000);
            text = df.format(startTime);
          }
          jProgressBarTimer.setString(text);
        } else go += stepping;
        jProgressBarTimer.setValue(go);
      }

      /**
       * A connected remote monitor receives its data from the server, so the tick does nothing.
       */
      private void doit() {
        if (isRemote() && isRemoteConnected())
          return;
        if (isRemote() && !isRemoteConnected()) {
          refresh();
          return;
        }
        // The timer thread waits on valuesModel after starting the refresh, and java.util.Timer
        // runs all its tasks on that one thread, so no later tick starts until valuesModel is
        // notified.
        synchronized (valuesModel) {
          try {
            refresh();
            valuesModel.wait();
          } catch (InterruptedException ex) {
            l.warn("Monitor has been interrupted - stopping it.");
            stopTimer();
          } catch (Exception ex) {
            l.error("An unexpected error occured while collecting monitor data: " + ex.getMessage());
            stopTimer();
          }
        }
      }

  }
}
