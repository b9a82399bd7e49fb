/*
 * Hosts a tabbed set of monitor configuration panels with buttons to create, open or convert them,
 * and reads and writes each monitor as XML or as Java-serialized objects depending on the file
 * suffix. Loading, a successful save, creating and a successful close each send a MonitorEvent to
 * the registered MonitorListeners. When the restart box is ticked, a successful saveAll stores the
 * file paths of all open monitors in the user configuration. initDone later reopens those files,
 * asks the user before running them unless in server mode, and returns the panels it opened.
 */
package com.taldatec.explorer.monitor;

import com.taldatec.common.YesNoOption;
import com.taldatec.common.base.io.ByteFilterInputStream;
import com.taldatec.common.table.ConsolidationFunction;
import com.taldatec.explorer.MIBExplorerFrame;
import com.taldatec.explorer.MonitorManager;
import com.taldatec.explorer.MultiTabbedPanel;
import com.taldatec.explorer.TabbedControlledPanel;
import com.taldatec.explorer.ToolPanelPlugin;
import com.taldatec.explorer.traps.TrapProxy;
import com.taldatec.mib.MIBRepository;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.table.data.JCEditableVectorDataSource;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import org.snmp4j.Snmp;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;

public class MonitorPanel extends MultiTabbedPanel
    implements ToolPanelPlugin {

  private static final LogAdapter logger = LogFactory.getLogger("Monitor");

  /**
   * Handed to each MonitorConfigPanel when it is created, so panels made before setTrapProxy keep
   * whatever proxy they were given.
   */
  private TrapProxy trapProxy;
  JButton jButtonNew3D = new JButton();
  JButton jButtonConvert = new JButton();
  /**
   * Created by the first addMonitorListener call and null until then; fireMonitorChanged checks
   * for that null.
   */
  transient Vector monitorListeners;
  JCheckBox runOnRestart = new JCheckBox();

  /**
   * True only while the Convert button's openPanel call runs; loadData reads it to pass true as
   * the second argument of setData.
   */
  private boolean convert = false;
  /**
   * When null, restartMonitors opens files through the superclass openPanel instead of through the
   * manager.
   */
  private MonitorManager monitorManager = null;

  public MonitorPanel(UserConfigFile config, JFrame frame, Snmp session,
                      MIBRepository rep, DefaultRepositoryManager repMan,
                      Hashtable targets) {
    super(config, frame, null, session, rep, repMan, targets, "Monitor",
          new String[] { ".MON", ".XML" });
    jButtonNew3D.setIcon(MIBExplorerFrame.imageNew16);
    jButtonNew3D.setToolTipText("Creates a new monitor panel for 3D charts");
    jButtonNew3D.setText("New 3D");
    jButtonNew3D.setHorizontalAlignment(SwingConstants.LEFT);
    jButtonNew3D.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonNew_actionPerformed(e);
      }
    });
    // Index 1 places this button directly after the first component already in the inherited
    // button panel.
    getPanel().add(jButtonNew3D,1);
    jButtonConvert.setIcon(MIBExplorerFrame.imageImport16);
    jButtonConvert.setToolTipText("Converts an existing monitor from 2D to 3D charts (and vice versa) and then opens it");
    jButtonConvert.setText("Convert");
    jButtonConvert.setHorizontalAlignment(SwingConstants.LEFT);
    jButtonConvert.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonConvert_actionPerformed(e);
      }
    });
    runOnRestart.setText("Restart Next Time");
    runOnRestart.setToolTipText("Load and optionally run all open monitors on next MIB Explorer Pro/Server restart");
    getPanel().add(jButtonConvert);
    getPanel().add(Box.createVerticalGlue());
    getPanel().add(Box.createVerticalGlue());
    getPanel().add(Box.createVerticalGlue());
    getPanel().add(runOnRestart);
    updateButtons();
  }

  public void setMonitorManager(MonitorManager monitorManager) {
    this.monitorManager = monitorManager;
  }

  /**
   * Reopens the paths stored under the restart key and returns the panels opened. The list is
   * empty when the key is missing or holds no paths.
   */
  private List restartMonitors(boolean server) {
    Vector openFiles =
        config.getArray("mibexplorer.monitor.restart.monitors");
    LinkedList restartedMonitors = new LinkedList();
    if ((openFiles != null) && (openFiles.size() > 0)) {
      boolean confirmed = true;
      if (!server) {
        // Only interactive mode asks the user. In server mode the monitors always run.
        confirmed = confirmRunAllMonitors(openFiles);
      }
      // Ticks the box so that a later saveAll records the reopened monitors again.
      runOnRestart.setSelected(true);
      for (int i = 0; i < openFiles.size(); i++) {
        String path = (String)openFiles.get(i);
        File f = new File(path);
        String title = f.getName();
        title = super.cutExtension(super.getTypeExtensions(), title);
        try {
          MonitorConfigPanel mp;
          if (monitorManager != null) {
            mp = monitorManager.createMonitor(f, title);
            mp.addComponentLinkListener(this);
            updateButtons();
            // The manager only builds the panel, so the file content is loaded here, which also
            // fires MONITOR_UPDATED.
            loadData(mp, f);
          } else {
            mp =
                (MonitorConfigPanel)super.openPanel(f, title);
          }
          if (server) {
            // Server mode turns on automatic saving of exported data for every restarted monitor.
            mp.getMonitorProperties().getExportConfig().setAutoSave(true);
            mp.setExportEnabled(true);
          }
          // If the user declines, the monitors stay open and are returned but are not run.
          if (confirmed) {
            mp.run();
          }
          restartedMonitors.add(mp);
        } catch (IOException ex) {
          logger.warn("Could not start monitor '"+path+"': "+ex.getMessage());
        }
        catch (ClassNotFoundException cnfex) {
          logger.error("Monitor file '"+path+"' has unrecognizable format");
        }
      }
    }
    return restartedMonitors;
  }

  /**
   * Builds a multi-line confirmation dialog and returns true only for Yes. A closed dialog counts
   * as No.
   */
  private boolean confirmRunAllMonitors(List openMonitors) {
    List openMsg = Arrays.asList(new String[] {
        "The monitor tool has been configured to ",
        "restart the following monitors on MIB Explorer ",
        "startup:", " ", " ", "Do you want to start those monitors now?"});
    Vector msg = new Vector(openMsg);
    // Inserts the paths between the two blank lines. For example, two paths give eight lines:
    // three text lines, a blank, both paths, a blank, and the question.
    msg.addAll(4, openMonitors);
    int result = JOptionPane.showConfirmDialog(this,
        (String[])msg.toArray(new String[0]), "Confirm Monitor Start",
        JOptionPane.YES_NO_OPTION,
        JOptionPane.QUESTION_MESSAGE);
    if (result == JOptionPane.YES_OPTION) {
      return true;
    }
    return false;
  }

  public MonitorPanel() {
    this(null, null, null, null, null, null);
  }

  /**
   * The flag is cleared again once openPanel returns, so later opens load data normally.
   */
  void jButtonConvert_actionPerformed(ActionEvent e) {
    convert = true;
    super.openPanel();
    convert = false;
    updateButtons();
  }

  void jButtonNew_actionPerformed(ActionEvent e) {
    // Each panel gets its own copy of the targets table, so changes in one panel do not alter the
    // shared table.
    MonitorConfigPanel mp =
        new MonitorConfigPanel(myFrame, session, rep, repMan, new Hashtable<>(targets), config,
                               true);
    mp.setTrapProxy(trapProxy);
    mp.addComponentLinkListener(this);
    mp.addActionListener(this);
    mp.addMIBObjectListener(listener);
    mp.setTarget(target);
    // Numbers by the current tab count, so with two tabs open the new one is called "Monitor 3".
    String name = "Monitor "+(getTabbedPane().getComponentCount()+1);
    getTabbedPane().addTab(name, mp);
    mp.setTitle(name);
    updateButtons();
    fireMonitorChanged(new MonitorEvent(this, MonitorEvent.MONITOR_ADDED, mp));
  }

  /**
   * Fills the panel from the file and remembers the file on it, then fires MONITOR_UPDATED. It
   * throws ClassCastException if the panel is not a MonitorConfigPanel.
   */
  public void loadData(TabbedControlledPanel tp, File f) throws IOException,
      ClassCastException, ClassNotFoundException {
    try (FileInputStream fis = new FileInputStream(f)) {
      // The suffix test ignores case, so ".xml" and ".XML" both select the XML reader.
      if (f.getPath().toUpperCase().endsWith(".XML")) {
        Vector v = Monitor2XML.readXML(fis);
        // In convert mode the cast is needed to reach the two-argument setData, which takes true
        // here.
        if (convert) {
          ( (MonitorConfigPanel) tp).setData(v, true);
        } else {
          tp.setData(v);
        }
      } else {
        ObjectInputStream ois = new ObjectInputStream(fis);
        if (convert) {
          ( (MonitorConfigPanel) tp).setData(ois.readObject(), true);
        } else {
          tp.setData(ois.readObject());
        }
      }
      ((MonitorConfigPanel)tp).setConfigFile(f);
    } catch (InvalidClassException ex) {
      // older files: map the table serialVersionUIDs while reading
      try (FileInputStream fis = new FileInputStream(f)) {
        // The retry opens the file again from its start and always uses the one-argument setData.
        ByteFilterInputStream bfis = new ByteFilterInputStream(
            fis,
            ByteFilterInputStream.
            serialVersionUIDPatternLiveTable5,
            ByteFilterInputStream.
            serialVersionUIDPatternLiveTable62);
        ObjectInputStream ois = new ObjectInputStream(bfis);
        tp.setData(ois.readObject());
      }
      ( (MonitorConfigPanel) tp).setConfigFile(f);
    }
    fireMonitorChanged(new MonitorEvent(this, MonitorEvent.MONITOR_UPDATED, (MonitorConfigPanel) tp));
  }

  /**
   * Deactivates the property and then every consolidation function in its config, if it has one.
   */
  private void deactivate(MonitorProperty mp) {
    mp.deactivate();
    if (mp.getConsolidationConfig() != null) {
      Enumeration cfns = mp.getConsolidationConfig().elements();
      while (cfns.hasMoreElements()) {
        ConsolidationFunction cfn = (ConsolidationFunction) cfns.nextElement();
        cfn.deactivate();
      }
    }
  }

  /**
   * Mirror of deactivate: activates the property first, then each consolidation function.
   */
  private void activate(MonitorProperty mp) {
    mp.activate();
    if (mp.getConsolidationConfig() != null) {
      Enumeration cfns = mp.getConsolidationConfig().elements();
      while (cfns.hasMoreElements()) {
        ConsolidationFunction cfn = (ConsolidationFunction) cfns.nextElement();
        cfn.activate();
      }
    }
  }

  /**
   * The panel data is a vector whose element 0 is the table data source and element 1 the
   * MonitorProperty. The table view is detached and the property deactivated while the file is
   * written.
   */
  public void saveData(TabbedControlledPanel tp, File f) throws IOException {
    Vector v = (Vector)tp.getData();
    ((JCEditableVectorDataSource)v.firstElement()).removeTableDataListener(
        ((MonitorConfigPanel) tp).getTable().getDataView());
    MonitorProperty mp = (MonitorProperty) v.get(1);
    deactivate(mp);
    try (FileOutputStream fos = new FileOutputStream(f)) {
      // Unlike loadData, this tests the file name rather than the full path for the XML suffix.
      if (f.getName().toUpperCase().endsWith(".XML")) {
        Monitor2XML.convert2XML((MonitorProperty)v.get(1),
                                (JCEditableVectorDataSource)v.get(0), fos);
        fos.flush();
        fos.close();
      } else {
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(tp.getData());
        oos.flush();
        oos.close();
      }
    } finally {
      // The finally block re-activates the property and re-attaches the view even if writing
      // fails. setConfigFile below is then skipped because the exception propagates.
      activate(mp);
      ((JCEditableVectorDataSource)v.firstElement()).addTableDataListener(
          ((MonitorConfigPanel) tp).getTable().getDataView());
    }
    ((MonitorConfigPanel)tp).setConfigFile(f);
  }

  /**
   * Panels opened from files pass false as the last constructor argument, while the New 3D button
   * passes true.
   */
  protected TabbedControlledPanel createPanel() {
    MonitorConfigPanel mp =
        new MonitorConfigPanel(myFrame, session, rep, repMan, new Hashtable<>(targets), config,
                               false);
    mp.setTrapProxy(trapProxy);
    return mp;
  }

  public void setTrapProxy(TrapProxy trapProxy) {
    this.trapProxy = trapProxy;
  }

  public TrapProxy getTrapProxy() {
    return trapProxy;
  }

  protected void updateButtons() {
    super.updateButtons();
  }

  /**
   * Adds a monitor listener.
   * @param l MonitorListener
   */
  public synchronized void addMonitorListener(MonitorListener l) {
    if (monitorListeners == null) {
      monitorListeners = new Vector(2);
    }
    monitorListeners.add(l);
  }

  /**
   * Removes a monitor listener.
   * @param l MonitorListener
   */
  public synchronized void removeMonitorListener(MonitorListener l) {
    if (monitorListeners != null) {
      monitorListeners.remove(l);
    }
  }

  /**
   * Size is read once, so a listener added during notification is not called for this event.
   */
  protected void fireMonitorChanged(MonitorEvent e) {
    if (monitorListeners != null) {
      Vector listener;
      int size = (listener = monitorListeners).size();
      for (int i=0; i<size; i++) {
        ((MonitorListener)listener.elementAt(i)).monitorChanged(e);
      }
    }
  }

  /**
   * The event is fired only after the superclass accepts the close, and before the panel's own
   * close runs.
   */
  public boolean close(TabbedControlledPanel tp, YesNoOption[] options) {
    if (super.close(tp, options)) {
      fireMonitorChanged(new MonitorEvent(this, MonitorEvent.MONITOR_REMOVED, (MonitorConfigPanel) tp));
      ( (MonitorConfigPanel) tp).close();
      updateButtons();
      return true;
    }
    return false;
  }

  public boolean save(TabbedControlledPanel tp) {
    // The title is read before saving, so the event carries the name the panel had before
    // super.save.
    String oldTitle = tp.getTitle();
    if (super.save(tp, null)) {
      MonitorEvent me = new MonitorEvent(this, MonitorEvent.MONITOR_UPDATED, (MonitorConfigPanel) tp);
      me.setOldName(oldTitle);
      fireMonitorChanged(me);
      return true;
    }
    return false;
  }

  /**
   * Returns false without saving or prompting.
   */
  public boolean onExit() {
    return false;
  }

  public boolean saveAll() {
    // Panels are collected only when the box is ticked. Otherwise an empty list is stored, which
    // makes restartMonitors open nothing.
    Vector openFiles = new Vector();
    if (runOnRestart.isSelected()) {
      for (int i=0; i<super.getTabbedPane().getComponentCount(); i++) {
        openFiles.add(super.getTabbedPane().getComponentAt(i));
      }
    }
    boolean saved = super.saveAll();
    if (saved) {
      for (int i=0; i<openFiles.size(); i++) {
        MonitorConfigPanel mp = (MonitorConfigPanel)openFiles.get(i);
        // Replaces each panel by the absolute path of its config file, which super.saveAll has
        // just written.
        openFiles.set(i, mp.getConfigFile().getAbsolutePath());
      }
      config.putArray("mibexplorer.monitor.restart.monitors", openFiles);
    } else {
      // A failed save removes the key, so the next start restarts no monitors.
      config.removeAll("mibexplorer.monitor.restart.monitors");
    }
    return saved;
  }

  /**
   * Returns the List of reopened MonitorConfigPanels produced by restartMonitors.
   */
  public Object initDone(boolean server) {
    return restartMonitors(server);
  }
}
