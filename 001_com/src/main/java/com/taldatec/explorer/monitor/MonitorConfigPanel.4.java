package com.taldatec.explorer.monitor;

import com.taldatec.common.ChangeManager;
import com.taldatec.common.formula.FormulaParser;
import com.taldatec.common.formula.ParseException;
import com.taldatec.common.table.PopupTable;
import com.taldatec.common.table.RoundRobinDataSource;
import com.taldatec.common.table.RoundRobinEvent;
import com.taldatec.explorer.MultiRequestObserver;
import com.taldatec.explorer.TabbedControlledPanel;
import com.taldatec.explorer.ToolPanelPlugin;
import com.taldatec.explorer.monitor.alarm.AlarmConfig;
import com.taldatec.explorer.monitor.alarm.AlarmConfigPanel;
import com.taldatec.explorer.monitor.db.Monitor2DB;
import com.taldatec.explorer.script.AlarmContext;
import com.taldatec.explorer.script.ScriptContext;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.TargetInformation;
import com.taldatec.snmp.UserProfile;
import com.klg.jclass.chart.ChartDataManageable;
import com.klg.jclass.chart.ChartDataModel;
import com.klg.jclass.chart.LabelledChartDataModel;
import com.klg.jclass.chart3d.Chart3dGridDataModel;
import com.klg.jclass.chart3d.LabelledChart3dGridDataModel;
import com.klg.jclass.chart3d.event.Chart3dDataManager;
import com.klg.jclass.table.JCCellDisplayEvent;
import com.klg.jclass.table.JCCellDisplayListener;
import com.klg.jclass.table.JCEditCellEvent;
import com.klg.jclass.table.JCEditCellListener;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.JCTableCellInfo;
import com.klg.jclass.table.data.JCEditableVectorDataSource;
import com.klg.jclass.util.formulae.Expression;
import com.klg.jclass.util.formulae.OperandMismatchException;
import com.klg.jclass.util.formulae.Result;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.event.TreeSelectionListener;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.snmp4j.CommandResponder;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

