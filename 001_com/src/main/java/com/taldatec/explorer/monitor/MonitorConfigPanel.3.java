package com.taldatec.explorer.monitor;
import com.taldatec.common.ComponentLinkEvent;
import com.taldatec.common.base.io.FileHistory;
import com.taldatec.common.formula.FormulaParser;
import com.taldatec.common.table.RoundRobinDataSource;
import com.taldatec.common.table.RoundRobinEvent;
import com.taldatec.explorer.MultiRequestObserver;
import com.taldatec.explorer.TabbedControlledPanel;
import com.taldatec.explorer.ToolPanelPlugin;
import com.taldatec.explorer.log.SnmpLogger;
import com.taldatec.explorer.monitor.alarm.AlarmConfigPanel;
import com.taldatec.explorer.monitor.db.Monitor2DB;
import com.taldatec.explorer.traps.TrapProxy;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.TargetInformation;
import com.taldatec.snmp.ValueConverter;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.chart.ChartDataManageable;
import com.klg.jclass.chart.ChartDataModel;
import com.klg.jclass.chart.LabelledChartDataModel;
import com.klg.jclass.chart3d.Chart3dGridDataModel;
import com.klg.jclass.chart3d.LabelledChart3dGridDataModel;
import com.klg.jclass.chart3d.event.Chart3dDataManager;
import com.klg.jclass.table.JCCellDisplayListener;
import com.klg.jclass.table.JCEditCellListener;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.data.JCEditableVectorDataSource;
import com.klg.jclass.util.formulae.Expression;
import com.klg.jclass.util.formulae.MathScalar;
import java.awt.CardLayout;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionListener;
import org.apache.log4j.Logger;
import org.snmp4j.CommandResponder;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;

/**
 * Control TableView and Chart View
 *
 *
 */
