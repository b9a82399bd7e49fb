package com.taldatec.explorer.monitor;

import com.taldatec.common.ChangeManager;
import com.taldatec.common.StandardDialog;
import com.taldatec.common.table.PopupTable;
import com.taldatec.common.table.RoundRobinDataSource;
import com.taldatec.common.table.TableUtils;
import com.taldatec.explorer.TabbedControlledPanel;
import com.taldatec.explorer.ToolPanelPlugin;
import com.taldatec.explorer.log.SnmpLogger;
import com.taldatec.explorer.monitor.alarm.AlarmConfig;
import com.taldatec.explorer.monitor.alarm.AlarmConfigPanel;
import com.taldatec.explorer.monitor.db.Monitor2DB;
import com.taldatec.explorer.script.AlarmContext;
import com.taldatec.explorer.script.MIBContext;
import com.taldatec.explorer.script.ScriptContext;
import com.taldatec.explorer.script.SmiContext;
import com.taldatec.explorer.script.UtilsContext;
import com.taldatec.explorer.traps.TrapProxy;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.event.MIBObjectEvent;
import com.taldatec.mib.event.MIBObjectListener;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.snmp.GenTarget;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.chart.ChartDataManageable;
import com.klg.jclass.chart.ChartDataModel;
import com.klg.jclass.chart.LabelledChartDataModel;
import com.klg.jclass.chart3d.Chart3dGridDataModel;
import com.klg.jclass.chart3d.LabelledChart3dGridDataModel;
import com.klg.jclass.chart3d.event.Chart3dDataManager;
import com.klg.jclass.table.JCCellDisplayEvent;
import com.klg.jclass.table.JCCellDisplayListener;
import com.klg.jclass.table.JCEditCellListener;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.data.JCEditableVectorDataSource;
import com.objectspace.jgl.Pair;
import java.awt.CardLayout;
import java.awt.Toolkit;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.StringWriter;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;