public class MonitorConfigPanel extends TabbedControlledPanel implements
  ToolPanelPlugin, Monitor, MonitorObserver, MonitorServer, ChartDataManageable,
  ChartDataModel, LabelledChartDataModel,
  Chart3dGridDataModel, LabelledChart3dGridDataModel, Chart3dDataManager,
  JCCellDisplayListener,
  JCEditCellListener, JCSelectListener, DropTargetListener, ActionListener,
  TreeSelectionListener,
  CommandResponder, ResponseListener {

  private JCEditableVectorDataSource model =
    new JCEditableVectorDataSource();
  /** The model containing all collected data.*/
  protected RoundRobinDataSource valuesModel = new RoundRobinDataSource(20);
  protected RoundRobinDataSource viewModel = valuesModel;
  private Snmp session;
  private GenTarget target;
  private MIBRepository rep;
  private PDU pdu;
  private ChangeManager changeManager = new ChangeManager();
  private CellEdit currentEdit = null;
  MultiRequestObserver observer;
  private Vector lastRow = null;

  private Date lastTime = null;
  private Date currentTime = null;

  private FormulaParser indexParser = new FormulaParser();

  private static final Logger l;

  private static final Logger al;

  /**
   * The alarm logger for raising events. This is the logger to use it you want
   * to change the log level or to turn off alarm logging
   */
  private static final Logger alr;

  private static final Logger alc;


  private PopupTable table;
  private JCTable values = new JCTable();
  private MonitorChartPanel chartPanel;
  protected MonitorProperty props;
  private Vector indexCache = new Vector();
  private int maxrep;

  private static UpdateQueue updateQueue;

  private MonitorServer remote;
  private transient Monitor2DB dbMonitor;

  private void checkAlarm(int col, int row, AlarmConfig ac, String name,
                          GenTarget t) {
    // A null target means the series uses the panel's default target.
    if (t == null) {
      t = target;
    }

    try {
      Expression conditionalExpression = AlarmConfigPanel.
        getConditionalExpression(ac.getRaiseFormula(), valuesModel, col, row);

      Result result = conditionalExpression.evaluate();
      String s = result.toString();

      alr.debug("Alarm raising condition evaluates to: "+s);
      if (alr.isDebugEnabled()) {
        String vs = getValueString(ac.getValueFormula(), row, col);
        alr.debug("Value evaluates to: "+vs);
      }

      // The alarm is raised only when it is not already raised and the raise formula evaluates to
      // "true". Clearing is considered only for a raised alarm whose raise formula is not blank.
      if (!ac.isRaised() && Boolean.valueOf(s).booleanValue()) {
        runRaiseScript(col, row, ac, name, t);
      } else if (ac.isRaised() && ac.getRaiseFormula().trim().length() > 0) {
        // only send clear event if a raise formula has been defined
        Expression clearExpression = AlarmConfigPanel.getConditionalExpression(
            ac.getClearFormula(),
            valuesModel, col, row);
        if (clearExpression != null) {
          result = clearExpression.evaluate();
          if (Boolean.valueOf(result.toString()).booleanValue()) {
            runClearScript(col, row, ac, name, t);
          }
        }
      }
    } catch (OperandMismatchException ex1) {
      al.error("Encountered operand mismatch while "+
               "evaluating alarm condition for series " + col +
               ", probably caused by undefined data");
    } catch (Exception ex) {
      al.error("Error while checking "+
               "for alarm condition for series " +
               col + ": " + ex.getMessage());
    }
  }

  private void runRaiseScript(int col, int row, AlarmConfig ac, String name,
                              GenTarget t) {
    if (!isScriptingAllowed()) {
      alc.warn("Script execution is not allowed for monitors! "+
               "Raise script for "+name+" on target "+
               t.toString()+" will not be run.");
      return;
    }
    String vs = getValueString(ac.getValueFormula(), row, col);
    alr.log(Level.toLevel(ac.getLogSeverity()),
            "Alarm raised by '" + getTitle() + "' for '" + name +
            "' on target '" + t.toString() + "': " + vs);
    // The raised flag is set only when both a clear script and a clear formula exist. Without them
    // the alarm stays unraised, so it is raised again on every sample that meets the condition.
    if (ac.getClearScript() != null && ac.getClearScript().trim().length() > 0 &&
        ac.getClearFormula().trim().length() > 0) {
      ac.setRaised(true);
    }
    if (ac.getRaiseScript() != null && ac.getRaiseScript().trim().length() > 0) {
      String raiseScript;
      if (ac.isEmbeddedRaiseScript()) {
        raiseScript = ac.getRaiseScript();
      } else {
        raiseScript = ScriptContext.getScriptText(ac.getRaiseScript());
      }
      if (raiseScript != null) {
        // Scripts run against the alarm's configured target, not the series target used in the log
        // message.
        t = getAlarmTarget(ac.getTarget());
        // The flag passed after "true" is true only when the alarm was not marked raised just
        // above, that is, when no clear path exists.
        AlarmContext context = new AlarmContext(getTitle(), t,
            getSourceTarget(col), valuesModel,
            vs, Level.toLevel(ac.getLogSeverity()), true,
            !ac.isRaised(), col);
        // The script runs on its own thread so that a slow script does not block sample
        // processing.
        Thread scriptThread = new Thread(new ScriptThread(raiseScript, t,
            context));
        scriptThread.start();
      }
    }
  }

  private void runClearScript(int col, int row, AlarmConfig ac, String name,
                              GenTarget t) {
    // When scripting is not allowed, this returns before the raised flag is reset below, so the
    // alarm stays raised.
    if (!isScriptingAllowed()) {
      alc.warn("Script execution is not allowed for monitors! "+
               "Clearing script for "+name+" on target "+
               t.toString()+" will not be run.");
      return;
    }
    String vs = getValueString(ac.getValueFormula(), row, col);
    alc.log(Level.toLevel(ac.getLogSeverity()),
            "Alarm cleared by '" + getTitle() +
            "' for '" + name + "' on target '" +
            t.toString() +
            "' with following value: " + vs);
    if (ac.getClearScript() != null && ac.getClearScript().trim().length() > 0) {
      String clearScript;
      if (ac.isEmbeddedClearScript()) {
        clearScript = ac.getClearScript();
      } else {
        clearScript = ScriptContext.getScriptText(ac.getClearScript());
      }
      if (clearScript != null) {
        t = getAlarmTarget(ac.getTarget());
        AlarmContext context = new AlarmContext(getTitle(), t,
                                                getSourceTarget(col),
                                                valuesModel,
                                                vs,
                                                Level.toLevel(ac.
            getLogSeverity()),
                                                false, false, col);
        Thread scriptThread = new Thread(new ScriptThread(clearScript, t,
            context));
        scriptThread.start();
      }
    }
    // The raised flag is reset even when there is no clear script or its text could not be loaded.
    ac.setRaised(false);
  }

  /**
   * Checks whether scripts for alarms are allowed to be run or not.
   * @return boolean
   */
  protected boolean isScriptingAllowed() {
    return true;
  }

  public void checkAlarms(int row) {
    // Row 0 of the configuration table is skipped. Series column i-1 comes from table row i:
    // column 0 is the name, 1 the target, 2 the object ID, 3 the index and 7 the AlarmConfig.
    for (int i = 1; i < model.getNumRows(); i++) {
      AlarmConfig ac;
      ac = (AlarmConfig) model.getTableDataItem(i, 7);
      if (ac != null) {
        if (ac.isActivated()) {
          checkAlarm(i - 1, row, ac, (String) model.getTableDataItem(i, 0),
                     (GenTarget) model.getTableDataItem(i, 1));
        }
      }
    }
  }

  private boolean isDelta() {
    // Data coverage 1 selects delta mode, where each stored row depends on the previous raw
    // sample.
    if (props.getDataCoverage() == 1) {
      return true;
    }
    return false;
  }

  private void appendResultRow() {
    // This row holds one null slot per series (numRows - 1), to be filled as responses arrive.
    Vector v = new Vector(model.getNumRows() + 1);
    for (int i = 1; i < model.getNumRows(); i++) {
      v.addElement(null);
    }
    lastTime = currentTime;
    currentTime = new Date();
    // In delta mode the first sample only becomes the baseline in lastRow. It is never added to
    // valuesModel.
    if (isDelta() && lastRow == null) {
      lastRow = v;
      return;
    }
    valuesModel.addRow(
        Integer.MAX_VALUE,
        currentTime, v);
  }

  private OID getIndexSuffix(int row, Target t, GenTarget gt, Object val) {
    // An ObjectID index is used as is. Any other value is a formula whose first character is
    // dropped before parsing.
    if (val instanceof ObjectID) {
      return new OID(val.toString());
    }
    // Cached suffixes are indexed by table row. A null entry means the suffix is not cached yet.
    if ((indexCache.size() > row) && (indexCache.get(row) != null)) {
      return (OID)indexCache.get(row);
    }
    try {
      StringReader sr = new StringReader(val.toString().substring(1));
      indexParser.rep = rep;
      indexParser.targetInformation = new TargetInformation(session, gt, t,
          maxrep);
      Expression e = indexParser.parseStream(sr, 1);
      String result = e.evaluate().toString();
      // An empty result is not cached, so it is evaluated again on the next request.
      if (result.length() == 0) {
        return null;
      }
      // add elements to cache
      for (int i = indexCache.size(); i <= row; i++) {
        indexCache.add(null);
      }
      // cache result
      OID retval = new OID(result);
      indexCache.setElementAt(retval, row);
      return retval;
    }
    catch (ParseException ex) {
      // On a parse error the caller sends the bare object OID without an index suffix.
      ex.printStackTrace();
      return null;
    }
  }

  public void showChart() {
    initChartModel();
    if (isChart3d()) {
      if (chartPanel.getChart3d().getDataView(0) == null) {
        chartPanel.getChart3d().addDataView(0, props.getChartType());
      }
      chartPanel.getChart3d().getDataView(0).setElevationDataSource(this);
    } else {
      if (chartPanel.getChart().getDataView(0) == null) {
        chartPanel.getChart().addDataView(0);
      }
      chartPanel.getChart().getDataView(0).setDataSource(this);
      chartPanel.getChart().getDataView(0).setHoleValue(Double.MAX_VALUE);
    }
    initLineStyles();
  }

  private Enumeration buildPDUs() {
    // Each value is {Target, PDU, Vector of series columns, GenTarget}, keyed by GenTarget. Each
    // key gets one request.
    Hashtable hash = new Hashtable(model.getNumRows() + 10);
    Object[] ptd;
    // initialize with default target and PDU
    ptd = new Object[] {(target != null ? target.getTarget() : null),
          (target != null ? target.makePDU() : null),
          new Vector(), target};
    hash.put(target, ptd);
    for (int i = 1; i < model.getNumRows(); i++) {
      Target t = (Target) ptd[0];
      GenTarget gt = target;
      // The binding is added to a PDU before its OID is set. Because the PDU holds this same
      // object, setOid below still reaches the request.
      VariableBinding vb = new VariableBinding();
      // Rows with no object ID, or with only text in that cell, are not queried.
      if ((model.getTableDataItem(i, 2) != null) &&
          !(model.getTableDataItem(i, 2) instanceof String)) {
        OID oid = new OID(((ObjectID)model.getTableDataItem(i, 2)).toString());
        // A target cell holding a String is treated as "use the default target".
        if ((model.getTableDataItem(i, 1) != null) &&
            !(model.getTableDataItem(i, 1) instanceof String)) {
          gt = (GenTarget) model.getTableDataItem(i, 1);
          Object[] targetPtd = (Object[]) hash.get(gt);
          if (targetPtd != null) {
            t = (Target) targetPtd[0];
            PDU pdu = (PDU) targetPtd[1];
            pdu.add(vb);
            Vector v = (Vector) targetPtd[2];
            // The series column (i - 1) is recorded so that response values can be placed in the
            // result row.
            v.addElement(new Integer(i - 1));
          } else {
            gt = (GenTarget)model.getTableDataItem(i, 1);
            Object[] newPtd = new Object[4];
            // The timeout equals the sample interval in milliseconds, e.g. 10 s gives 10000 ms, so
            // a request cannot outlast one period.
            t = gt.getTarget(this.props.getSampleInterval() * 1000);
            newPtd[0] = t;
            PDU pdu = gt.makePDU();
            pdu.add(vb);
            newPtd[1] = pdu;
            Vector v = new Vector();
            v.add(new Integer(i - 1));
            newPtd[2] = v;
            newPtd[3] = gt;
            UserProfile upr = gt.getUser();
            // A profile's USM user is registered with the session only if the USM does not already
            // know its security name.
            if (upr != null && upr.getUser() != null && session.getUSM() != null
                && !session.getUSM().hasUser(null,
                                             upr.getUser().getSecurityName())) {
              session.getUSM().addUser(new OctetString(upr.getName()),
                                       upr.getUser());
            }
            hash.put(gt, newPtd);
          }
        } else {
          if (ptd[0] == null) {
            ptd[0] = target.getTarget(props.getSampleInterval() * 1000);
            t = (Target) ptd[0];
          }
          PDU pdu = (PDU) ptd[1];
          pdu.add(vb);
          Vector v = (Vector) ptd[2];
          v.addElement(new Integer(i - 1));
        }
        OID indexSuffixOID = getIndexSuffix(i, t, gt,
                                            model.getTableDataItem(i, 3));
        if (indexSuffixOID != null) {
          oid.append(indexSuffixOID);
        }
        vb.setOid(oid);
      }
    }
    PDU pdu = (PDU) ptd[1];
    // The default entry is dropped when no row uses it, so no empty request is sent.
    if (pdu.size() == 0 && this.target != null) {
      hash.remove(this.target);
    }
    return hash.elements();
  }

  private void initValuesModel(RoundRobinDataSource m) {
    m.setNumRows(0);
    lastRow = null;
    lastTime = null;
    currentTime = null;
    int j = 0;
    // Column j of the values model matches configuration row j+1, and takes its name as the column
    // label.
    m.setNumColumns(model.getNumRows() - 1);
    for (int i = 1; i < model.getNumRows(); i++) {
      m.setColumnLabel(j, model.getTableDataItem(i, 0));
      j++;
    }
  }

  public void resetValues() {
    indexCache = new Vector();
    initValuesModel(valuesModel);
    // reset consolidations
    if (props.getConsolidationConfig() != null) {
      Enumeration en = props.getConsolidationConfig().elements();
      while (en.hasMoreElements()) {
        initValuesModel( (RoundRobinDataSource) en.nextElement());
      }
    }

    for (int i = 0; i < viewModel.getNumColumns(); i++) {
      values.setPixelWidth(i, 33002);
    }
    showChart();
    // reset tables
    if (dbMonitor != null) {
      try {
        ArrayList dss = new ArrayList();
          // reset original rrd
        dbMonitor.resetDataSeries(props.getId(), valuesModel, 0);
        dss.add(valuesModel.getId());
          // reset consolidations
        if (props.getConsolidationConfig() != null) {
          int seqNo = 1;
          Enumeration en = props.getConsolidationConfig().elements();
          while (en.hasMoreElements()) {
            RoundRobinDataSource rrd = (RoundRobinDataSource) en.nextElement();
            dbMonitor.resetDataSeries(props.getId(), rrd, seqNo++);
            dss.add(rrd.getId());
          }
        }
        // Any stored series for this monitor whose ID is not in dss is deleted.
        dbMonitor.deleteUnusedDataSeries(props.getId(), dss);
      }
      catch (SQLException ex) {
        ex.printStackTrace();
      }
    }
  }

  public void refresh() {
    // Local polling runs only for data source 0 and only when no connected remote server supplies
    // the data.
    if ( !(isRemote() && isRemoteConnected()) &&
        props.getDataSource() == 0) {
      if (isRemote() && !isRemoteConnected()) {
        try {
          Date firstDate = new Date(0);
          // Only rows newer than the last stored row label are fetched. An empty model fetches
          // from the epoch.
          if (valuesModel.getNumRows() > 0) {
            firstDate = (Date)valuesModel.getTableRowLabel(valuesModel.getNumRows() - 1);
          }
          Vector rows = remote.getRowsAfter(firstDate);
          for (int i = 0; i < rows.size(); i++) {
            RoundRobinEvent event = (RoundRobinEvent) rows.get(i);
            // Sample events update existing rows, while the others append complete rows.
            if (event.isSample()) {
              valuesModel.addSample(event);
            }
            else {
              valuesModel.addRow(Integer.MAX_VALUE, event.getLabel(), event.getRow());
            }
          }
          appendPoints(valuesModel, false, false);
          setLegend();
        }
        catch (RemoteException ex2) {
          l.error("Update from remote server failed: "+ex2.getMessage());
          if (!isServer()) {
            remoteMonitorStopped();
          }
          // A failed remote update stops periodic refreshing.
          stopTimer();
        }
        return;
      }

      // Pending cell edits are committed first so this poll uses the current configuration.
      table.commitEdit(true);
      if (!props.isCacheIndexes()) {
        indexCache = new Vector();
      }

      enableButtons(false);
      // The result row is appended before requests go out so that responses have a row to fill.
      appendResultRow();
      Enumeration e = buildPDUs();

      if (!e.hasMoreElements()) {
        // nothing to query
        updateQueue.add(new Integer(valuesModel.getNumRows() - 1), this);
        return;
      }
      try {
        while (e.hasMoreElements()) {
          Object mPtd[] = (Object[])e.nextElement();
          observer.request(-96, (PDU)mPtd[1], (GenTarget)mPtd[3],
                           (Target)mPtd[0], mPtd[2], this, null);
        }
      }
      catch (IOException ex1) {
        l.error("IO exception while sending request: "+
                ex1.getMessage());
      }
    }
  }

  private int getModelRow(int row, int col) {
    return row;
  }

  private int getModelColumn(int row, int col) {
    return col;
  }

  // JCCellDisplayListener implementation
  @Override
  public void cellDisplay(JCCellDisplayEvent e) {
    int row = getModelRow(e.getRow(), e.getColumn());
    int col = getModelColumn(e.getRow(), e.getColumn());
    if (row == -1) {
      return;
    }
    // Column 7 is rendered even when empty so that it can show "no alarm".
    if (col != 7 && e.getDisplayData() == null) {
      return;
    }
    switch (col) {
      case -1: {
        // Converts a 1-based number to a letter: 1 gives "A", 2 gives "B".
        e.setDisplayData(new Character((char) (((Number)e.getDisplayData()).
                                                intValue() - 1 + 65)).toString());
        break;
      }
      case 2: {
        if (e.getCellData() instanceof ObjectID) {
          ObjectID oid = (ObjectID) e.getCellData();
          // Shows the object name, falling back to the repository path suffix. The raw value stays
          // if both are null.
          String s = rep.getObjectName(oid);
          if (s == null) {
            s = rep.getPathSuffix(oid);
          }
          if (s != null) {
            e.setDisplayData(s);
          }
        }
        break;
      }
      case 7: {
        AlarmConfig ac;
        if (e.getCellData() != null) {
          ac = (AlarmConfig) e.getCellData();
          if (ac.isActivated()) {
            e.setDisplayData("enabled");
          } else {
            e.setDisplayData("disabled");
          }
        } else {
          e.setDisplayData("no alarm");
        }
        break;
      }
    }
  }

  private JCTableCellInfo getCellInfo(int modelRow, int modelCol) {
    JCTableCellInfo info = new JCTableCellInfo();
    info.initialize(table, model.getTableDataItem(modelRow, modelCol),
                    modelRow, modelCol, table.getCellStyle(modelCol, modelRow));
    return info;
  }

  // JCEditCellListener implementation
  @Override
  public void beforeEditCell(JCEditCellEvent e) {
    int modelRow = getModelRow(e.getRow(), e.getColumn());
    int modelColumn = getModelColumn(e.getRow(), e.getColumn());
    // The old value is captured before editing so that the change can be recorded in the change
    // manager.
    currentEdit = new CellEdit(getCellInfo(modelRow, modelColumn),
                               model.getTableDataItem(modelRow, modelColumn),
                               null);
    // Periodic refresh stops during an edit so that polling does not run against a half-edited
    // configuration.
    if (isPeriodicRefreshEnabled()) {
      stopTimer();
    }
  }

  @Override
  public void editCell(JCEditCellEvent e) {
  }

  @Override
  public void afterEditCell(JCEditCellEvent e) {
    int row = getModelRow(e.getRow(), e.getColumn());
    int col = getModelColumn(e.getRow(), e.getColumn());

    Object value = model.getTableDataItem(row, col);
    // a target cell holding plain text is cleared
    if ( (col == 1) && (value instanceof String)) {
      value = null;
      model.setTableDataItem(null, row, col);
    }

    currentEdit.setNewValue(value);
    changeManager.addEdit(currentEdit);
    updateButtons();
  }

}
