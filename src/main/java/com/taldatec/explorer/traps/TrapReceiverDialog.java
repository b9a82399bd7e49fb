/*
 * Shows received SNMP notifications in a sortable table, with the variable bindings of the
 * selected notification in a browse panel below it. processPdu turns each incoming PDU into a
 * ten-column row labelled with its receive time, and either appends it to the model or, while
 * paused, queues it in pausedRows until the pause button is released. Acknowledge and delete
 * actions hide or remove rows and record HistoryEdit or RowAddEdit objects in the ChangeManager
 * for undo and redo, and every path keeps newCount and the status text in step. cellDisplay
 * renders OIDs as MIB names coloured by the severity trapProxy reports, and originator addresses
 * as host names from a map shared with a HostnameResolver thread. A selected row can be exported
 * as a serialized PDU data source.
 */
package com.taldatec.explorer.traps;

import com.taldatec.common.ChangeManager;
import com.taldatec.common.StandardDialog;
import com.taldatec.common.StatusBar;
import com.taldatec.common.TableSorter;
import com.taldatec.common.images.ToolBarUtils;
import com.taldatec.common.net.HostnameResolver;
import com.taldatec.common.table.ExtendedListTable;
import com.taldatec.common.table.TableUtils;
import com.taldatec.explorer.BrowsePanel;
import com.taldatec.explorer.MultiVariablePanel;
import com.taldatec.explorer.log.SnmpLogger;
import com.taldatec.explorer.monitor.MonitorConfigPanel;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.ObjectIDFormatException;
import com.taldatec.mib.event.MIBObjectListener;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.ValueConverter;
import com.taldatec.util.ExampleFileFilter;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.table.CellStyleModel;
import com.klg.jclass.table.DataViewModel;
import com.klg.jclass.table.JCCellDisplayEvent;
import com.klg.jclass.table.JCCellDisplayListener;
import com.klg.jclass.table.JCCellPosition;
import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.JCCellStyle;
import com.klg.jclass.table.JCSelectEvent;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.data.JCEditableVectorDataSource;
import com.objectspace.jgl.Pair;
import com.talvador.smibridge.SmiManagerBridge;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.apache.log4j.Level;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.ScopedPDU;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * Receives traps through processPdu as a CommandResponder, and acts as its own cell-display and
 * selection listener for the trap table.
 */