public class MonitorConfigPanel
    extends TabbedControlledPanel
    implements ToolPanelPlugin, Monitor, MonitorObserver, MonitorServer,
               ChartDataManageable, ChartDataModel, LabelledChartDataModel,
               Chart3dGridDataModel, LabelledChart3dGridDataModel,
               Chart3dDataManager, JCCellDisplayListener,
               JCEditCellListener,JCSelectListener, DropTargetListener, ActionListener,
               TreeSelectionListener, CommandResponder, ResponseListener
{

    private File configFile;
    private JFrame myFrame;

    // controlled component
    private JCEditableVectorDataSource model =
        new JCEditableVectorDataSource();
    protected RoundRobinDataSource valuesModel = new RoundRobinDataSource(20);
    protected RoundRobinDataSource viewModel = valuesModel;



    private Snmp session;
    private GenTarget target;
    private MIBRepository rep;
    private PDU pdu;
    private Timer timer;
    JProgressBar jProgressBarTimer = new JProgressBar();
    private boolean periodicRefreshEnabled = false;
    private UserConfigFile config;
    MultiRequestObserver observer;
    private SnmpLogger logger;
    private Vector lastRow = null;
    private Date lastTime = null;
    private Date currentTime = null;

    private FormulaParser evaluateParser = new FormulaParser();


    private static final Logger l;

    private JTree navigator = new JTree();
    private JPanel view = new JPanel();
    private CardLayout cardLayout1 = new CardLayout();
    private JCTable values = new JCTable();
    private MonitorChartPanel chartPanel;
    protected MonitorProperty props;

    private Vector indexCache = new Vector();
    private int maxrep;
    private TrapProxy trapProxy;

    private static UpdateQueue updateQueue;
    private MonitorServer remote;
    private transient int updateCount = 0;
    private transient Monitor2DB dbMonitor;

    /**
     * Asks for confirmation first because resetValues() discards the primary and consolidation
     * data, and that cannot be undone.
     */
    void jButtonDelete_actionPerformed(ActionEvent e) {
        if (JOptionPane.showConfirmDialog(
            this,
            new String[] {
            "All collected data in primary and consolidation",
            "data bases of this monitor will be deleted!",
            "This operation cannot be undone. Continue anyway?"}
            , "Warning", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) !=
            JOptionPane.OK_OPTION) {
            return;
        }
        resetValues();
    }

    void jButtonCancel_actionPerformed(ActionEvent e) {
        stopTimer();
    }

    public boolean isRemote() {
        if (remote != null) {
            return true;
        }
        return false;
    }

    /**
     * Only a local monitor with a database writes its status. Returns true when there is nothing
     * to update, so callers see false only on a failed write.
     */
    private boolean updateDBStatus(String newStatus) {
        if ((dbMonitor != null) && (remote == null)) {
            try {
                dbMonitor.updateMonitorStatus(props.getId(), newStatus);
                return true;
            }
            catch (Exception e) {
                l.error("Could not update DB monitor status to '" +newStatus +"': "+e.getMessage(), e);
                return false;
            }
        }
        return true;
    }

    /**
     * The DB status and the "Stopped" event come first, so listeners see the stop even if
     * disconnecting from the remote server fails. A cancelled java.util.Timer cannot be
     * rescheduled, so restarting needs a new Timer.
     */
    @Override
    public void stopTimer() {
        updateDBStatus("S");
        fireActionPerformed(
            new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Stopped"));
        if (isRemote() && isRemoteConnected()) {
            try {
                disconnnect(remote);
                l.info("Disconnected from remote server: "+getTitle());
            }
            catch (Exception e) {
                l.error(e.getMessage());
            }
        }
        if (trapProxy != null) {
            trapProxy.removeTrapListener(this);
        }
        if (timer != null) {
            timer.cancel();
        }
        this.periodicRefreshEnabled = false;
        jProgressBarTimer.setValue(0);
        jProgressBarTimer.setStringPainted(false);
        jProgressBarTimer.setString(null);
        updateTimerButtons();
    }

    /**
     * Stores one variable binding in the values model at (row, col). Column col is the series
     * configured in model row col + 1.
     */
    private void setValueAt(int row, int col, VariableBinding vb) {
        if (!vb.isException() &&
            (vb.getVariable() != null)) {
            // process numbers
            Number number = null;
            int syntax = vb.getSyntax();
            switch (syntax) {
                case SMIConstants.SYNTAX_INTEGER :
                    number =
                        new Long(((Integer32) vb.getVariable()).getValue());
                    break;
                case SMIConstants.SYNTAX_COUNTER32 :
                    number =
                        new Long(((Counter32) vb.getVariable()).getValue());
                    break;
                case SMIConstants.SYNTAX_COUNTER64 :
                    number = new BigInteger(vb.getVariable().toString());
                    break;
                case SMIConstants.SYNTAX_GAUGE32 :
                    number =
                        new Long(((Gauge32) vb.getVariable()).getValue());
                    break;
                case SMIConstants.SYNTAX_TIMETICKS :
                    number =
                        new Long(((TimeTicks) vb.getVariable()).getValue());
                    break;
            }
            if (number != null) {
                // In delta mode the first sample, or the first after a reset to null, only records
                // the baseline in lastRow and leaves the cell unset.
                if (isDelta()) {
                    if ((valuesModel.getNumRows() == 0) ||
                        (lastRow.get(col) == null)) {
                        lastRow.setElementAt(number, col);
                    }
                    else {
                        Object last;
                        if ((last = lastRow.elementAt(col)) instanceof Number) {
                            double delta = number.doubleValue() -
                                ((Number) last).doubleValue();

                            // counter wrapped around
                            if (delta < 0) {
                                switch (syntax) {
                                    case SMIConstants.SYNTAX_COUNTER32:
                                        delta += 0xffffffffl+1;
                                        break;
                                    case SMIConstants.SYNTAX_COUNTER64:
                                        delta += 1.8446744073709552E19 + 1.0;
                                        break;
                                    default:
                                        // ignore
                                }
                            }
                            // Turns the delta into a rate per elapsed whole seconds times the
                            // factor, truncating the milliseconds. Example: delta 600 over 60000
                            // ms with factor 1.0 gives 10.0. A factor of 0.0 keeps the raw delta.
                            if (props.getDeltaRateFactor() != 0.0) {
                                delta /= (((currentTime.getTime() -
                                        lastTime.getTime()) / 1000) *
                                      props.getDeltaRateFactor());
                            }
                            valuesModel.setCell(row, col, new Double(delta));
                        }
                        lastRow.setElementAt(number, col);
                    }
                }
                else {
                    valuesModel.setCell(row, col, number);
                }
            }
            else {
                // Column 4 of the series row decides what a non-numeric value does. If the flag is
                // false, the value is shown as text, using the MIB display hint when the object is
                // known. If it is true, the cell is marked "wrong type" and the row is selected in
                // the table view.
                if (!((Boolean) model.getTableDataItem(col + 1, 4)).
                    booleanValue()) {
                    ObjectID oid =
                        new ObjectID(vb.getOid().toString());
                    MIBObjectType mot;
                    if ((mot = rep.getObjectType(oid)) != null) {
                        MIBTextualConvention tc =
                            rep.getEffectiveSyntax(
                            mot.getSyntax());
                        ValueConverter vc =
                            new ValueConverter(mot, tc.getSyntax(),
                                               tc.getDisplayHint());
                        Object o;
                        if ((o = vc.toNative(vb.getVariable())) == null) {
                            valuesModel.setCell(row, col,
                                                vb.getVariable().toString());
                        }
                        else {
                            valuesModel.setCell(row, col,
                                                o.toString());
                        }
                    }
                    else {
                        valuesModel.setCell(row, col,
                                            vb.getVariable().toString());
                    }
                }
                else {
                    valuesModel.setCell(row, col, "wrong type");
                    selectTableView();
                    values.setRowSelection(row, row);
                }
            }
        }
        else {
            // An exception or null value clears the cached index of this series so it is
            // recalculated. It also clears the delta baseline, so the next good value starts a new
            // one.
            valuesModel.setCell(row, col, "n/a");
            if (indexCache.size() > col + 1) {
                l.warn("Value at series " + (col + 1) + " with OID " +
                            vb.getOid() +
                            " is not available -> index will be recalculated for this series");
                indexCache.set(col + 1, null);
            }
            if (isDelta()) {
                lastRow.set(col, null);
            }
        }
    }

    /**
     * Processes a queued response event while holding the lock on the values model.
     * @param e ResponseEvent
     */
    protected void onResponseEvent(ResponseEvent e) {
        // Holds the lock on valuesModel so that getValues() never clones a row that is half
        // written. Waiters on the same monitor are woken by the notifyAll() below once every
        // request is done.
        synchronized (valuesModel) {
            try {
                PDU request = e.getRequest();
                this.session.cancel(e.getRequest(), this);
                this.observer.setCurrentRequest(e.getRequest(), this, null);
                // Responses always write into the last row, which is the sample currently being
                // collected.
                int row = valuesModel.getNumRows() - 1;

                // The user object is a Vector that maps each variable binding position in the
                // request to its column in valuesModel.
                if (!this.logger.logResponse(e, observer)) {

                    // REPORT PDUs are excluded from per-cell error marking. An errorIndex of 0
                    // names no binding, so no cell is marked.
                    if ((e.getResponse() != null) &&
                        (e.getResponse().getType() != PDU.REPORT) &&
                        (e.getResponse().getErrorStatus() != PDU.noError)) {
                      PDU response = e.getResponse();
                      int errorIndex = response.getErrorIndex();
                      if ((errorIndex > 0) && (errorIndex < response.size())) {
                        try {
                          int col = ( (Integer) ( (Vector) e.getUserObject()).
                                     get(errorIndex)).intValue();
                          valuesModel.setCell(row,
                                              col,
                                              response.getErrorStatusText());
                          selectTableView();
                          values.setRowSelection(row, row);
                          if (isDelta()) {
                            lastRow.set(col, null);
                          }
                        }
                        catch (Exception ex) {
                          ex.printStackTrace();
                        }
                      }
                    }
                    else if (e.getResponse() == null) {
                        for (int i = 0; i < request.size(); i++) {
                            try {
                                int col = ((Integer) ((Vector) e.getUserObject()).
                                           elementAt(i)).
                                    intValue();
                                valuesModel.setCell(row, col, "timeout");
                                selectTableView();
                                values.setRowSelection(row, row);
                                if (isDelta()) {
                                    lastRow.set(col, null);
                                }
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                } else {
                    VariableBinding[] vbarray = e.getResponse().toArray();

                    for (int i = 0; i < vbarray.length; i++) {
                        setValueAt(row,
                                   ( (Integer) ( (Vector) e.getUserObject()).
                                    get(i)).intValue(),
                                   vbarray[i]);
                    }
                }

                // Expressions are evaluated after each response, but the point is only added to
                // the time series once the observer reports all requests finished.
                evaluateExpressions(row);

                if (observer.isFinished()) {
                    // append point to time series
                    appendPoints(viewModel, false, false);
                    setLegend();
                }
            }
            catch (Exception ex) {
            	l.error("Error while processing agent response: "+ex.getMessage());
            	if (ex instanceof NullPointerException) {
            		ex.printStackTrace();
            	}
            }
            // This runs outside the try so that buttons are re-enabled and waiters are released
            // even when processing threw.
            if (observer.isFinished()) {
                this.enableButtons(true);
                this.updateButtons();
                this.updateTimerButtons();
                saveLog();
                valuesModel.notifyAll();
            }
        }
    }

    /**
     * Called from agent response thread
     * @param e ResponseEvent
     */
    @Override
    public void onResponse(ResponseEvent e) {
        // Runs on the transport thread. The request is cancelled there, and the work is handed to
        // the static queue shared by all monitor panels, so the table and charts are updated
        // outside the SNMP thread.
        session.cancel(e.getRequest(), this);
        updateQueue.add(e, this);
    }

    public void selectTableView() {
        navigator.setSelectionRow(1);
    }

    /**
     * Switches viewModel to each database in turn to render and save its chart, then restores the
     * previous view.
     */
    private void saveCharts() {

        ExportProperty ec = props.getExportConfig();

        try {
            // export primary data base
            RoundRobinDataSource previous = viewModel;
            this.viewModel = valuesModel;
            showChart();
            // A chart that was never laid out has zero width. Showing the chart card first gives
            // it a size before the image is saved.
            if (myFrame != null && chartPanel.getSize().getWidth() == 0) {
                cardLayout1.show(view, "Chart View");
                if (navigator.getSelectionPath() != null) {
                    navigator.setSelectionPath(navigator.getSelectionPath());
                }
                else {
                    navigator.setSelectionRow(0);
                }
            }
            saveChart(new File(ec.getExportDirectory(),
                               getTitle() +
                               ec.getChartExtension().toLowerCase()),
                      ec);

            // export consolidation data base
            if (props.getConsolidationConfig() != null) {
                for (Enumeration e = props.getConsolidationConfig().elements();
                     e.hasMoreElements(); ) {
                    RoundRobinDataSource source = (RoundRobinDataSource) e.
                        nextElement();

                    // Consolidation databases that did not change since the last export are
                    // skipped.
                    if (source.isChanged()) {
                        this.viewModel = source;
                        this.showChart();

                        saveChart(new File(ec.getExportDirectory(),
                            getTitle() + "_" + source.getName() +
                            ec.getChartExtension().toLowerCase()), ec);
                    }
                }
            }
            if (!viewModel.equals(previous)) {
                viewModel = previous;
                showChart();
            }
        }
        catch (Exception e) {
            l.error("Could not export chart image(s): "+e.getMessage());
        }
    }

    /**
     * Returns clones taken under the values lock. Index 0 is the primary database, followed by the
     * consolidation databases in configuration order.
     */
    @Override
    public RoundRobinDataSource[] getValues() {
        synchronized (valuesModel) {
            int conFigs = 0;

            if (props.getConsolidationConfig() != null) {
                conFigs = props.getConsolidationConfig().size();
            }
            RoundRobinDataSource[] dbs = new RoundRobinDataSource[conFigs + 1];
            dbs[0] = (RoundRobinDataSource) valuesModel.createDataClone();
            for (int i = 0; i < conFigs; i++) {
                dbs[i + 1] = (RoundRobinDataSource)
                    ( (RoundRobinDataSource) props.getConsolidationConfig().get(
                        i)).createDataClone();
            }
            return dbs;
        }
    }

    public void saveData() {
        ExportProperty ec = props.getExportConfig();

        try {
            File file = new File(ec.getExportDirectory(),
                                 getTitle() +
                                 ec.getDataExtension().toLowerCase());
            saveTableToFile(valuesModel, getTitle(),
                            props.getExportConfig().getDataExtension(), file,
                            false);
            if (props.getConsolidationConfig() != null) {
                for (Enumeration e = props.getConsolidationConfig().elements();
                     e.hasMoreElements(); ) {
                    RoundRobinDataSource source = (RoundRobinDataSource) e.
                        nextElement();

                    // As with the charts, only changed consolidation databases are written, each
                    // to its own "_name" file.
                    if (source.isChanged()) {
                        file = new File(ec.getExportDirectory(),
                                        getTitle() + "_" + source.getName() +
                                        ec.getDataExtension().toLowerCase());
                        saveTableToFile(source, getTitle() + "_" + source.getName(),
                            props.getExportConfig().getDataExtension(), file,
                            false);
                    }
                }
            }
        }
        catch (Exception e) {
            l.error("Could not export data: "+e.getMessage());
        }
    }


    private void saveLog() {
        if (isExportEnabled()) {
            ExportProperty ec = props.getExportConfig();

            // Auto-saves the configuration on every (interval + 1)-th update. For example,
            // interval 2 saves when updateCount is 0, 3, 6 and so on, and interval 0 saves every
            // time. There is no auto-save while a database monitor is attached.
            if (ec.isAutoSave() && (dbMonitor == null) && (updateCount % (ec.getAutoSaveInterval()+1) == 0)) {
                ComponentLinkEvent ctt =
                    new ComponentLinkEvent(this, this, getTitle());

                ctt.setLogger(l);
                ctt.userObject = this.configFile;
                // set history
                FileHistory fh = new FileHistory();
                fh.addFile2History(this.configFile, ec.getNumBackupFiles());

                fireSaveComponent(ctt);
            }
            if (props.getExportConfig().isEnabledChartExport()) {
                // Without a frame the export runs directly. With a frame it is deferred to the
                // Swing event thread, because saveCharts() switches the visible chart.
                if (myFrame == null) {
                    saveCharts();
                }
                else {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            saveCharts();
                        }
                    });
                }
            }
            if (props.getExportConfig().isEnabledDataExport()) {
                if (myFrame == null) {
                    saveData();
                }
                else {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            saveData();
                        }
                    });
                }
            }
        }
    }


    private void cancelCurrentRequest() {
        if (pdu != null) {
            this.session.cancel(pdu, this);
        }
    }

    /**
     * Model row i (from 1) configures values column i - 1. A String in column 2 is a formula whose
     * first character is skipped before parsing. Other series just copy the current cell into the
     * event row.
     */
    private void evaluateExpressions(int currentRow) {
        // In delta mode with no rows yet there is no sample to evaluate.
        if ((valuesModel.getNumRows() == 0) && isDelta()) {
            return;
        }
        Vector row = new Vector(model.getNumRows());
        for (int i = 1; i < model.getNumRows(); i++) {

            Object o;
            if ((o = model.getTableDataItem(i, 2)) instanceof String) {
                try {
                    GenTarget target;
                    // A series without its own target (column 1 is null) uses the panel's target.
                    if ((target = (GenTarget) model.
                        getTableDataItem(i, 1)) == null) {
                        target = this.target;
                    }
                    TargetInformation info =
                        new TargetInformation(this.session, target,
                                              null,
                                              maxrep);
                    StringReader in = new StringReader( ( (String) o).
                        substring(1));

                    evaluateParser.tableModel = valuesModel;
                    evaluateParser.currentRow = currentRow;
                    evaluateParser.currentCol = i - 1;
                    evaluateParser.interval = props.getSampleInterval();
                    evaluateParser.targetInformation = info;
                    Expression expr = evaluateParser.parseStream(in, 0);
                    MathScalar ms = (MathScalar) expr.evaluate();
                    // A null result or any parse or evaluation error leaves "undefined" in the
                    // cell, so one bad formula does not stop the remaining series.
                    Object val = "undefined";
                    if (ms != null) {
                      val = new Double(ms.numberValue().doubleValue());
                    }

                    valuesModel.setCell(currentRow, i - 1, val);
                    row.add(val);
                }
                catch (Exception pe) {
                    row.add("undefined");
                    valuesModel.setCell(currentRow, i - 1, "undefined");
                }
            }
            else {
                row.add(valuesModel.getTableDataItem(currentRow, i - 1));
            }
        }
        RoundRobinEvent e =
            new RoundRobinEvent(valuesModel,
                                valuesModel.getTableRowLabel(currentRow), row);
        // The complete row is published as a data point before alarms are checked against it.
        valuesModel.fireAddDataPoint(e);
        checkAlarms(currentRow);
    }


    private GenTarget getSourceTarget(int i) {
        GenTarget sourceTarget;
        if ( ( (sourceTarget = (GenTarget) model.getTableDataItem(i + 1, 1)))
            ==
            null) {
            sourceTarget = this.target;
        }
        return sourceTarget;
    }

    /**
     * Without a source target, alarms go to the first configured trap address, with the panel
     * title as community. Returns null when no trap address is configured.
     */
    private GenTarget getAlarmTarget(GenTarget sourceTarget) {
        if (sourceTarget != null) {
            return sourceTarget;
        }
        else {
            // use trap destination
            Vector traps;
            if ( ( (traps = config.getArray("mibexplorer.TrapAddress")) !=
                  null) &&
                (traps.size() > 0)) {
                for (Enumeration traps2 = traps.elements();
                     traps2.hasMoreElements(); ) {
                    String address = (String) traps2.nextElement();
                    UdpAddress baddress = new UdpAddress(address);
                    if (baddress.getInetAddress().getAddress()[0] == 0) {
                        try {
                            baddress.setAddress(InetAddress.getLocalHost().
                                                getAddress());
                        } catch (UnknownHostException ex) {
                            ex.printStackTrace();
                        }
                    }
                    GenTarget gt = new GenTarget("MIB Explorer", baddress);
                    gt.setVersion(1);
                    gt.setCommunity(new OctetString(getTitle()));
                    // alarms are sent to the first trap destination only
                    return gt;
                }
            }
        }

        return null;
    }

    /**
     * Returns "undefined" for a blank expression. Evaluation errors come back as message text
     * instead of being thrown, so the alarm can still be sent.
     */
    private String getValueString(String valueEx, int currentRow, int i) {
        String value = "undefined";

        if ( (valueEx != null) && ( (valueEx.trim().length()) > 0)) {
            try {
                value = AlarmConfigPanel.
                    getValueExpression(valueEx, valuesModel, i, currentRow, rep);
            }
            catch (Exception e1) {
                value = "Error while evaluating value: " +
                    e1.getMessage();
            }
        }
        return value;
    }

}