public class MonitorConfigPanel extends TabbedControlledPanel
        implements ToolPanelPlugin, Monitor, MonitorObserver, MonitorServer,
        ChartDataManageable, ChartDataModel, LabelledChartDataModel,
        Chart3dGridDataModel, LabelledChart3dGridDataModel, Chart3dDataManager,
        JCCellDisplayListener, JCEditCellListener, JCSelectListener,
        DropTargetListener, ActionListener, TreeSelectionListener,
        CommandResponder, ResponseListener {

    private File configFile;
    private JFrame myFrame;
    private JCEditableVectorDataSource model = new JCEditableVectorDataSource();
    /**
     * Holds the raw sampled values. viewModel starts as the same object and is swapped for a
     * consolidation source when one is selected in the navigator.
     */
    protected RoundRobinDataSource valuesModel = new RoundRobinDataSource(20);
    protected RoundRobinDataSource viewModel = valuesModel;
    private Snmp session;
    private GenTarget target;
    private MIBRepository rep;
    private ChangeManager changeManager = new ChangeManager();
    private CellEdit currentEdit = null;
    private Hashtable targets;
    private UserConfigFile config;
    private SnmpLogger logger;
    private MonitorProperties properties;
    private double[] xSeries;
    private SimpleDateFormat df =
            new SimpleDateFormat(DATE_FORMATS[0]);
    private static final Logger l;
    private static final Logger als;
    private transient Vector MIBObjectListeners;

    /**
     * Add and remove replace the listener vector with a modified copy rather than changing it in
     * place, so a loop that is already firing keeps iterating its own unchanged snapshot.
     */
    public void removeMIBObjectListener(MIBObjectListener l) {
        if (MIBObjectListeners != null && MIBObjectListeners.contains(l)) {
            Vector v = (Vector) MIBObjectListeners.clone();
            v.removeElement(l);
            MIBObjectListeners = v;
        }
    }

    public void addMIBObjectListener(MIBObjectListener l) {
        Vector v =
                MIBObjectListeners == null ? new Vector(2)
                        : (Vector) MIBObjectListeners.clone();
        if (!v.contains(l)) {
            v.addElement(l);
            MIBObjectListeners = v;
        }
    }

    /**
     * Notifies all registered MIB object listeners.
     *
     * @param e MIBObjectEvent
     */
    protected void fireChangedMIBObject(MIBObjectEvent e) {
        // if there are no listeners, do not fire anything
        if (MIBObjectListeners == null) {
            return;
        } else {
            // Grabs the current vector once. Listeners added or removed during this loop take
            // effect only on the next event, and the size read below stays valid.
            Vector listeners = MIBObjectListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((MIBObjectListener) listeners.elementAt(i))
                        .changedMIBObject(e);
            }
        }
    }

    private transient java.util.Vector actionListeners;

    public void removeActionListener(ActionListener l) {
        if (actionListeners != null && actionListeners.contains(l)) {
            Vector v = (Vector) actionListeners.clone();
            v.removeElement(l);
            actionListeners = v;
        }
    }

    public void addActionListener(ActionListener l) {
        Vector v =
                actionListeners == null ? new Vector(2)
                        : (Vector) actionListeners.clone();
        if (!v.contains(l)) {
            v.addElement(l);
            actionListeners = v;
        }
    }

    /**
     * Notifies all registered action listeners.
     *
     * @param e ActionEvent
     */
    protected void fireActionPerformed(ActionEvent e) {
        // if there are no listeners, do not fire anything
        if (actionListeners == null) {
            return;
        } else {
            // Same copy-on-write snapshot as for MIB object listeners, so listeners may unregister
            // themselves from inside actionPerformed.
            Vector listeners = actionListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((ActionListener) listeners.elementAt(i)).actionPerformed(e);
            }
        }
    }

    /**
     * Returns 0 for Configuration, 1 for Table View, 2 for any other view, and -1 when nothing is
     * selected. A level 2 node counts as its parent view.
     */
    private int getViewType() {
        TreePath path = navigator.getSelectionPath();
        if (path != null) {
            DefaultMutableTreeNode node =
                    (DefaultMutableTreeNode) path.getLastPathComponent();
            if (node != null) {
                if (node.getLevel() == 2) {
                    // one of the children
                    node = (DefaultMutableTreeNode) node.getParent();
                }
                if (node.getUserObject().equals("Configuration")) {
                    return 0;
                } else if (node.getUserObject().equals("Table View")) {
                    return 1;
                } else {
                    return 2;
                }
            }
        }
        return -1;
    }

    public void valueChanged(javax.swing.event.TreeSelectionEvent e) {
        // Leaving the Configuration view, or having no previous selection, requires
        // acceptConfigChanges. If it refuses, the selection is put back, to the old path or to the
        // root.
        TreePath path = e.getOldLeadSelectionPath();
        if (path != null) {
            DefaultMutableTreeNode node =
                    (DefaultMutableTreeNode) path.getLastPathComponent();
            if (node != null && (!node.getUserObject().equals("Configuration")
                    || path.equals(e.getNewLeadSelectionPath()))) {
                // not leaving the configuration view, nothing to check
            } else {
                if (!acceptConfigChanges()) {
                    navigator.setSelectionPath(path);
                    return;
                }
            }
        } else {
            if (!acceptConfigChanges()) {
                TreePath selPath = new TreePath(root.getPath());
                navigator.setSelectionPath(selPath);
                return;
            }
        }
        try {
            path = e.getNewLeadSelectionPath();
            if (path == null) {
                return;
            }
            DefaultMutableTreeNode node =
                    (DefaultMutableTreeNode) path.getLastPathComponent();
            // Level 2 nodes are consolidations under a view node. Their name selects the data
            // source, and if none exists the current view model is kept. The card shown is still
            // chosen from the parent node.
            if (node.getLevel() == 2) {
                RoundRobinDataSource vm = (RoundRobinDataSource)
                        props.getConsolidation(
                                node.getUserObject()
                                        .toString());
                if (vm != null) {
                    viewModel = vm;
                    values.setDataSource(viewModel);
                    showChart();
                }
                node = (DefaultMutableTreeNode) node.getParent();
            } else {
                // Any other node resets the table and chart to the raw values model.
                viewModel = valuesModel;
                values.setDataSource(viewModel);
                showChart();
            }
            if (node.getUserObject().equals("Configuration")) {
                cardLayout1.show(view, "Configuration");
            } else if (node.getUserObject().equals("Table View")) {
                cardLayout1.show(view, "Table View");
            } else if (node.getUserObject().equals("Chart View")) {
                cardLayout1.show(view, "Chart View");
            }
            updateButtons();
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }
    }

    private int maxrep;

    public void setMaxrep(int maxrep) {
        this.maxrep = maxrep;
    }

    public int getMaxrep() {
        return maxrep;
    }

    private void configAlarm(final int row) {
        // Column 7 holds the row's AlarmConfig, or null when no alarm has been configured. A
        // missing config starts the dialog from a new default.
        AlarmConfig ac = (AlarmConfig) model.getTableDataItem(row, 7);
        if (ac == null) {
            ac = new AlarmConfig();
        }
        // A final alias so the test runnables below see the same config object that the dialog
        // edits. They evaluate against the last row of the values table.
        final AlarmConfig ac2 = ac;
        final AlarmConfigPanel acfgp = new AlarmConfigPanel(config, targets, rep);
        acfgp.setTestClearAlarm(new Runnable() {
            public void run() {
                MonitorConfigPanel.this.runClearScript(values.getNumRows() - 1, row, ac2, getTitle(), target);
            }
        });
        acfgp.setTestRaiseAlarm(new Runnable() {
            public void run() {
                MonitorConfigPanel.this.runRaiseScript(values.getNumRows() - 1, row, ac2, getTitle(), target);
            }
        });
        acfgp.setScriptDirectory(config.get("mibexplorer.scriptsPath", ""));
        acfgp.load(ac);
        StandardDialog dlg = new StandardDialog(
                myFrame, "Alarm Configuration -" +
                model.getTableDataItem(row, 0), true, true) {
            public boolean ok() {
                return acfgp.isOK();
            }
        };
        dlg.setCenterPanel(acfgp);
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        // A result of 0 means the dialog was confirmed. Any other result leaves the row unchanged
        // and records no edit.
        if (dlg.getResult() == 0) {
            // The undo edit must copy the old configuration before acfgp.save, because save writes
            // into the same AlarmConfig object that stays in the table.
            currentEdit = new CellEdit(getCellInfo(row, 7),
                    new AlarmConfig(ac), null);
            acfgp.save(ac);
            currentEdit.setNewValue(ac);
            changeManager.addEdit(currentEdit);
            model.setTableDataItem(ac, row, 7);
        }
    }

    /**
     * Handles the commands of the table's popup menu.
     *
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        // Every popup command acts on the first selected row. With no selection nothing happens.
        int selected = TableUtils.getFirstSelectedRow(table);
        if (selected < 0) {
            return;
        }
        if (e.getActionCommand().equals("Style...")) {
            ChartStyleProperty p = (ChartStyleProperty)
                    model.getTableDataItem(selected, 6);
            ChartStyleProperties cp = new ChartStyleProperties();
            cp.load(p);
            StandardDialog dlg =
                    new StandardDialog(myFrame, "Line Style", true, true);
            dlg.setCenterPanel(cp);
            dlg.setLocationRelativeTo(this);
            dlg.setVisible(true);
            if (dlg.getResult() == 0) {
                // Column 6 holds the row's chart style. The copy is made before cp.save changes
                // the same object in place, so undo can restore the old style.
                currentEdit = new CellEdit(getCellInfo(selected, 6),
                        new ChartStyleProperty(p), null);
                cp.save(p);
                model.setTableDataItem(p, selected, 6);
                currentEdit.setNewValue(p);
                changeManager.addEdit(currentEdit);
            }
        } else if (e.getActionCommand().equals("Set Target to All")) {
            Object value = model.getTableDataItem(selected, 1);
            // Copies the selected row's column 1 value into the other rows starting at row 1, so
            // row 0 keeps its own value unless it is the selected row.
            for (int i = 1; i < model.getNumRows(); i++) {
                if (i != selected) {
                    model.setTableDataItem(value, i, 1);
                }
            }
        } else if (e.getActionCommand().equals("Configure Alarm...")) {
            configAlarm(selected);
        } else if (e.getActionCommand().equals("Delete Alarm...")) {
            if (JOptionPane.showConfirmDialog(this,
                    "Delete alarm configuration for " +
                            model.getTableDataItem(selected, 0) + "?",
                    "Confirm Deletion", JOptionPane.YES_NO_OPTION)
                    == JOptionPane.YES_OPTION) {
                // No copy is needed here: the old alarm object is not changed, only replaced by
                // null.
                currentEdit = new CellEdit(getCellInfo(selected, 7),
                        model.getTableDataItem(selected, 7), null);
                model.setTableDataItem(null, selected, 7);
                currentEdit.setNewValue(null);
                changeManager.addEdit(currentEdit);
            }
        } else if (e.getActionCommand().equals("Enable Alarm")) {
            AlarmConfig ac = (AlarmConfig) model.getTableDataItem(selected, 7);
            // Enabling a row that has no alarm opens the configuration dialog instead. Disabling
            // one only beeps.
            if (ac == null) {
                configAlarm(selected);
            } else {
                // setActivated changes the stored object in place, so the copy taken first is the
                // only record of the previous state.
                currentEdit = new CellEdit(getCellInfo(selected, 7),
                        new AlarmConfig(ac), null);
                ac.setActivated(true);
                currentEdit.setNewValue(ac);
                changeManager.addEdit(currentEdit);
            }
        } else if (e.getActionCommand().equals("Disable Alarm")) {
            AlarmConfig ac = (AlarmConfig) model.getTableDataItem(selected, 7);
            if (ac == null) {
                Toolkit.getDefaultToolkit().beep();
            } else {
                currentEdit = new CellEdit(getCellInfo(selected, 7),
                        new AlarmConfig(ac), null);
                ac.setActivated(false);
                currentEdit.setNewValue(ac);
                changeManager.addEdit(currentEdit);
            }
        }
        updateButtons();
    }

    private JTree navigator = new JTree();
    private JPanel view = new JPanel();
    private CardLayout cardLayout1 = new CardLayout();
    private PopupTable table;
    private JCTable values = new JCTable();
    protected MonitorProperty props;
    private DefaultMutableTreeNode root =
            new DefaultMutableTreeNode("Configuration");
    private TrapProxy trapProxy;
    private DefaultRepositoryManager repMan;
    private transient int updateCount = 0;
    private transient Monitor2DB dbMonitor;

    public void setTrapProxy(TrapProxy trapProxy) {
        this.trapProxy = trapProxy;
    }

    public TrapProxy getTrapProxy() {
        return trapProxy;
    }

    /**
     * Remote monitors are skipped. Otherwise the timer is restarted only when a start time is
     * configured.
     */
    public void checkStartTime(boolean prompt) {
        if (isRemote()) {
            return;
        }
        if (props.getStartTime() != null) {
            if (prompt) {
                String question = "This monitor is configured to be started when " +
                        "loaded.";
                String question2 = "Preserve existing data?";
                String[] messages = {question, question2};
                String[] options = {"Preserve & Start", "Delete & Start", "Cancel"};
                int answer = JOptionPane.showOptionDialog(this, messages,
                        "Starting Monitor", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                        null, options, options[0]);
                // Only Delete clears the data and only Cancel aborts. Preserve, or closing the
                // dialog (which returns -1), falls through and starts with the existing data.
                if (answer == 1) { // delete
                    resetValues();
                } else if (answer == 2) { // cancel
                    updateTimerButtons();
                    return;
                }
            }
            stopTimer();
            runTimer();
        }
        updateTimerButtons();
    }

    public File getConfigFile() {
        return configFile;
    }

    public void setConfigFile(File configFile) {
        this.configFile = configFile;
    }

    class InformListener implements ResponseListener {
        public InformListener() {
        }

        public void onResponse(ResponseEvent e) {
            // Cancels the pending inform in the SNMP4J session so it is no longer retransmitted or
            // tracked once a response or timeout arrives.
            session.cancel(e.getRequest(), this);
            logger.logResponse(e.getPeerAddress(), e.getRequest(),
                    e.getResponse(), true);
        }
    }

    class DataTableCellDisplayListener implements JCCellDisplayListener {
        public DataTableCellDisplayListener() {
        }

        public void cellDisplay(JCCellDisplayEvent e) {
            // format time stamps in the row label column
            if (e.getColumn() == -1 && e.getDisplayData() instanceof Date) {
                e.setDisplayData(df.format((Date) e.getDisplayData()));
            }
        }
    }

    class ScriptThread implements Runnable {
        private VelocityContext context;
        private ScriptContext scriptContext;
        private AlarmContext alarmContext;
        private MIBContext mibContext;
        private SmiContext smiContext;
        private String text;

        public ScriptThread(String text, GenTarget defaultTarget,
                            AlarmContext alarmContext) {
            this.text = text;
            this.alarmContext = alarmContext;
            // These context keys (snmp, mib, smi, utils, alarm) are the names alarm scripts refer
            // to. Renaming one breaks existing scripts.
            context = new VelocityContext();
            scriptContext = new ScriptContext(session, config, defaultTarget,
                    targets, logger, rep, alarmContext.getMonitorName());
            // The alarm context must receive the script context before the script runs, because
            // both are handed to the same template.
            alarmContext.setScriptContext(scriptContext);
            mibContext = new MIBContext(repMan, rep);
            smiContext = new SmiContext(repMan, rep);
            context.put("snmp", scriptContext);
            context.put("mib", mibContext);
            context.put("smi", smiContext);
            context.put("utils", new UtilsContext());
            context.put("alarm", alarmContext);
        }

        public void run() {
            try {
                als.debug("Executing '" + alarmContext.getMonitorName() +
                        "' alarm script");
                StringWriter writer = new StringWriter();
                // The panel title is passed as Velocity's log tag, so template errors name this
                // monitor.
                Velocity.evaluate(context, writer, getTitle(), text);
                writer.flush();
                writer.close();
                als.debug("Output of '" + alarmContext.getMonitorName() +
                        "' alarm script is: " + writer.toString());
                als.info("Alarm script '" + alarmContext.getMonitorName() +
                        "' executed successfully.");
            } catch (Exception ex) {
                als.fatal("Alarm script execution failed: " + ex.getMessage());
            }
        }
    }

    public void close() {
        if (dbMonitor != null) {
            try {
                // Marks this monitor's database row with status "C". The DB monitor is closed even
                // if that update fails.
                dbMonitor.updateMonitorStatus(props.getId(), "C");
            } catch (SQLException ex) {
                l.error("Unable to close DB monitor by setting 'C' status: " +
                        ex.getMessage(), ex);
            }
            dbMonitor.close();
        }
    }

    class UpdateQueue extends java.lang.Thread {
        private LinkedList queue = new LinkedList();
        public volatile boolean stop = false;

        public UpdateQueue() {
            super("MonitorUpdateQueue");
        }

        public synchronized void add(ResponseEvent event,
                                     MonitorConfigPanel mcp) {
            queue.add(new Pair(event, mcp));
            notify();
        }

        public synchronized void add(CommandResponderEvent event,
                                     MonitorConfigPanel mcp) {
            queue.add(new Pair(event, mcp));
            notify();
        }

        public synchronized void add(Integer repeatCount,
                                     MonitorConfigPanel mcp) {
            queue.add(new Pair(repeatCount, mcp));
            notify();
        }

        /**
         * Single consumer thread. Events run strictly in the order they were queued, and outside
         * the lock, so producers calling add are never blocked by a slow update.
         */
        public void run() {
            // The stop flag is only rechecked after wait returns. A thread waiting on an empty
            // queue needs a notify or an interrupt to notice it.
            while (!stop) {
                Pair p = null;
                synchronized (this) {
                    // The thread waits only when the queue is empty. After waking it loops again
                    // and rechecks both stop and the queue instead of assuming an element is
                    // there.
                    if (queue.size() == 0) {
                        try {
                            wait();
                        } catch (InterruptedException ex) {
                            // ignore
                        }
                    } else {
                        p = (Pair) queue.removeFirst();
                    }
                }
                if (p != null) {
                    // Counts every dequeued item for this panel, whichever panel the pair names.
                    MonitorConfigPanel.this.updateCount++;
                    // The type of the pair's first element selects the handler. Anything that is
                    // neither event type must be the Integer repeat count queued by add(Integer,
                    // ...).
                    if (p.first instanceof ResponseEvent) {
                        ((MonitorConfigPanel) p.second)
                                .onResponseEvent((ResponseEvent) p.first);
                    } else if (p.first instanceof CommandResponderEvent) {
                        ((MonitorConfigPanel) p.second)
                                .processPDU((CommandResponderEvent) p.first);
                    } else {
                        final MonitorConfigPanel mcp =
                                (MonitorConfigPanel) p.second;
                        // Evaluation and chart refresh run while holding the values model's
                        // monitor. The notifyAll at the end wakes threads waiting on that model
                        // for this update to finish.
                        synchronized (mcp.valuesModel) {
                            mcp.evaluateExpressions(((Integer) p.first).intValue()
                            );
                            mcp.appendPoints(viewModel, false, true);
                            mcp.setLegend();
                            mcp.enableButtons(true);
                            mcp.updateButtons();
                            mcp.updateTimerButtons();
                            mcp.saveLog();
                            mcp.valuesModel.notifyAll();
                        }
                    }
                }
            }
        }
    }

    public int getNumX() {
        return xSeries.length;
    }

    /**
     * The 3D grid's X axis uses the point labels and its Y axis uses the series labels.
     */
    public String[] getXLabels() {
        return getPointLabels();
    }

    public String[] getYLabels() {
        return getSeriesLabels();
    }

}