public class TrapReceiverDialog
    extends JPanel
    implements CommandResponder, JCCellDisplayListener, JCSelectListener {

  /**
   * Column indices into the row vectors built by processPdu; they must match both COLUMN_LABELS
   * and the order in which processPdu adds elements. COL_ACK and COL_VBS are hidden by the
   * constructor, so bindings appear only in the browse panel.
   */
  static final int COL_VBS = 9;
  static final int COL_ACK = 0;
  static final int COL_NOTIFICATION_ID = 1;
  static final int COL_ORIGINATOR = 2;
  static final int COL_DESTINATION = 3;
  static final int COL_SYS_UPTIME = 4;
  static final int COL_SEC_NAME = 5;
  static final int COL_VERSION = 6;
  static final int COL_CONTEXT = 7;
  static final int COL_CONTEXT_ENGINE_ID = 8;

  public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss:SSS";

  BorderLayout mainLayout = new BorderLayout();

  /**
   * Leaky-bucket level used by updateQueueLoad: each trap adds one, and the level drains by
   * maxQueue every interval milliseconds.
   */
  private float queueLoad = 0;
  /**
   * Long.MAX_VALUE makes the first elapsed-time difference negative, so the first trap only sets
   * the reference time and adds no load.
   */
  private long lastTrapTime = Long.MAX_VALUE;
  /**
   * Drain period in milliseconds for queueLoad.
   */
  private float interval = 2000;

  /**
   * Load above which auto-pause triggers; zero turns auto-pause off. updateConfig overwrites this
   * default from the user configuration.
   */
  private float maxQueue = 2;

  /**
   * Unacknowledged traps, counting both model rows and rows waiting in pausedRows; adding,
   * acknowledging, deleting, undo and redo adjust it, and the history toggle recounts it from
   * scratch.
   */
  private int newCount = 0;

  Border border1;
  Border etchedBorder;
  TitledBorder variablesBorder;
  Border browseBorder;
  private JCEditableVectorDataSource model =
      new JCEditableVectorDataSource();
  private static SimpleDateFormat dateFormat = new SimpleDateFormat(
      DATE_FORMAT);
  private static final String[] COLUMN_LABELS = {
      "Acknowlegded", "Notification ID", "Originator",
      "Destination", "System Up Time", "Security Name", "Version",
      "Context", "Context Engine ID", "Variable Bindings"
  };
  /**
   * When true, cellDisplay neither restyles ObjectID cells nor replaces them with MIB names, so
   * the dotted OID stays visible.
   */
  private boolean displayOID;
  private TrapProxy trapProxy;
  private MIBRepository mibRepository;
  private TableSorter sorter;
  private ChangeManager changeManager = new ChangeManager();
  private JFrame frame;
  JSplitPane splitPane = new JSplitPane();
  BrowsePanel browsePanel;
  BorderLayout borderLayout5 = new BorderLayout();
  BorderLayout borderLayout3 = new BorderLayout();
  BorderLayout borderLayout1 = new BorderLayout();
  /**
   * Table whose tooltip shows the full text of a cell, or, over a row label, the logging level
   * configured for that row's notification.
   */
  JCTable table = new ExtendedListTable() {
    public String getToolTipText(MouseEvent event) {
      JCCellPosition location = XYToCell(event.getX(), event.getY());
      // Label column and non-negative row means a row label was hovered.
      if (location.column == JCTable.LABEL && location.row >= 0) {
        return getTrapLoggingLevel(location.row).toString();
      } else if (location.column >= 0 && location.row >= 0) {
        int row = location.row;
        int column = location.column;
        Object o = getDataView().getTableDataItem(row, column);
        if (o == null) {
          return null;
        }
        return o.toString();
      }
      return null;
    }
  };

  JToggleButton jToggleButtonHistory = new JToggleButton();
  JButton jButtonDelete = new JButton();
  JButton jButtonAck = new JButton();
  JToolBar jToolBar = new JToolBar();
  JButton jButtonUndo = new JButton();
  FlowLayout northLayout = new FlowLayout();
  JButton jButtonRedo = new JButton();
  JPanel jPanelNorth = new JPanel();
  JToolBar jToolBarStatus = new JToolBar();
  JLabel statusBar = new JLabel();
  JToggleButton jToggleButtonPause = new JToggleButton();
  /**
   * Pairs of receive Date and row vector collected while paused; the pause handler appends them to
   * the model in arrival order on resume.
   */
  private Vector pausedRows = new Vector(100, 50);
  private JButton savePduButton = new JButton();
  private UserConfigFile userConfig;
  private JButton preferencesButton = new JButton();
  private JCCellStyle defaultStyle;
  private JCCellStyle styleOrange;
  private JCCellStyle styleRed;
  private JCCellStyle styleYellow;
  private JCCellStyle unknownStyle;
  /**
   * Address-to-name cache shared with the HostnameResolver thread, hence the synchronized wrapper;
   * cellDisplay reads it and queues misses.
   */
  private Map hostnames =
      Collections.synchronizedMap(new Hashtable());
  private HostnameResolver hostnameResolver;
  private StatusBar titleStatusBar;
  private boolean bring2Front;
  private boolean beepOnTrap;
  private SmiManagerBridge smiBridge;

  /**
   * Builds the table model and styles, lays out the panel, starts host name resolution and finally
   * loads settings.
   */
  public TrapReceiverDialog(TrapProxy trapProxy,
                            MIBRepository mibRepository, JFrame frame,
                            UserConfigFile userConfig) {
    this.trapProxy = trapProxy;
    this.mibRepository = mibRepository;
    this.frame = frame;
    this.userConfig = userConfig;
    this.smiBridge = new SmiManagerBridge(null, mibRepository);

    browsePanel = new BrowsePanel(mibRepository, userConfig);

    browsePanel.setNumRows(5);

    // Start with no rows and one label per column.
    model.setNumRows(0);
    model.setNumColumns(COLUMN_LABELS.length);
    for (int i = 0; i < COLUMN_LABELS.length; i++) {
      model.setColumnLabel(i, COLUMN_LABELS[i]);
    }

    // Row 0 is an empty placeholder that is then hidden and frozen, so real traps occupy rows 1
    // and up; this is why loops start at 1, cellDisplay ignores row 0 and updateStatus subtracts
    // one.
    model.addRow(Integer.MAX_VALUE, null, null);
    table.setDataSource(model);
    // The sorter is bound to the table after the data source is set, so it sorts this model.
    sorter = new TableSorter(table, model);
    table.setRowHidden(0, true);
    table.setColumnHidden(COLUMN_LABELS.length - 1, true);
    table.setFrozenRows(1);
    table.setColumnLabelDisplay(true);
    table.setRowLabelDisplay(true);

    table.setCharWidth(JCTable.ALLCELLS, JCTable.NOVALUE);
    table.setCharWidth(JCTable.LABEL, 13);
    table.setResizeEven(false);
    table.setVariableEstimateCount(10);
    table.setVisibleRows(20);
    table.setAutoScroll(1);
    ToolTipManager.sharedInstance().registerComponent(table);

    // All cells are read-only on white; the notification column then starts grey with
    // unknownStyle, which cellDisplay swaps per row for a severity colour.
    defaultStyle = new JCCellStyle(table.getDefaultCellStyle());
    defaultStyle.setEditable(false);
    defaultStyle.setBackground(Color.white);
    table.setCellStyle(JCTable.ALLCELLS, JCTable.ALLCELLS, defaultStyle);

    unknownStyle = new JCCellStyle(defaultStyle);
    unknownStyle.setBackground(new Color(220, 220, 220));
    table.setCellStyle(JCTable.ALLCELLS, COL_NOTIFICATION_ID, unknownStyle);

    table.setPixelWidth(COL_NOTIFICATION_ID, JCTable.VARIABLE_ESTIMATE);
    JCCellStyle basicStyle = new JCCellStyle(defaultStyle);
    basicStyle.setBackground(Color.white);

    // Severity colours picked by getStyleForLevel: yellow for WARN, orange for ERROR, red for
    // FATAL.
    styleOrange = new JCCellStyle(defaultStyle);
    styleYellow = new JCCellStyle(defaultStyle);
    styleRed = new JCCellStyle(defaultStyle);
    styleOrange.setBackground(Color.orange);
    styleYellow.setBackground(Color.yellow);
    styleRed.setBackground(Color.red);

    // Columns 2 through 8 get white cells and estimated widths; column 0 holds the hidden ack flag
    // and column 9 the hidden bindings.
    for (int i = 2; i < COLUMN_LABELS.length - 1; i++) {
      table.setCellStyle(JCTable.ALLCELLS, i, basicStyle);
      table.setPixelWidth(i, JCTable.VARIABLE_ESTIMATE);
    }
    table.setFrozenColumns(1);
    table.setColumnHidden(COL_ACK, true);

    table.addCellDisplayListener(this);
    table.addSelectListener(this);
    table.setSelectionPolicy(JCTable.SELECT_RANGE);

    // Layout errors are printed and construction goes on, so the dialog can come up without its
    // toolbars.
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    updateButtons();
    // The resolver works on the shared hostnames map and is also handed to trapProxy.
    hostnameResolver = new HostnameResolver(hostnames);
    hostnameResolver.start();
    trapProxy.setHostnameResolver(hostnameResolver);

    // Called last so configured values replace field defaults such as maxQueue.
    updateConfig();
  }

  public TrapReceiverDialog() {
    this(null, null, null, null);
  }

  /**
   * Clears the binding view and scrolls to the last model row, where the newest trap sits.
   */
  public void init() {
    browsePanel.clear();
    table.traverse(model.getNumRows() - 1, 0, false, false);
  }

  /**
   * Reads through the data view, so row is a displayed row index and follows the current sort.
   */
  private Level getTrapLoggingLevel(int row) {
    ObjectID oid = (ObjectID)table.getDataView().getTableDataItem(row, COL_NOTIFICATION_ID);
    return trapProxy.getLoggingLevel(oid).level;
  }

  /**
   * Replaces the text shown for a cell without changing the stored value; the placeholder row 0
   * and empty cells are left as they are.
   */
  public void cellDisplay(JCCellDisplayEvent event) {
    if (event.getCellData() != null && event.getRow() > 0) {
      // Notification cells: choose the severity style for the OID, then show its MIB name.
      if (!displayOID && event.getCellData() instanceof ObjectID) {
        ObjectID oid = (ObjectID)event.getCellData();
        CellStyleModel style = getStyleForLevel(oid);
        // The current style is compared first, so setCellStyle is called only when the level for
        // that row changed, for example after the priorities dialog.
        if (style != null &&
            table.getCellStyle(event.getRow(), COL_NOTIFICATION_ID) != style) {
          table.setCellStyle(event.getRow(), COL_NOTIFICATION_ID, style);
        } else if (style == null &&
            table.getCellStyle(event.getRow(), COL_NOTIFICATION_ID) != unknownStyle) {
          table.setCellStyle(event.getRow(), COL_NOTIFICATION_ID, unknownStyle);
        }
        // get the symbolic name
        String notify = mibRepository.getObjectName(oid);
        // When the OID has no object name the repository's path suffix is tried; if both are null
        // the cell keeps its default text.
        if (notify == null) {
          notify = mibRepository.getPathSuffix(oid);
        }
        if (notify != null) {
          event.setDisplayData(notify);
        }
      } else if (event.getCellData() instanceof Date) {
        // Date values are rendered with DATE_FORMAT, down to milliseconds.
        event.setDisplayData(dateFormat.format((Date)event.getCellData()));
      } else if (event.getColumn() == COL_ORIGINATOR) {
        // getHostParts splits the address into a host at index 0 and a remainder at index 1; a
        // cached name replaces only the host. On a miss the host is queued with the resolver and
        // the raw address stays until a later repaint finds the name.
        String[] hostparts =
            HostnameResolver.getHostParts(event.getCellData().toString());
        String hname = (String)hostnames.get(hostparts[0]);
        if (hname == null) {
          hostnameResolver.add(hostparts[0]);
        } else {
          event.setDisplayData(hname + hostparts[1]);
        }
      } else if (event.getColumn() == COL_VBS) {
        // Bindings are formatted one by one through the SMI bridge and joined with ", ".
        StringBuilder vbStr = new StringBuilder();
        Collection vbCol = (Collection)event.getCellData();
        Iterator it = vbCol.iterator();
        while (it.hasNext()) {
          VariableBinding vb = (VariableBinding)it.next();
          vbStr.append(smiBridge.format(vb.getOid(), vb.getVariable(), true));
          if (it.hasNext()) {
            vbStr.append(", ");
          }
        }
        event.setDisplayData(vbStr.toString());
      }
    }

  }

  /**
   * Creates borders, the two toolbars and the split pane; each button icon is loaded through the
   * context class loader and each button forwards to its matching handler method.
   */
  void jbInit() throws Exception {
    border1 = new EtchedBorder(EtchedBorder.RAISED,
                               Color.white, new Color(148, 145, 140));
    etchedBorder = new EtchedBorder(EtchedBorder.RAISED,
                               Color.white, new Color(148, 145, 140));
    variablesBorder = new TitledBorder(etchedBorder, "Variables");
    browseBorder = BorderFactory.createCompoundBorder(variablesBorder,
                                                 BorderFactory.
                                                 createEmptyBorder(10, 10, 10,
        10));
    this.setLayout(mainLayout);
    browsePanel.setBorder(browseBorder);
    splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
    splitPane.setOneTouchExpandable(true);
    URL jToggleButtonHistoryURL = Thread.currentThread().getContextClassLoader().
        getResource("toolbarButtonGraphics/general/History16.gif");
    jToggleButtonHistory.
        setIcon(
        new ImageIcon(jToggleButtonHistoryURL));
    jToggleButtonHistory.setToolTipText("Show notification history");
    jToggleButtonHistory.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jToggleButtonHistory_actionPerformed(e);
      }
    });
    URL jButtonDeleteURL =
         Thread.currentThread().getContextClassLoader().
        getResource("toolbarButtonGraphics/general/Remove16.gif");
    jButtonDelete.setIcon(new ImageIcon(jButtonDeleteURL));
    jButtonDelete.setToolTipText("Remove selected traps");
    jButtonDelete.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jButtonDelete_actionPerformed(e);
      }
    });
    URL jButtonAckURL =
         Thread.currentThread().getContextClassLoader().
        getResource("toolbarButtonGraphics/general/Import16.gif");
    jButtonAck.setIcon(new ImageIcon(jButtonAckURL));
    jButtonAck.setToolTipText("Acknowledge notification and store it in alarm history");
    jButtonAck.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jButtonAck_actionPerformed(e);
      }
    });
    URL jButtonUndoURL =
         Thread.currentThread().getContextClassLoader().
        getResource("toolbarButtonGraphics/general/Undo16.gif");
    jButtonUndo.setIcon(new ImageIcon(jButtonUndoURL));
    jButtonUndo.setToolTipText("Undo last change");
    jButtonUndo.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jButtonUndo_actionPerformed(e);
      }
    });
    northLayout.setAlignment(FlowLayout.LEFT);
    URL jButtonRedoURL =
         Thread.currentThread().getContextClassLoader().
        getResource("toolbarButtonGraphics/general/Redo16.gif");
    jButtonRedo.setIcon(new ImageIcon(jButtonRedoURL));
    jButtonRedo.setToolTipText("Redo last change");
    jButtonRedo.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jButtonRedo_actionPerformed(e);
      }
    });
    jPanelNorth.setLayout(northLayout);
    URL jToggleButtonPauseURL =
         Thread.currentThread().getContextClassLoader().
        getResource("toolbarButtonGraphics/media/Pause16.gif");
    jToggleButtonPause.setIcon(new ImageIcon(jToggleButtonPauseURL));
    jToggleButtonPause.setToolTipText("Pause auto scrolling");
    jToggleButtonPause.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jToggleButtonPause_actionPerformed(e);
      }
    });
    URL savePduButtonURL =
         Thread.currentThread().getContextClassLoader().
        getResource("toolbarButtonGraphics/general/SaveAs16.gif");
    savePduButton.setToolTipText("Save selected traps as PDUs");
    savePduButton.setIcon(new ImageIcon(savePduButtonURL));
    savePduButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonSaveAsPDU_actionPerformed(e);
      }
    });
    URL preferencesButtonURL =
         Thread.currentThread().getContextClassLoader().
        getResource("toolbarButtonGraphics/general/Properties16.gif");
    preferencesButton.setToolTipText("Set priorities dependent on trap OIDs");
    preferencesButton.setIcon(new ImageIcon(preferencesButtonURL));
    preferencesButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonPreferences_actionPerformed(e);
      }
    });
    // The table sits on top and the binding browser below; the divider starts 150 pixels down.
    this.add(splitPane, BorderLayout.CENTER);
    splitPane.add(browsePanel, JSplitPane.BOTTOM);
    splitPane.add(table, JSplitPane.TOP);
    this.add(jPanelNorth, BorderLayout.NORTH);
    jPanelNorth.add(jToolBar, null);
    jToolBar.add(jButtonAck, null);
    jToolBar.add(savePduButton, null);
    jToolBar.addSeparator();
    jToolBar.add(jButtonDelete, null);
    jToolBar.addSeparator();
    jToolBar.add(jButtonRedo, null);
    jToolBar.add(jButtonUndo, null);
    jToolBar.add(preferencesButton, null);
    jToolBar.addSeparator();
    jToolBar.add(jToggleButtonHistory, null);
    jToolBar.setName("Trap Receiver Tool Bar");

    // Second toolbar: the pause toggle followed by the status text kept up to date by
    // updateStatus.
    jPanelNorth.add(jToolBarStatus, null);
    jToolBarStatus.add(jToggleButtonPause, null);
    jToolBarStatus.addSeparator();
    jToolBarStatus.add(statusBar, null);
    jToolBarStatus.setName("Trap Receiver Status");

    ToolBarUtils.setMinimumButtonSize(jToolBarStatus);
    ToolBarUtils.setMinimumButtonSize(jToolBar);
    splitPane.setDividerLocation(150);
  }

  public JCEditableVectorDataSource getModel() {
    return model;
  }

  /**
   * Swaps in another data source, such as a restored history, and rebuilds the sorter for it.
   */
  public void setModel(JCEditableVectorDataSource model) {
    table.resetSortedRows();
    this.model = model;
    model.setColumnLabels(COLUMN_LABELS);
    table.setDataSource(model);
    sorter = new TableSorter(table, model);
    // Re-running the history filter recounts newCount and hides rows by their ack flags; it has to
    // follow setDataSource so those flags come from the new model.
    jToggleButtonHistory_actionPerformed(
        new ActionEvent(this, 0, null));
    sorter.sort();
    updateStatus();
  }

  /**
   * Returns the data view of the trap table.
   */
  public DataViewModel getTableDataView() {
    return table.getDataView();
  }

  /**
   * Scans every binding for snmpTrapAddress and returns it only when its syntax is IpAddress;
   * otherwise null.
   */
  static private IpAddress getSnmpTrapAddress(VariableBinding[] v) {
    for (int i = 0; i < v.length; i++) {
      if (v[i].getOid().equals(SnmpConstants.snmpTrapAddress)) {
        if (v[i].getSyntax() == SMIConstants.SYNTAX_IPADDRESS) {
          return (IpAddress)v[i].getVariable();
        }
      }
    }
    return null;
  }

  /**
   * Only positions 0 and 1 are checked, where SNMPv2 notifications carry sysUpTime.0 and
   * snmpTrapOID.0. A matching OID with a non-TimeTicks value gives null rather than a continued
   * search.
   */
  static public TimeTicks getTimestamp(VariableBinding[] v) {
    for (int i = 0; i < 2 && i < v.length; i++) {
      if (v[i].getOid().equals(SnmpConstants.sysUpTime)) {
        Variable timestamp = v[i].getVariable();
        if (timestamp instanceof TimeTicks) {
          return (TimeTicks)timestamp;
        }
        else {
          return null;
        }
      }
    }
    return null;
  }

  /**
   * SNMPv1 PDUs are mapped from their generic and specific fields; other PDUs are searched for the
   * snmpTrapOID binding.
   */
  static public OID getTrapOID(PDU pdu) {
    if (pdu instanceof PDUv1) {
      return getTrapOID((PDUv1)pdu);
    }
    else {
      VariableBinding[] varBinds = pdu.toArray();
      if (varBinds == null) {
        return null;
      }
      return getTrapOID(varBinds);
    }
  }

  /**
   * Same two-position search as getTimestamp; a matching binding whose value is not an OID gives
   * null.
   */
  static public OID getTrapOID(VariableBinding[] v) {
    for (int i = 0; i < 2 && i < v.length; i++) {
      if (v[i].getOid().equals(SnmpConstants.snmpTrapOID)) {
        Variable trapOID = v[i].getVariable();
        if (trapOID instanceof OID) {
          return (OID)trapOID;
        }
        else {
          return null;
        }
      }
    }
    return null;
  }

  /**
   * Converts v1 trap fields into a v2-style notification OID. Generic traps map under
   * 1.3.6.1.6.3.1.1.5 with generic + 1, so generic 2 gives 1.3.6.1.6.3.1.1.5.3;
   * enterprise-specific traps become enterprise.0.specific, so enterprise E with specific trap 7
   * gives E.0.7.
   */
  static public OID getTrapOID(PDUv1 pdu) {
    int generic = pdu.getGenericTrap();
    OID oid;
    if (generic != PDUv1.ENTERPRISE_SPECIFIC) {
      oid = new OID("1.3.6.1.6.3.1.1.5");
      oid.append(generic + 1);
    }
    else {
      oid = new OID(pdu.getEnterprise().toString());
      oid.append(0).append(pdu.getSpecificTrap());
    }
    return oid;
  }

  /**
   * Maps the logging level trapProxy holds for the OID to a cell style; any other level returns
   * null, which cellDisplay shows as grey unknownStyle.
   */
  private CellStyleModel getStyleForLevel(ObjectID oid) {
    Level level = trapProxy.getLoggingLevel(oid).level;
    switch (level.toInt()) {
      case Level.WARN_INT:
        return styleYellow;
      case Level.ERROR_INT:
        return styleOrange;
      case Level.FATAL_INT:
        return styleRed;
      default:
        return null;
    }
  }

  /**
   * Builds one table row from a received PDU. Synchronized with the pause handler on this object,
   * so a resume that flushes pausedRows cannot interleave with a trap being queued.
   */
  public synchronized void processPdu(CommandResponderEvent event) {
    PDU pdu = event.getPDU();
    VariableBinding[] vbs =
        pdu.getVariableBindings().
        toArray(new VariableBinding[0]);
    String source = null;
    // The Destination column text depends on who raised the event: a TrapSelector supplies its
    // address, a MonitorConfigPanel a fixed label.
    if (event.getSource() instanceof TrapSelector) {
      source = ((TrapSelector)event.getSource()).getSourceAddress();
    }
    else if (event.getSource() instanceof MonitorConfigPanel) {
      source = "MIB Explorer";
    }
    else {
      source = "unknown";
    }
    OID trapOID;
    TimeTicks sysUpTime;
    if (event.getPDU() instanceof PDUv1) {
      PDUv1 v1pdu = (PDUv1)pdu;
      sysUpTime = new TimeTicks(v1pdu.getTimestamp());
      trapOID = getTrapOID(v1pdu);
    }
    else {
      trapOID = getTrapOID(vbs);
      sysUpTime = getTimestamp(vbs);
      // A v2c or v3 notification without both leading bindings is logged and dropped, with no row
      // and no change to the counters.
      if ((trapOID == null) || (sysUpTime == null)) {
        SnmpLogger.cTrapRcv.error("SNMPv2c/v3 trap encoding error: missing " +
                                     "sysUpTime or trapOID variable binding");
        return;
      }
      // remove sysUpTime and trapOID varbinds
      VariableBinding[] vbs2 = new VariableBinding[vbs.length - 2];
      // Both lookups inspect only indices 0 and 1, so finding both means they fill exactly those
      // two slots and the array has at least two elements; dropping the first two removes just
      // them.
      System.arraycopy(vbs, 2, vbs2, 0, vbs.length - 2);
      vbs = vbs2;
    }
    // The sorted-row mapping is reset before the new row is appended; while paused the table is
    // left alone.
    if (!jToggleButtonPause.isSelected()) {
      table.resetSortedRows();
    }
    // Elements are added in column order: ack flag, notification OID, originator, destination,
    // uptime, security name, version, context, engine ID and binding vector.
    Vector rowVec = new Vector(COLUMN_LABELS.length);
    rowVec.addElement(new Boolean(false));
    rowVec.addElement(new ObjectID(trapOID.toString()));
    // Originator is the v1 agent address, otherwise the peer address; without a peer the title of
    // the MonitorConfigPanel that raised the event is used.
    if (pdu instanceof PDUv1) {
      rowVec.addElement(((PDUv1)pdu).getAgentAddress().toString());
    }
    else if (event.getPeerAddress() != null) {
      rowVec.addElement(event.getPeerAddress().toString());
    }
    else {
      rowVec.addElement(((MonitorConfigPanel)event.getSource()).getTitle());
    }
    rowVec.addElement(source);
    rowVec.addElement(sysUpTime);
    rowVec.addElement(new OctetString(event.getSecurityName()));
    rowVec.addElement(GenTarget.getVersionString(event.getMessageProcessingModel()));
    // Only SNMPv3 PDUs are cast to ScopedPDU. Other versions get an empty context and an empty
    // engine ID, so every row has all columns.
    if (event.getMessageProcessingModel() == SnmpConstants.version3) {
      rowVec.addElement(new OctetString(((ScopedPDU)pdu).getContextName()));
      rowVec.addElement(new OctetString(((ScopedPDU)pdu).getContextEngineID()));
    }
    else {
      rowVec.addElement(new OctetString());
      rowVec.addElement(new OctetString());
    }

    // convert VariableBinding array into a single Vector of VariableBindings
    Vector vbVect = new Vector(vbs.length + 1);
    for (int i = 0; i < vbs.length; i++) {
      vbVect.addElement(vbs[i]);
    }
    rowVec.addElement(vbVect);
    // Counted as new whether the row is shown now or queued.
    newCount++;
    // Shown rows get the current time as label, are sorted, and the view scrolls to the last row;
    // queued rows keep their receive time in a Pair for the flush.
    if (!jToggleButtonPause.isSelected()) {
      model.addRow(Integer.MAX_VALUE, new Date(), rowVec);
      sorter.sort();
      table.traverse(model.getNumRows() - 1, 0, false, false);
    }
    else {
      pausedRows.addElement(new Pair(new Date(), rowVec));
    }
    // Load is updated after the row is stored, so the trap that crosses the threshold is kept; the
    // pause it triggers affects later traps.
    updateQueueLoad();
    updateStatus();
  }

  public void setDisplayOID(boolean displayOID) {
    this.displayOID = displayOID;
  }

  public boolean isDisplayOID() {
    return displayOID;
  }

  /**
   * Any open cell edit is cancelled before the change manager reverts, then button states and the
   * status text are refreshed.
   */
  public void undo() {
    table.cancelEdit(true);
    changeManager.undo();
    updateButtons();
  }

  public void redo() {
    table.cancelEdit(true);
    changeManager.redo();
    updateButtons();
  }

  /**
   * Acknowledges every visible selected row: flips its ack flag, hides it and records a
   * HistoryEdit per row.
   */
  void jButtonAck_actionPerformed(ActionEvent e) {
    Collection selection = table.getSelectedCells();
    if (selection == null) {
      return;
    }
    JCCellRange[] range = new JCCellRange[selection.size()];
    selection.toArray(range);
    for (int i = 0; i < range.length; i++) {
      TableUtils.setRangeAfterCopy(range[i]);
      // Ranges that start past the last model row are ignored.
      if (range[i].start_row < model.getNumRows()) {
        for (int row = range[i].start_row; row <= range[i].end_row; row++) {
          // Rows already hidden are skipped, so a row covered by overlapping ranges is
          // acknowledged and counted only once.
          if (!table.isRowHidden(row)) {
            table.setRowHidden(row, true);
            newCount--;
            Boolean ackFlag =
                (Boolean)table.getDataView().getTableDataItem(row, COL_ACK);
            // The flag is toggled rather than set to true; since this button is disabled in
            // history view, the rows reached here are normally unacknowledged ones.
            table.getDataView().setTableDataItem(new Boolean(!ackFlag.
                booleanValue()), row, COL_ACK);
            changeManager.addEdit(new HistoryEdit(row));
          }
        }
      }
    }
    table.clearSelection();
    updateButtons();
  }

  /**
   * Undo and redo follow the change manager; Acknowledge is enabled only outside history view and
   * with at least one row selected.
   */
  public void updateButtons() {
    jButtonUndo.setEnabled(changeManager.canUndo());
    jButtonRedo.setEnabled(changeManager.canRedo());
    jButtonAck.
        setEnabled(!jToggleButtonHistory.isSelected() &&
                   TableUtils.getFirstSelectedRow(table) >= 0);
    updateStatus();
  }

  /**
   * Total counts model rows minus the placeholder plus queued rows; acknowledged is total minus
   * new. For example 11 model rows, 3 queued and newCount 5 give "5 New | 8 Acknowledged | 3
   * Hidden | 13 Total".
   */
  private void updateStatus() {
    int paused = pausedRows.size();
    int total = model.getNumRows() - 1 + paused;
    StringBuffer status = new StringBuffer(50);
    status.append(newCount);
    status.append(" New | ");
    status.append(total - newCount);
    status.append(" Acknowledged | ");
    status.append(paused);
    status.append(" Hidden | ");
    status.append(total);
    status.append(" Total");
    statusBar.setText(status.toString());
    if (titleStatusBar != null) {
      titleStatusBar.setMessage("Traps (" + newCount + " New)");
    }
  }

  /**
   * Leaky bucket that pauses the display during trap bursts. With maxQueue 2 and interval 2000,
   * each 100 ms gap drains 0.2: traps at 0, 100, 200 and 300 ms give loads 0, 0.8, 1.6 and 2.4,
   * and the fourth exceeds 2 and triggers the pause.
   */
  private void updateQueueLoad() {
    // auto inhibiting is deactivated
    if (maxQueue == 0 || isPaused()) {
      return;
    }
    long now = System.currentTimeMillis();

    // default case
    if (now - lastTrapTime > 0) {
      long timeDiff = now - lastTrapTime;
      queueLoad -= ((float)timeDiff / interval) * maxQueue;
      queueLoad++;
      if (queueLoad < 0) {
        queueLoad = 0;
      }
      lastTrapTime = now;
    }
    else {
      // The first trap after start, or one in the same millisecond as the previous trap, resets
      // the load to zero.
      queueLoad = 0;
      lastTrapTime = now;
    }
    if (queueLoad > maxQueue) {
      // processPdu may run outside the event dispatch thread, so the toggle is changed there; once
      // selected, later traps go to pausedRows.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          jToggleButtonPause.setSelected(true);
        }
      });
    }
  }

  /**
   * Deletes the selected rows one by one and records each as a RowAddEdit in deletion mode.
   */
  void jButtonDelete_actionPerformed(ActionEvent e) {
    int[] row = TableUtils.getSelectedRows(table);
    Arrays.sort(row);
    ArrayList rows = new ArrayList();
    for (int i = 0; i < row.length; i++) {
      // Each earlier deletion shifts later rows up by one, so the sorted index is reduced by i;
      // selected rows 3, 5 and 6 are deleted at 3, 4 and 4. Re-inserting in reverse order at those
      // stored indices restores the original layout.
      int r = row[i] - i;
      Vector v = new Vector();
      v.add(new Integer(r));
      v.addElement(model.getTableRowLabel(r));
      for (int j = 0; j < model.getNumColumns(); j++) {
        v.addElement(model.getTableDataItem(r, j));
      }
      rows.add(v);
      model.deleteRows(r, 1);
    }
    // Each saved vector holds the row index, then the label, then the cell values; the first two
    // are stripped so only cell values go to the edit.
    for (Iterator it = rows.iterator(); it.hasNext(); ) {
      Vector v = (Vector)it.next();
      Integer originalRow = (Integer) v.firstElement();
      v.remove(0);
      Object rowLabel = v.firstElement();
      v.remove(0);
      changeManager.addEdit(new RowAddEdit(originalRow.intValue(),
                                           false,
                                           rowLabel,
                                           v));
      // After stripping, the first element is the ack flag; only unacknowledged rows lower
      // newCount.
      if (!((Boolean)v.firstElement()).booleanValue()) {
        newCount--;
      }
    }
    table.clearSelection();
    updateButtons();
  }

  void jButtonUndo_actionPerformed(ActionEvent e) {
    undo();
  }

  void jButtonRedo_actionPerformed(ActionEvent e) {
    redo();
  }

  void jToggleButtonHistory_actionPerformed(ActionEvent e) {
    // Recounts unacknowledged model rows, starting from the traps waiting in the pause queue. In
    // history view only acknowledged rows stay visible; otherwise only unacknowledged ones.
    newCount = pausedRows.size();
    // With history shown (show true) an acknowledged row stays visible and an unacknowledged one
    // is hidden; outside history view the reverse holds.
    boolean show = jToggleButtonHistory.isSelected();
    for (int i = 1; i < model.getNumRows(); i++) {
      Boolean b = (Boolean)model.getTableDataItem(i, COL_ACK);
      if (!b.booleanValue()) {
        newCount++;
      }
      table.setRowHidden(i, b.booleanValue() != show);
    }
    updateButtons();
    browsePanel.clear();
  }

  public void select(JCSelectEvent e) {
  }

  public void beforeSelect(JCSelectEvent e) {
  }

  /**
   * Loads the bindings of the first selected row into the browse panel; any previous content is
   * cleared first.
   */
  public void afterSelect(JCSelectEvent e) {
    int row = e.getStartRow();
    browsePanel.clear();
    Object obj = model.getTableDataItem(row, COL_VBS);
    // Cells without a binding vector, such as the placeholder row, leave the panel empty.
    if (!(obj instanceof Vector)) {
      return;
    }
    Vector vbVector = (Vector)obj;
    VariableBinding[] vbs = new VariableBinding[vbVector.size()];
    vbVector.copyInto(vbs);
    Vector vbVect = browsePanel.makeRow(null, vbs);
    browsePanel.set(vbVect, 0, 0);
    updateButtons();
  }

  public void setDividerLocation(int location) {
    splitPane.setDividerLocation(location);
  }

  public int getDividerLocation() {
    return splitPane.getDividerLocation();
  }

  public boolean isPaused() {
    return jToggleButtonPause.isSelected();
  }

  /**
   * On release, queued rows are appended in arrival order with their saved receive times, then
   * sorted and scrolled to the end; pressing the button only refreshes the status.
   */
  synchronized void jToggleButtonPause_actionPerformed(ActionEvent e) {
    if (!jToggleButtonPause.isSelected()) {
      queueLoad = 0;
      // Repainting is suspended during the bulk insert and turned back on before scrolling to the
      // last row.
      table.setRepaintEnabled(false);
      Enumeration it = pausedRows.elements();
      while (it.hasMoreElements()) {
        Pair curRow = (Pair)it.nextElement();
        model.addRow(Integer.MAX_VALUE, curRow.first,
                     (Vector)curRow.second);
      }
      pausedRows.removeAllElements();
      sorter.sort();
      table.setRepaintEnabled(true);
      table.traverse(model.getNumRows() - 1, 0, false, false);
    }
    updateStatus();
  }

  public void removeMIBObjectListener(MIBObjectListener l) {
    browsePanel.removeMIBObjectListener(l);
  }

  public void addMIBObjectListener(MIBObjectListener l) {
    browsePanel.addMIBObjectListener(l);
  }

  /**
   * Splits the OID into object and index, and for a known object type builds a converter from its
   * effective syntax and display hint; unknown objects or unparsable OIDs fall back to a converter
   * for the native value class.
   */
  private ValueConverter getConverter(ObjectID oid, Class nativeClass) {
    try {
      Pair p = mibRepository.getSplittedObjectID(oid);
      MIBObject obj = mibRepository.getObject((ObjectID)p.first);
      if (obj != null && obj instanceof MIBObjectType) {
        MIBObjectType type = (MIBObjectType)obj;
        MIBTextualConvention tc =
            mibRepository.getEffectiveSyntax(type.getSyntax());
        return new ValueConverter(type, tc.getSyntax(),
                                  tc.getDisplayHint());
      }
    } catch (ObjectIDFormatException ex) {
      // use default
    }
    return new ValueConverter(nativeClass);
  }

  /**
   * Builds a MultiVariablePanel-style data source for one trap: a header row, sysUpTime,
   * snmpTrapOID, for v1 an snmpTrapAddress row, then one row per stored binding.
   */
  private JCEditableVectorDataSource createPduSource(int row) {
    Vector vbs = (Vector)model.getTableDataItem(row, COL_VBS);
    if (vbs == null) {
      vbs = new Vector(1);
    }
    String version = model.getTableDataItem(row, COL_VERSION).toString();
    // Labels of the stored bindings start after baseRow, so they continue after the fixed rows.
    int baseRow = 2;
    // SNMPv1 traps get an additional snmpTrapAddress row
    if (version.equals(GenTarget.getVersionString(SnmpConstants.version1))) {
      baseRow = 3;
    }

    VariableBinding[] vbarray = new VariableBinding[vbs.size()];
    vbs.copyInto(vbarray);
    JCEditableVectorDataSource pduSource = new JCEditableVectorDataSource();
    pduSource.setNumColumns(MultiVariablePanel.TITLES.length);
    pduSource.setNumRows(0);
    pduSource.setColumnLabels(MultiVariablePanel.TITLES);
    // Header row with label 0, mirroring the placeholder in the trap model.
    pduSource.addRow(Integer.MAX_VALUE, new Integer(0),
                 null);

    // Each row holds OID, SMI syntax number, native value and converter, in MultiVariablePanel
    // column order.
    Vector v = new Vector(MultiVariablePanel.TITLES.length);
    ObjectID oid = new ObjectID(SnmpConstants.sysUpTime.toString());
    v.add(oid);
    v.add(new Integer(11));
    ValueConverter converter = getConverter(oid, TimeTicks.class);
    v.add(converter.toNative((TimeTicks)model.getTableDataItem(row,
        COL_SYS_UPTIME)));
    v.add(converter);
    pduSource.addRow(Integer.MAX_VALUE, new Integer(1), v);

    v = new Vector(MultiVariablePanel.TITLES.length);
    oid = new ObjectID(SnmpConstants.snmpTrapOID.toString());
    v.add(oid);
    v.add(new Integer(2));
    v.add(model.getTableDataItem(row, COL_NOTIFICATION_ID));
    v.add(getConverter(oid, OID.class));
    pduSource.addRow(Integer.MAX_VALUE, new Integer(2), v);

    // For v1 the trap address is rebuilt from the originator text, which processPdu filled with
    // the agent address for v1 PDUs.
    if (baseRow == 3) {
      v = new Vector(MultiVariablePanel.TITLES.length);
      oid = new ObjectID(SnmpConstants.snmpTrapAddress.toString());
      v.add(oid);
      v.add(new Integer(9));
      converter = getConverter(oid, IpAddress.class);
      v.add(converter.toNative(new IpAddress(model.getTableDataItem(row,
          COL_ORIGINATOR).toString())));
      v.add(converter);

      pduSource.addRow(Integer.MAX_VALUE, new Integer(3), v);
    }
    // Labels continue from baseRow: a v1 trap with two bindings gets labels 1 to 5, a v2c trap
    // with two bindings labels 1 to 4.
    for (int i = 0; i < vbarray.length; i++) {
      v = new Vector(MultiVariablePanel.TITLES.length);
      oid = new ObjectID(vbarray[i].getOid().toString());
      ValueConverter conv =
          getConverter(oid, vbarray[i].getVariable().getClass());
      v.add(oid);
      v.add(new Integer(conv.getSMISyntax()));
      v.add(conv.toNative(vbarray[i].getVariable()));
      v.add(conv);
      pduSource.addRow(Integer.MAX_VALUE, new Integer(baseRow + i + 1), v);
    }
    return pduSource;
  }

  /**
   * Saves only the first selected row. Returns true after writing, or when the user picks Cancel
   * at the overwrite prompt; returns false with no selection, when the chooser is dismissed, or
   * after an error.
   */
  public boolean saveSelected() {
    int row = -1;
    if ((row = TableUtils.getFirstSelectedRow(table)) < 0) {
      return false;
    }

    JFileChooser chooser = new JFileChooser(userConfig.get(
        "mibexplorer.PDUPath", ""));
    ExampleFileFilter filter = new ExampleFileFilter();
    filter.addExtension("pdu");
    filter.setDescription("MIB Explorer PDU Files");
    chooser.setFileFilter(filter);
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    // The directory is taken from the last save location in the user configuration.
    chooser.setCurrentDirectory(new File(userConfig.get(
        "mibexplorer.PDUPath",
        "")));
    int returnVal = chooser.showSaveDialog(this);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      // The chosen directory is stored before writing, so it is remembered even if the write
      // fails.
      userConfig.put("mibexplorer.PDUPath",
                     chooser.getSelectedFile().getParent());
      try {
        File saveFile = chooser.getSelectedFile();
        // The .pdu extension is appended when missing; the check ignores case.
        if (!saveFile.getName().toUpperCase().endsWith(".PDU")) {
          saveFile = new File(saveFile.getParentFile(), saveFile.getName() +
                              ".pdu");
        }

        // Confirmation is asked only when the setting, which defaults to true, is on and the file
        // already exists.
        if (Boolean.valueOf(userConfig.get(
            "mibexplorer.AskBeforeOverwritingFile", "true")).
            booleanValue() && saveFile.exists()) {
          Object[] options = { "Yes", "Cancel"};
          if (JOptionPane.showOptionDialog(this,
                                           "File already exists! Replace it?",
                                           "Confirm Replace",
                                           JOptionPane.YES_NO_OPTION,
                                           JOptionPane.QUESTION_MESSAGE,
                                           null,
                                           options,
                                           options[1]) == JOptionPane.NO_OPTION) {
            // Cancel is option index 1, the same value as NO_OPTION, so it ends here without
            // writing.
            return true;
          }
        }
        // The file stream is closed in finally even if serialization throws; any exception is
        // reported in the dialog below.
        FileOutputStream fos = new FileOutputStream(saveFile);
        try {
          ObjectOutputStream oos = new ObjectOutputStream(fos);
          oos.writeObject(createPduSource(row));
          oos.flush();
          oos.close();
        }
        finally {
          fos.close();
        }

        JOptionPane.showMessageDialog(frame,
                                      "Saved PDU to " + saveFile.getPath(),
                                      "Saved",
                                      JOptionPane.INFORMATION_MESSAGE);
        return true;
      }
      catch (Exception ex) {
        String[] err = {"Error while saving PDU file:", ex.getMessage()};
        JOptionPane.showMessageDialog(frame,
                                      err,
                                      "IO Error",
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    return false;
  }

  void jButtonSaveAsPDU_actionPerformed(ActionEvent e) {
    saveSelected();
  }

  /**
   * Opens a modal severity dialog; on OK the priorities are saved, trapProxy reloads them and the
   * repaint lets cellDisplay recolour the notification cells.
   */
  void jButtonPreferences_actionPerformed(ActionEvent e) {
    PrioritiesPanel panel = new PrioritiesPanel(userConfig, mibRepository);
    StandardDialog dialog = new StandardDialog(frame, "Trap Severities", true,
                                               true);
    dialog.setCenterPanel(panel);
    dialog.setLocationRelativeTo(this);
    panel.load();
    dialog.setVisible(true);
    if (dialog.getResult() == JOptionPane.OK_OPTION) {
      panel.save();
      trapProxy.loadPriorities();
      table.repaint();
    }
  }

  public Map getHostnames() {
    return hostnames;
  }

  /**
   * Zero turns auto-pause off.
   */
  public void setMaxqueue(float maxqueue) {
    maxQueue = maxqueue;
  }

  public float getMaxqueue() {
    return maxQueue;
  }

  public float getInterval() {
    return interval;
  }

  public StatusBar getTitle() {
    return titleStatusBar;
  }

  public void setInterval(float interval) {
    this.interval = interval;
  }

  public void setTitle(StatusBar title) {
    titleStatusBar = title;
  }
  public boolean isBring2FrontOnTrap() {
    return bring2Front;
  }


  /**
   * Reads the bring-to-front, beep and auto-pause queue settings; the integer queue size is stored
   * in the float threshold.
   */
  public void updateConfig() {
    bring2Front = userConfig.getBoolean("mibexplorer.trap.toFront", false);
    beepOnTrap = userConfig.getBoolean("mibexplorer.trap.beep", false);
    maxQueue = userConfig.getInteger("mibexplorer.trap.autoinhibition.queue.size", 2);
  }

  public boolean isBeepOnTrap() {
    return beepOnTrap;
  }

  /**
   * Undoable record of one acknowledge action, keyed by the data-view row index.
   */
  class HistoryEdit
      extends AbstractUndoableEdit {
    private int row;

    public HistoryEdit(int row) {
      this.row = row;
    }

    /**
     * In the normal view this clears the ack flag and shows the row again, adding it back to
     * newCount; super.undo throws first if the edit cannot be undone.
     */
    public void undo() {
      super.undo();
      boolean show = jToggleButtonHistory.isSelected();
      table.getDataView().setTableDataItem(
          new Boolean(show), row, COL_ACK);
      table.setRowHidden(row, show);
      newCount++;
      updateStatus();
    }

    /**
     * In the normal view this sets the ack flag and hides the row again, lowering newCount.
     */
    public void redo() {
      super.redo();
      boolean show = !jToggleButtonHistory.isSelected();
      table.getDataView().setTableDataItem(
          new Boolean(show), row, COL_ACK);
      table.setRowHidden(row, show);
      newCount--;
      updateStatus();
    }

  }

  /**
   * Undoable row insertion or deletion; isAdd false means the edit records a deletion, so undo
   * re-inserts and redo deletes again.
   */
  class RowAddEdit
      extends AbstractUndoableEdit {
    private int row;
    private boolean isAdd = true;
    private Vector rowValues;
    private Object rowLabel;

    public RowAddEdit(int row, boolean isAdd, Object rowLabel,
                      Vector rowValues) {
      this.row = row;
      this.isAdd = isAdd;
      this.rowValues = rowValues;
      this.rowLabel = rowLabel;
    }

    /**
     * A model refusal raises CannotUndoException; newCount changes only when the row's first
     * value, the ack flag, is false.
     */
    public void undo() {
      super.undo();
      if (isAdd) {
        if (!model.deleteRows(row, 1)) {
          throw new CannotUndoException();
        }
        if (!((Boolean)rowValues.firstElement()).booleanValue()) {
          newCount--;
        }
      }
      else {
        if (!model.addRow(row, rowLabel, rowValues)) {
          throw new CannotUndoException();
        }
        if (!((Boolean)rowValues.firstElement()).booleanValue()) {
          newCount++;
        }
      }
      updateStatus();
    }

    /**
     * Mirror of undo: the operation undo reverted is performed again, with the same ack-flag rule
     * for newCount.
     */
    public void redo() {
      super.redo();
      if (isAdd) {
        if (!model.addRow(row, rowLabel, rowValues)) {
          throw new CannotRedoException();
        }
        if (!((Boolean)rowValues.firstElement()).booleanValue()) {
          newCount++;
        }
      }
      else {
        if (!model.deleteRows(row, 1)) {
          throw new CannotRedoException();
        }
        if (!((Boolean)rowValues.firstElement()).booleanValue()) {
          newCount--;
        }
      }
      updateStatus();
    }

  }
}
