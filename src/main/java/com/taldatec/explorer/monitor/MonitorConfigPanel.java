package com.taldatec.explorer.monitor;

import com.taldatec.common.ChangeManager;
import com.taldatec.common.StandardFrame;
import com.taldatec.common.formula.FormulaParser;
import com.taldatec.common.table.ExtendedTable;
import com.taldatec.common.table.JTableColumnResizeEmulator;
import com.taldatec.common.table.PopupTable;
import com.taldatec.common.table.RoundRobinDataSource;
import com.taldatec.common.table.TableUtils;
import com.taldatec.explorer.MultiRequestObserver;
import com.taldatec.explorer.TabbedControlledPanel;
import com.taldatec.explorer.ToolPanelPlugin;
import com.taldatec.explorer.log.SnmpLogger;
import com.taldatec.explorer.monitor.alarm.AlarmConfig;
import com.taldatec.explorer.monitor.db.Monitor2DB;
import com.taldatec.explorer.monitor.parser.TemplateParser;
import com.taldatec.explorer.script.Script;
import com.taldatec.explorer.traps.TrapProxy;
import com.taldatec.mib.MIBRepository;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.snmp.GenTarget;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.chart.ChartDataManageable;
import com.klg.jclass.chart.ChartDataModel;
import com.klg.jclass.chart.ChartDataSupport;
import com.klg.jclass.chart.LabelledChartDataModel;
import com.klg.jclass.chart3d.Chart3dGridDataModel;
import com.klg.jclass.chart3d.LabelledChart3dGridDataModel;
import com.klg.jclass.chart3d.event.Chart3dDataManager;
import com.klg.jclass.chart3d.event.Chart3dDataSupport;
import com.klg.jclass.table.JCCellDisplayEvent;
import com.klg.jclass.table.JCCellDisplayListener;
import com.klg.jclass.table.JCCellPosition;
import com.klg.jclass.table.JCCellStyle;
import com.klg.jclass.table.JCEditCellListener;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.TablePopupMenu;
import com.klg.jclass.table.data.JCEditableVectorDataSource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridLayout;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import org.apache.log4j.Logger;
import org.snmp4j.CommandResponder;
import org.snmp4j.PDU;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseListener;
import com.taldatec.common.images.ToolBarUtils;
import com.taldatec.common.table.ConsolidationFunction;
import com.taldatec.explorer.editors.GenTargetCellEditor;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import javax.swing.BorderFactory;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import com.taldatec.common.ComponentLinkEvent;
import com.taldatec.common.base.io.FileHistory;
import com.taldatec.common.table.RoundRobinEvent;
import com.taldatec.explorer.monitor.alarm.AlarmConfigPanel;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.snmp.TargetInformation;
import com.taldatec.snmp.ValueConverter;
import com.klg.jclass.util.formulae.Expression;
import com.klg.jclass.util.formulae.MathScalar;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import com.taldatec.common.formula.ParseException;
import com.taldatec.explorer.script.AlarmContext;
import com.taldatec.explorer.script.ScriptContext;
import com.taldatec.snmp.UserProfile;
import com.klg.jclass.table.JCEditCellEvent;
import com.klg.jclass.table.JCTableCellInfo;
import com.klg.jclass.util.formulae.OperandMismatchException;
import com.klg.jclass.util.formulae.Result;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import org.apache.log4j.Level;
import org.snmp4j.log.LogLevel;
import org.snmp4j.smi.OID;
import com.klg.jclass.chart.JCChartStyle;
import com.klg.jclass.util.value.JCValueEvent;
import java.awt.Toolkit;
import java.util.TimerTask;
import com.taldatec.explorer.DraggableTreeNode;
import com.taldatec.explorer.IndexConverter;
import com.taldatec.explorer.MIBInstance;
import com.taldatec.mib.IndexStruct;
import com.taldatec.mib.MIBObject;
import com.taldatec.smiparser.SMI;
import com.klg.jclass.chart.JCChart;
import com.klg.jclass.chart3d.JCChart3d;
import com.klg.jclass.table.CellArea;
import com.klg.jclass.table.CellAreaHandler;
import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.TableDataModel;
import com.objectspace.jgl.Pair;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.util.Collection;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import com.taldatec.common.ComponentLinkListener;
import com.taldatec.common.StandardDialog;
import com.taldatec.util.ExampleFileFilter;
import com.taldatec.common.table.print.ComponentFlow;
import com.taldatec.common.table.print.PrintActionPanel;
import com.taldatec.common.xls.Table2XLS;
import com.taldatec.explorer.MIBExplorerFrame;
import com.klg.jclass.table.JCSelectEvent;
import com.klg.jclass.util.swing.encode.EncoderException;
import com.klg.jclass.util.swing.encode.JCEncodeComponent;
import java.awt.Graphics;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import javax.swing.JFileChooser;
import com.klg.jclass.chart.ChartDataEvent;
import com.klg.jclass.chart.ChartDataManager;
import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart3d.Chart3dDataView;
import com.klg.jclass.chart3d.JCChart3dStyle;
import com.klg.jclass.chart3d.JCData3dGridIndex;
import com.klg.jclass.chart3d.JCData3dIndex;
import com.klg.jclass.chart3d.event.Chart3dGridDataEvent;
import javax.swing.JLabel;
import com.taldatec.explorer.script.MIBContext;
import com.taldatec.explorer.script.SmiContext;
import com.taldatec.explorer.script.UtilsContext;
import com.taldatec.mib.event.MIBObjectEvent;
import com.taldatec.mib.event.MIBObjectListener;
import java.io.StringWriter;
import java.util.LinkedList;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.snmp4j.CommandResponderEvent;
import com.taldatec.explorer.traps.TrapReceiverDialog;
import com.klg.jclass.chart3d.event.Chart3dDataListener;
import javax.vecmath.Point3d;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.IpAddress;

/**
 * Control TableView and Chart View
 *
 *
 */
/**
 * This class implements the configuration panel to configure the parameters of
 * one particular monitor.
 * 
 * @see com.taldatec.explorer.monitor.Monitor
 * @see com.taldatec.explorer.monitor.MonitorObserver
 * @see com.taldatec.explorer.monitor.MonitorServer
 */
public class MonitorConfigPanel
    extends TabbedControlledPanel implements ToolPanelPlugin, Monitor,
    MonitorObserver, MonitorServer, ChartDataManageable, ChartDataModel,
    LabelledChartDataModel, Chart3dGridDataModel, LabelledChart3dGridDataModel,
    Chart3dDataManager,
    JCCellDisplayListener, JCEditCellListener, JCSelectListener,
    DropTargetListener, ActionListener, TreeSelectionListener,
    CommandResponder, ResponseListener {

  /**
   * Renders Date row labels of the data table as text using df, which holds the first DATE_FORMATS
   * pattern; every other cell keeps the display data the table already produced.
   */
  class DataTableCellDisplayListener implements JCCellDisplayListener {
    public DataTableCellDisplayListener() {
    }

    @Override
    public void cellDisplay(JCCellDisplayEvent e) {
      if ((e.getColumn() == JCTable.LABEL) && (e.getDisplayData() instanceof Date)) {
        e.setDisplayData(df.format((Date)e.getDisplayData()));
      }
    }
  }

  /**
   * The first pattern formats data table labels, chart point labels, progress bar times and the
   * time column of CSV exports.
   */
  public static final String[] DATE_FORMATS = new String[] {
      "yyyy-MM-dd HH:mm:ss", "HH:mm:ss"};
  public static final String DATE_FORMAT_XLS = "yyyy-MM-dd HHmmss";

  /**
   * Column titles in the order of the COL_ constants; createRow fills a new row in this order, and
   * setData appends any trailing titles that a loaded model lacks, so new columns must be added at
   * the end.
   */
  public static final String[] TITLES = new String[] {
      "Name", "Target", "OID/Formula", "Index", "Display", "Legend",
      "Style", "Alarm"};

  /**
   * Character widths per configuration column, applied by setStyle in the same order as TITLES;
   * the Style column has width 0 and is also hidden by the constructor.
   */
  private static final int[] WIDTHS = new int[] {
      10, 15, 20, 5, 5, 20, 0, 5};

  /**
   * Model row r, for r of 1 or more, describes series r − 1, whose samples go to column r − 1 of
   * every data source; row 0 is a hidden placeholder and holds no series.
   */
  public static final int COL_NAME = 0;
  public static final int COL_TARGET = 1;
  public static final int COL_OID = 2;
  public static final int COL_INDEX = 3;
  public static final int COL_DISPLAY = 4;
  public static final int COL_LEGEND = 5;
  public static final int COL_STYLE = 6;
  public static final int COL_ALARM = 7;

  /**
   * These command strings are also compared literally in actionPerformed, so the menu text and the
   * dispatch there must change together.
   */
  protected static final String CONFIG_STYLE = "Style...";
  protected static final String CONFIG_ALARM = "Configure Alarm...";
  protected static final String CONFIG_ACTIVATE_ALARM = "Enable Alarm";
  protected static final String  CONFIG_DEACTIVATE_ALARM = "Disable Alarm";
  protected static final String CONFIG_DELETE_ALARM = "Delete Alarm...";
  protected static final String CONFIG_SET_TARGET = "Set Target to All";
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanelNorth = new JPanel();
  JPanel jPanelCenter = new JPanel();
  JToolBar jToolBar1 = new JToolBar();
  JButton jButtonNewRow = new JButton();
  JButton jButtonSaveAs = new JButton();
  JButton jButtonCopyRow = new JButton();
  JButton jButtonRefresh = new JButton();
  Border border1;

  /**
   * File that autosave and saveConfig write to; when it is null, saveConfig falls back to the Save
   * As dialog.
   */
  private File configFile;

  // save frame instance to add as window listener when zoom frame is created
  private JFrame myFrame;

  // controlled component
  private JCEditableVectorDataSource model = new JCEditableVectorDataSource();
  /** The model containing all collected data.*/
  protected RoundRobinDataSource valuesModel = new RoundRobinDataSource(20);
  /**
   * Data source currently shown by the data table and the chart: the primary valuesModel or one
   * consolidation chosen in the navigator. Chart export and encoding switch it temporarily and
   * restore it afterwards.
   */
  protected RoundRobinDataSource viewModel = valuesModel;
  private Snmp session;
  private Target t = null;
  /**
   * Default target used for rows whose Target cell is empty and as the fallback target when alarms
   * are checked.
   */
  private GenTarget target;
  private MIBRepository rep;
  private PDU pdu;
  /**
   * Editable style with white text on blue; copies of it carry the target chooser and the formula
   * editors set up below.
   */
  private JCCellStyle writeStyle;
  JButton jButtonUndo = new JButton();
  /**
   * Undo history of configuration edits. Any undoable edit also counts as an uncommitted
   * configuration change that acceptConfigChanges must resolve before the next collection round.
   */
  private ChangeManager changeManager = new ChangeManager();
  /**
   * Edit opened by beforeEditCell and completed with its new value in afterEditCell, or built
   * directly by the popup commands and the alarm dialog.
   */
  private CellEdit currentEdit = null;
  JButton jButtonRedo = new JButton();
  /**
   * Scheduling timer of a running monitor; stopTimer cancels it, and waitForTrap and waitForRemote
   * set it to null, which updateData later reads as the signal to call run().
   */
  private Timer timer;
  BorderLayout borderLayout4 = new BorderLayout();
  JProgressBar jProgressBarTimer = new JProgressBar();
  JButton jButtonPlay = new JButton();
  JButton jButtonPause = new JButton();
  /**
   * Amount the progress bar advances per timer tick towards 100; the tick period is the sample
   * interval times 10 ms times this value, so a collection happens about once per sample interval,
   * exactly when the value divides 100. A value of 0 makes run perform a single refresh only.
   */
  private int periodicRefreshStepping = 1;
  /**
   * True while collection is scheduled or the monitor waits for notifications or remote updates;
   * the button states and processPDU depend on it.
   */
  private boolean periodicRefreshEnabled = false;
  Border border2;
  JToolBar jToolBarRefresh = new JToolBar();
  JButton jButtonDelete = new JButton();
  private DropTarget dropTarget;
  private DropTarget dropTargetCellArea;
  /**
   * Known targets offered by the target cell editor and passed to alarm dialogs and script
   * contexts.
   */
  private Hashtable targets;
  private UserConfigFile config;
  JButton jButtonDeleteRow = new JButton();
  JToggleButton jToggleButtonExport = new JToggleButton();
  /**
   * Set only through the export toggle or setExportEnabled; saveLog exports and autosaves only
   * while it is true.
   */
  private boolean exportEnabled = false;
  JButton jButtonMoveUp = new JButton();
  JButton jButtonMoveDown = new JButton();
  /**
   * Tracks the requests of one collection round; its isFinished result tells onResponseEvent when
   * the last response of the round has been handled.
   */
  MultiRequestObserver observer;
  private String title;
  JButton jButtonZoom = new JButton();
  JButton jButtonZoomIn = new JButton();
  JButton jButtonZoomOut = new JButton();
  JButton jButtonProps = new JButton();
  JButton jButtonPrint = new JButton();
  private transient Vector componentLinkListeners;
  private SnmpLogger logger;
  private MonitorProperties properties;
    StandardFrame zoomFrame = null; // separate frame holding this panel while it is zoomed in

  public static ImageIcon imageZoom16;
  public static ImageIcon imageZoomIn16;
  public static ImageIcon imageZoomOut16;
  public static ImageIcon imageSaveAs16;
  public static ImageIcon imageNew16;
  public static ImageIcon imagePause16;
  public static ImageIcon imagePlay16;
  public static ImageIcon imageExport16;
  public static ImageIcon imageProperties16;
  public static ImageIcon imageDelete16;
  public static ImageIcon imageHelp16;
  public static ImageIcon imageSendMail16;
  public static ImageIcon imageDeleteRow16;
  public static ImageIcon imageUndo16;
  public static ImageIcon imageRedo16;
  public static ImageIcon imageRefresh16;
  public static ImageIcon imageUp16;
  public static ImageIcon imageDown16;
  public static ImageIcon imageCopy16;
  public static ImageIcon imagePrint16;

  /**
   * Chart arrays served through the chart data interfaces: ySeries[s][i] is the value of displayed
   * series s at point i, and xSeries[i] is that point's time in seconds.
   */
  private double[][] ySeries;
  private double[] xSeries;
  private String[] seriesLabels;
  /**
   * Maps a displayed chart series to its data source column; rebuilt by initChartModel from the
   * Display flags.
   */
  private int[] displayMapping;
  /**
   * In delta mode, the last raw value per column from which the next difference is taken; a null
   * entry means no base yet. appendResultRow creates it on the first round instead of adding a
   * data row.
   */
  private Vector lastRow = null;
  /**
   * Times of the previous and the current collection round, rotated by appendResultRow and used to
   * turn deltas into rates.
   */
  private Date lastTime = null;
  private Date currentTime = null;
  private static final String NAVI_CONFIG = "Configuration";
  private static final String NAVI_TABLE = "Table View";
  private static final String NAVI_CHART = "Chart View";
  private static final int NAVI_CONFIG_INDEX = 0;
  private static final int NAVI_TABLE_INDEX = 1;
  private static final int NAVI_CHART_INDEX = 2;
  /**
   * Both parsers are reused; their public fields (model, row, column, interval, target) are set
   * before each parse, so a formula sees the context of whichever caller set them last.
   */
  private FormulaParser indexParser = new FormulaParser();
  private FormulaParser evaluateParser = new FormulaParser();
  private TemplateParser templateParser = new TemplateParser();
  private SimpleDateFormat df = new SimpleDateFormat(DATE_FORMATS[0]);
  private static final Logger log = Logger.getLogger("Monitor");
  private static final Logger alarmLog = Logger.getLogger("Monitor.Alarm");
  /**
   * The alarm logger for raising events. This is the logger to use it you want
   * to change the log level or to turn off alarm logging
   */
  private static final Logger raisedLog = Logger.getLogger("Monitor.Alarm.Raised");
  /**
   * Besides cleared alarms, this logger also receives the warnings issued when scripts are not
   * allowed.
   */
  private static final Logger clearedLog = Logger.getLogger("Monitor.Alarm.Cleared");
  private static final Logger scriptLog = Logger.getLogger("Monitor.Alarm.Script");
  GridLayout gridLayout1 = new GridLayout();
  private transient Vector MIBObjectListeners;
  private transient Vector actionListeners;
  private JPanel jPanelNavigator = new JPanel();
  private JScrollPane jScrollPaneNavigator = new JScrollPane();
  private JSplitPane jSplitPaneNavigator = new JSplitPane();
  private JTree navigator = new JTree();
  private JPanel view = new JPanel();
  private CardLayout cardLayout1 = new CardLayout();
  /**
   * Configuration table whose data source is model; it is created in the constructor as an
   * ExtendedTable with custom tooltips and popup rules.
   */
  private PopupTable table;
  private JCTable values = new JCTable();
  private MonitorChartPanel chartPanel;
  private DefaultTreeModel navigatorModel;
  protected MonitorProperty props;
  /**
   * The user object strings of these nodes equal the card names given in jbInit and are compared
   * literally in getViewType and valueChanged.
   */
  private DefaultMutableTreeNode root = new DefaultMutableTreeNode(NAVI_CONFIG);
  private DefaultMutableTreeNode tableView = new DefaultMutableTreeNode(NAVI_TABLE);
  private DefaultMutableTreeNode chartView = new DefaultMutableTreeNode(NAVI_CHART);
  private Border border3;
  /**
   * Cached index suffix OID per model row, filled by getIndexSuffix; an entry is cleared when its
   * series returns no value, and the whole cache is replaced each round unless index caching is
   * on.
   */
  private Vector indexCache = new Vector<>();
  /**
   * Max repetitions passed with TargetInformation when index and formula expressions query agents.
   */
  private int maxrep;
  private TrapProxy trapProxy;
  private DefaultRepositoryManager repMan;
  /**
   * One queue thread shared by all panels; the first constructor call starts it and every panel
   * adds its events to it.
   */
  private static UpdateQueue updateQueue = null;
  private transient Chart3dDataSupport chart3dDataSupport = new Chart3dDataSupport();
  private transient ChartDataSupport chartDataSupport = new ChartDataSupport();
  /**
   * Observers that receive each new row through fireRemoteUpdate and a null event through
   * fireRemoteDisconnect.
   */
  private Vector remoteListener = new Vector<>(2);
  /**
   * Server this panel mirrors; being non-null makes the panel remote, which replaces local
   * requests in refresh with polling and disables several buttons.
   */
  private MonitorServer remote;
  private MonitorObserverImpl observerImpl = null;
  /**
   * Whether updates arrive through a registered callback; connect clears it when registration
   * fails, after which refresh and PeriodicRefresh poll with getRowsAfter.
   */
  private boolean remoteConnected;
  /**
   * Lock held by both encoding saveChart variants so that two encodings do not switch viewModel
   * under each other.
   */
  protected Object chartEncodingSync = new Object();
  /**
   * Count of processed queue items; saveLog autosaves when it is a multiple of the autosave
   * interval plus one.
   */
  private transient int updateCount = 0;
  private transient Monitor2DB dbMonitor;
  /**
   * Set after the properties dialog is confirmed and cleared after a successful save; it is one of
   * the conditions of isChanged.
   */
  private boolean propertiesChanged;

  static {
    // Velocity is initialised once per class load, before any instance can run an alarm script;
    // the toolbar icons are loaded through the current thread's context class loader.
    Script.initVelocity();

    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    imageZoom16 = new ImageIcon(cl.getResource(
        "toolbarButtonGraphics/general/Zoom16.gif"));
    imageZoomIn16 = new ImageIcon(cl.getResource(
        "toolbarButtonGraphics/general/ZoomIn16.gif"));
    imageZoomOut16 = new ImageIcon(cl.getResource(
        "toolbarButtonGraphics/general/ZoomOut16.gif"));
    imageSaveAs16 = new ImageIcon(cl.getResource(
        "toolbarButtonGraphics/general/SaveAs16.gif"));
    imageNew16 = new ImageIcon(cl.getResource(
        "toolbarButtonGraphics/general/New16.gif"));
    imagePause16 = new ImageIcon(cl.getResource(
        "toolbarButtonGraphics/media/Pause16.gif"));
    imagePlay16 = new ImageIcon(cl.getResource(
        "toolbarButtonGraphics/media/Play16.gif"));
    imageExport16 = new ImageIcon(cl.getResource(
        "toolbarButtonGraphics/general/Export16.gif"));
    imageProperties16 = new ImageIcon(cl.getResource(
        "toolbarButtonGraphics/general/Properties16.gif"));
    imageDelete16 = new ImageIcon(cl.getResource(
        "toolbarButtonGraphics/general/Delete16.gif"));
    imageHelp16 = new ImageIcon(cl.getResource(
        "toolbarButtonGraphics/general/Help16.gif"));
    imageSendMail16 = new ImageIcon(cl.getResource(
        "toolbarButtonGraphics/general/SendMail16.gif"));
    imageDeleteRow16 = new ImageIcon(cl.getResource(
        "toolbarButtonGraphics/table/RowDelete16.gif"));
    imageUndo16 = new ImageIcon(cl.getResource(
        "toolbarButtonGraphics/general/Undo16.gif"));
    imageRedo16 = new ImageIcon(cl.getResource(
        "toolbarButtonGraphics/general/Redo16.gif"));
    imageRefresh16 = new ImageIcon(cl.getResource(
        "toolbarButtonGraphics/general/Refresh16.gif"));
    imageUp16 = new ImageIcon(cl.getResource(
        "toolbarButtonGraphics/navigation/Up16.gif"));
    imageDown16 = new ImageIcon(cl.getResource(
        "toolbarButtonGraphics/navigation/Down16.gif"));
    imageCopy16 = new ImageIcon(cl.getResource(
        "toolbarButtonGraphics/general/Copy16.gif"));
    imagePrint16 = new ImageIcon(cl.getResource(
        "toolbarButtonGraphics/general/Print16.gif"));
  }

  /**
   * Builds only the Swing layout; no session, repository, chart panel or table wiring is set up by
   * this constructor.
   */
  public MonitorConfigPanel() {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Wires the panel: props is bound to the 2D or 3D chart, the configuration and data tables are
   * configured, the layout is built, listeners and drag and drop are attached, and the shared
   * update thread is started if needed. targets must be non-null because setStyle iterates it, and
   * config must be non-null for maxrep.
   */
  public MonitorConfigPanel(JFrame frame, Snmp session, MIBRepository rep,
                            DefaultRepositoryManager repMan,
                            Hashtable targets, UserConfigFile config,
                            boolean useChart3d) {
    super();
    this.chartPanel = new MonitorChartPanel(useChart3d);
    this.properties = new MonitorProperties(useChart3d);
    this.properties.setRepository(rep);
    if (useChart3d) {
      this.props = new MonitorProperty(chartPanel.getChart3d(), valuesModel);
    }
    else {
      this.props = new MonitorProperty(chartPanel.getChart(), valuesModel);
    }
    this.myFrame = frame;
    this.session = session;
    this.observer = new MultiRequestObserver(session);
    this.rep = rep;
    this.repMan = repMan;
    logger = new SnmpLogger(rep);
    this.config = config;
    this.targets = targets;
    // Falls back to 20 when the key is absent from the user configuration.
    maxrep =
        config.getInteger("mibexplorer.MaxRepetitions", 20);
    initModel();
    this.table = new ExtendedTable() {
      @Override
      public String getToolTipText(MouseEvent event) {
        // The tooltip shows the cell value as text, a hint on the alarm column, and nothing for
        // empty cells or positions outside the cells.
        JCCellPosition pos;
        if ((pos = XYToCell(event.getX(), event.getY())).column >= 0
            && pos.row >= 0) {
          int modelRow = getModelRow(pos.row, pos.column);
          int modelCol = getModelColumn(pos.row, pos.column);

          Object value;
          if ((value = model.getTableDataItem(modelRow, modelCol)) == null) {
            return null;
          }
          else if (modelCol == COL_ALARM) {
            return "Open context menu (right mouse button) to configure alarming and style";
          }
          else {
            return value.toString();
          }
        }
        return null;
      }

      @Override
      public boolean isPopupAllowed(int x, int y) {
        int row;
        if ((row = TableUtils.getFirstSelectedRow(table)) >= 0) {
          AlarmConfig config = (AlarmConfig)model.getTableDataItem(row, COL_ALARM);
          TablePopupMenu menu = super.getPopupMenu();
          if (config == null) {
            // Components 5, 6 and 7 are Enable, Disable and Delete Alarm, counted in the order the
            // constructor adds items, separators included. No alarm disables all three, an active
            // alarm allows only disable and delete, and an inactive one only enable and delete.
            menu.getComponent(5).setEnabled(false);
            menu.getComponent(6).setEnabled(false);
            menu.getComponent(7).setEnabled(false);
          }
          else if (config.isActivated()) {
            menu.getComponent(5).setEnabled(false);
            menu.getComponent(6).setEnabled(true);
            menu.getComponent(7).setEnabled(true);
          }
          else {
            menu.getComponent(5).setEnabled(true);
            menu.getComponent(6).setEnabled(false);
            menu.getComponent(7).setEnabled(true);
          }
          return true;
        }
        return false;
      }
    };
    ToolTipManager.sharedInstance().registerComponent(table);
    // Row 0 is the placeholder added by initModel, not a series, so it is never shown.
    table.setRowHidden(0, true);
    table.setColumnHidden(COL_STYLE, true);
    table.setColumnLabelDisplay(true);
    table.setRowLabelDisplay(true);
    table.setResizeEven(false);
    table.setDataSource(model);
    table.setVisibleRows(20);
    table.setPopupMenuEnabled(false);
    table.setAllowCellResize(2);
    table.setCharWidth(JCTable.LABEL, 2);
    table.setVertSBTrackColumn( -1);
    table.setAutoScroll(1);
    table.setCharHeight(JCTable.LABEL, 1);
    // The order of these additions fixes the component indexes that isPopupAllowed enables and
    // disables.
    TablePopupMenu menu = table.getPopupMenu();
    menu.addItem(CONFIG_STYLE, this);
    menu.add(new JSeparator());
    menu.addItem(CONFIG_SET_TARGET, this);
    menu.add(new JSeparator());
    menu.addItem(CONFIG_ALARM, this);
    menu.addItem(CONFIG_ACTIVATE_ALARM, this);
    menu.addItem(CONFIG_DEACTIVATE_ALARM, this);
    menu.addItem(CONFIG_DELETE_ALARM, this);

    table.setPopupMenuEnabled(true);

    values.setColumnLabelDisplay(true);
    values.setRowLabelDisplay(true);
    values.setResizeEven(false);
    values.setDataSource(valuesModel);
    values.setPopupMenuEnabled(false);
    values.setVertSBTrackColumn( -1);
    values.setAutoScroll(1);
    // Data table cells cannot be edited; collected values change only through the data sources.
    values.getDefaultCellStyle().setEditable(false);
    values.setSelectionPolicy(JCTable.SELECT_RANGE);
    values.setVertSBTrack(1);
    // The primary source starts empty; its columns are created by resetValues once a configuration
    // is accepted.
    valuesModel.setNumRows(0);
    values.addCellDisplayListener(new DataTableCellDisplayListener());

    // setStyle reads targets, so it runs only after the field has been assigned above.
    setStyle();

    initView();
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    table.addCellDisplayListener(this);
    table.addSelectListener(this);
    values.addSelectListener(this);
    table.addEditCellListener(this);
    table.addResizeCellMotionListener(
        new JTableColumnResizeEmulator(2));
    table.setSelectionPolicy(JCTable.SELECT_RANGE);
    updateButtons();
    initDnD();
    // Builds the chart arrays and binds this panel as data source of the chart's first data view.
    showChart();
    navigator.setSelectionRow(NAVI_CONFIG_INDEX);
    navigator.addTreeSelectionListener(this);

    // Only the first panel creates the queue; later panels add to the thread that is already
    // running.
    if (updateQueue == null) { // start an updater thread
      updateQueue = new UpdateQueue();
      updateQueue.start();
    }
  }

  /**
   * Rebuilds the navigator tree: Configuration at the root with Table View and Chart View below
   * it, each getting one child per consolidation named after it. Those level-2 names are later
   * looked up with props.getConsolidation in valueChanged.
   */
  private void initView() {
    navigatorModel = new DefaultTreeModel(root, false);
    root.removeAllChildren();
    tableView.removeAllChildren();
    chartView.removeAllChildren();
    navigatorModel.insertNodeInto(tableView, root, root.getChildCount());
    navigatorModel.insertNodeInto(chartView, root, root.getChildCount());
    Vector config = props.getConsolidationConfig();
    if (config != null) {
      for (int i=0; i < config.size(); i++) {
        ConsolidationFunction cf = (ConsolidationFunction) config.elementAt(i);
        DefaultMutableTreeNode tn = new DefaultMutableTreeNode(cf.getName());
        navigatorModel.insertNodeInto(tn, tableView, tableView.getChildCount());
        tn = new DefaultMutableTreeNode(cf.getName());
        navigatorModel.insertNodeInto(tn, chartView, chartView.getChildCount());
      }
    }
    navigator.setModel(navigatorModel);
  }

  public Monitor2DB getDBMonitor() {
    return dbMonitor;
  }

  /**
   * Moves the round-robin listener registration from the old database monitor to the new one
   * across the primary source and every consolidation, so added and removed points reach only the
   * current database. Passing null detaches without attaching anything.
   */
  public void setDBMonitor(Monitor2DB db) {
    if (dbMonitor != null) {
      Vector v = props.getConsolidationConfig();
      for (Iterator it = v.iterator(); it.hasNext(); ) {
        RoundRobinDataSource ds = (RoundRobinDataSource)it.next();
        ds.removeRoundRobinListener(dbMonitor);
      }
      valuesModel.removeRoundRobinListener(dbMonitor);
    }
    this.dbMonitor = db;
    if (db != null) {
      Vector v = props.getConsolidationConfig();
      for (Iterator it = v.iterator(); it.hasNext(); ) {
        RoundRobinDataSource ds = (RoundRobinDataSource)it.next();
        ds.addRoundRobinListener(db);
      }
      valuesModel.addRoundRobinListener(dbMonitor);
    }
  }

  @Override
  public void setTargets(Map<String, GenTarget> h) {
    // The copy goes into a Hashtable, which throws on null keys or values in the given map.
    this.targets = new Hashtable<>(h);
  }

  @Override
  public void setTarget(GenTarget gt) {
    this.target = gt;
  }

  /**
   * Drop support is installed only when a frame exists; a panel built without one accepts no
   * drops.
   */
  private void initDnD() {
    if (myFrame != null) {
      dropTarget = new DropTarget(table, DnDConstants.ACTION_COPY_OR_MOVE, this);
    }
  }

  /**
   * Registers the cell area as a second drop target, once; the cell areas are created first so
   * that findByType can return one. setData and each added row call this again, and the null check
   * keeps a single target.
   */
  private void initCellDnD() {
    if (myFrame != null) {
      table.getCellAreaHandler().createRequiredCellAreas();
      if (dropTargetCellArea == null)
        dropTargetCellArea = new DropTarget(table.getCellAreaHandler().findByType(CellAreaHandler.CELL_AREA),
                                            DnDConstants.ACTION_COPY_OR_MOVE,
                                            this);
    }
  }

  /**
   * Clears the undo history and the data-changed flag, which makes isChanged false unless
   * properties were changed or a database is absent and new data arrives.
   */
  @Override
  public void resetChangeManager() {
    changeManager.reset();
    updateButtons();
    valuesModel.setDataChanged(false);
  }

  /**
   * Resets the model to the TITLES columns and adds the hidden placeholder row 0 with label 0 and
   * no data, so the first series lands in row 1.
   */
  private void initModel() {
    model.setNumRows(0);
    model.setNumColumns(TITLES.length);
    for (int i=0; i<TITLES.length; i++) {
      model.setColumnLabel(i, TITLES[i]);
    }
    model.addRow(Integer.MAX_VALUE, new Integer(0), null);
  }

  protected void setCellStyle(int row, int col, JCCellStyle style) {
    table.setCellStyle(row, col, style);
  }

  /**
   * Builds per-column cell styles: a read-only style, the editable writeStyle, and copies of it
   * carrying the sorted target chooser and two formula editors; the loop assigns them by column
   * and applies WIDTHS.
   */
  protected void setStyle() {
    JCCellStyle readonly = new JCCellStyle(table.getDefaultCellStyle());
    readonly.setEditable(false);
    writeStyle = new JCCellStyle(table.getDefaultCellStyle());
    writeStyle.setEditable(true);
    writeStyle.setBackground(Color.blue);
    writeStyle.setForeground(Color.white);
    // Copies the targets into an array for sorting; Arrays.sort needs GenTarget to be Comparable
    // and throws ClassCastException otherwise.
    GenTarget[] genTargets = new GenTarget[targets.size()];
    int i=0;
    for (Enumeration e=targets.elements(); e.hasMoreElements(); i++) {
      genTargets[i] = (GenTarget)e.nextElement();
    }
    Arrays.sort(genTargets);
    JCCellStyle target = new JCCellStyle(writeStyle);
    target.setCellEditor(new GenTargetCellEditor(genTargets));
    JCCellStyle formula = new JCCellStyle(writeStyle);
    formula.setCellEditor(new FormulaCellEditor(rep, values,
      new FormulaParser()));
    JCCellStyle min = new JCCellStyle(writeStyle);
    FormulaParser minParser = new FormulaParser();
    min.setCellEditor(new FormulaCellEditor(rep, values,
                                            minParser, FormulaParser.MODE_OID_EXPRESSION));
    // -997 addresses all rows of a column
    for (int col=0; col<table.getNumColumns(); col++) {
      // Column 1 edits the target with a sorted chooser. Column 2 edits a formula. Column 3 edits
      // a formula with the parser in MODE_OID_EXPRESSION. Columns 6 and 7 are read-only.
      // Every other column uses the plain editable style.
      switch (col) {
        case COL_TARGET: {
          table.setCellStyle(JCTable.ALLCELLS, col, target);
          break;
        }
        case COL_OID: {
          table.setCellStyle(JCTable.ALLCELLS, col, formula);
          break;
        }
        case COL_INDEX: {
          table.setCellStyle(JCTable.ALLCELLS, col, min);
          break;
        }
        case COL_STYLE: {
          table.setCellStyle(JCTable.ALLCELLS, col, readonly);
          break;
        }
        case COL_ALARM: {
          table.setCellStyle(JCTable.ALLCELLS, col, readonly);
          break;
        }

        default:
          table.setCellStyle(JCTable.ALLCELLS, col, writeStyle);
          break;
      }
      table.setCharWidth(col, WIDTHS[col]);
    }
  }

  /**
   * Creates the borders, wires each toolbar button to its handler, and lays out the two toolbars
   * above a navigator on the west and the card view in the center.
   */
  protected void jbInit() throws Exception  {
    border2 = BorderFactory.createEmptyBorder(2,2,2,2);
    border3 = BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(103, 101, 98),new Color(148, 145, 140));
    jButtonRefresh.setToolTipText("Collects one data point for all series");
    jButtonRefresh.setIcon(imageRefresh16);
    jButtonRefresh.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonRefresh_actionPerformed(e);
      }
    });
    jButtonNewRow.setToolTipText("Adds a row (series) to the monitor configuration table");
    jButtonNewRow.setIcon(imageNew16);
    jButtonNewRow.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonNewRow_actionPerformed(e);
      }
    });
    jButtonCopyRow.setToolTipText("Duplicate the selected row (series)");
    jButtonCopyRow.setIcon(imageCopy16);
    jButtonCopyRow.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonCopyRow_actionPerformed(e);
      }
    });
    border1 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));
    this.setLayout(borderLayout1);
    jPanelNorth.setLayout(gridLayout1);
    jPanelCenter.setLayout(borderLayout4);
    jButtonUndo.setToolTipText("Undo last change made to the monitor configuration");
    jButtonUndo.setIcon(imageUndo16);
    jButtonUndo.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonUndo_actionPerformed(e);
      }
    });
    jButtonRedo.setIcon(imageRedo16);
    jButtonRedo.setToolTipText("Redo last change");
    jButtonRedo.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonRedo_actionPerformed(e);
      }
    });

    jButtonPause.setToolTipText("Suspends periodic data collection");
    jButtonPause.setIcon(imagePause16);
    jButtonPause.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonPause_actionPerformed(e);
      }
    });
    jButtonSaveAs.setToolTipText("Save shown configuration, table, or chart to a file");
    jButtonSaveAs.setIcon(imageSaveAs16);
    jButtonSaveAs.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonSaveAs_actionPerformed(e);
      }
    });
    jButtonPlay.setToolTipText("Starts periodic data collection");
    jButtonPlay.setIcon(imagePlay16);
    jButtonPlay.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonPlay_actionPerformed(e);
      }
    });
    jProgressBarTimer.setPreferredSize(new Dimension(50, 16));
    jProgressBarTimer.setToolTipText("Time to next data collection in %");
    jButtonDelete.setIcon(imageDelete16);
    jButtonDelete.setToolTipText("Deletes all data from primary and consolidation sources");
    jButtonDelete.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonDelete_actionPerformed(e);
      }
    });
    jButtonDeleteRow.setIcon(imageDeleteRow16);
    jButtonDeleteRow.setEnabled(false);
    jButtonDeleteRow.setToolTipText("Removes the selected rows");
    jButtonDeleteRow.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonDeleteRow_actionPerformed(e);
      }
    });

    jToggleButtonExport.setIcon(imageExport16);
    jToggleButtonExport.setToolTipText("Exports data tables and/or charts (periodically refreshed)");
    jToggleButtonExport.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        jToggleButtonExport_itemStateChanged(e);
      }
    });

    jButtonMoveUp.setIcon(imageUp16);
    jButtonMoveUp.setEnabled(false);
    jButtonMoveUp.setToolTipText("Moves selected rows up by one");
    jButtonMoveUp.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonMoveUp_actionPerformed(e);
      }
    });

    jButtonMoveDown.setIcon(imageDown16);
    jButtonMoveDown.setEnabled(false);
    jButtonMoveDown.setToolTipText("Moves selected rows down by one");
    jButtonMoveDown.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonMoveDown_actionPerformed(e);
      }
    });

    jButtonZoom.setIcon(imageZoom16);
    jButtonZoom.setToolTipText("Reset chart view to 1:1 zoom. To zoom into an area press the <Shift> key and mark the area to zoom in with the mouse");
    jButtonZoom.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonZoom_actionPerformed(e);
      }
    });
    jButtonZoomIn.setIcon(imageZoomIn16);
    jButtonZoomIn.setToolTipText("Detach Monitor from Monitors tab and show it in its own frame");
    jButtonZoomIn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonZoomIn_actionPerformed(e);
      }
    });
    jButtonZoomOut.setIcon(imageZoomOut16);
    jButtonZoomOut.setToolTipText("Attach Monitor frame to Monitors tab");
    jButtonZoomOut.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonZoomOut_actionPerformed(e);
      }
    });
    jButtonZoomOut.setEnabled(false);
    jButtonProps.setIcon(imageProperties16);
    jButtonProps.setToolTipText("Configures monitor chart and data collection properties");
    jButtonProps.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonProps_actionPerformed(e);
      }
    });
    jButtonPrint.setIcon(imagePrint16);
    jButtonPrint.setToolTipText("Prints the displayed configuration table, data table, or chart");
    jButtonPrint.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonPrint_actionPerformed(e);
      }
    });

    view.setLayout(cardLayout1);
    jPanelCenter.setBorder(border3);
    add(jPanelNorth,  BorderLayout.NORTH);
    jPanelNorth.add(jToolBar1, null);
    jPanelNorth.add(jToolBarRefresh, null);
    jToolBar1.add(jButtonNewRow, null);
    jToolBar1.add(jButtonCopyRow, null);
    jToolBar1.add(jButtonDeleteRow, null);
    jToolBar1.add(jButtonMoveUp, null);
    jToolBar1.add(jButtonMoveDown, null);
    jToolBar1.addSeparator();
    jToolBar1.add(jButtonDelete, null);
    jToolBar1.addSeparator();
    jToolBar1.add(jButtonRefresh, null);
    jToolBar1.add(jButtonRedo, null);
    jToolBar1.add(jButtonUndo, null);

    jToolBar1.addSeparator();
    jToolBar1.add(jButtonZoom, null);
    jToolBar1.add(jButtonZoomIn, null);
    jToolBar1.add(jButtonZoomOut, null);
    jToolBar1.add(jButtonRefresh, null);
    jToolBar1.addSeparator();
    jToolBar1.add(jButtonSaveAs, null);
    jToolBar1.add(jButtonPrint, null);
    jToolBar1.add(jButtonProps, null);
    jToolBar1.addSeparator();
    ToolBarUtils.setMinimumButtonSize(jToolBar1);
    jToolBarRefresh.addSeparator();
    jToolBarRefresh.add(jButtonPlay, null);
    jToolBarRefresh.add(jButtonPause, null);
    jToolBarRefresh.addSeparator();
    jToolBarRefresh.add(jProgressBarTimer, null);
    jToolBarRefresh.addSeparator();
    jToolBarRefresh.add(jToggleButtonExport, null);
    jToolBarRefresh.addSeparator();

    ToolBarUtils.setMinimumButtonSize(jToolBarRefresh);
    jSplitPaneNavigator.setLeftComponent(jPanelNavigator);
    jSplitPaneNavigator.setRightComponent(view);
    jPanelNavigator.add(jScrollPaneNavigator, null);
    jPanelCenter.add(jPanelNavigator, BorderLayout.WEST);
    add(jPanelCenter, BorderLayout.CENTER);
    jPanelCenter.add(view, BorderLayout.CENTER);
    jScrollPaneNavigator.getViewport().add(navigator, null);
    // Card names equal the navigator node strings; valueChanged and saveCharts show cards by these
    // literals, so they must stay in step.
    view.add(table, "Configuration");
    view.add(values, "Table View");
    view.add(chartPanel, "Chart View");
  }

    /**
     * Deletes all collected data only when the user confirms with OK; Cancel or closing the dialog
     * returns without any change.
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

    /**
     * A panel counts as remote as soon as a server has been set, whether or not the callback
     * connection is active.
     */
    public boolean isRemote() {
        if (remote != null) {
            return true;
        }
        return false;
    }

    /**
     * Writes the status only for a local monitor with a database; it returns false only when the
     * database update throws, and true when nothing had to be written.
     */
    private boolean updateDBStatus(String newStatus) {
        if ((dbMonitor != null) && (remote == null)) {
            try {
                dbMonitor.updateMonitorStatus(props.getId(), newStatus);
                return true;
            }
            catch (Exception e) {
                log.error("Could not update DB monitor status to '" +newStatus +"': "+e.getMessage(), e);
                return false;
            }
        }
        return true;
    }

    /**
     * Stops every collection mode: writes status S to the database, tells action listeners
     * 'Stopped', drops the remote callback, detaches from the trap proxy, cancels the timer and
     * resets the progress bar. It does not wait for outstanding requests of a round in progress.
     */
    @Override
    public void stopTimer() {
        updateDBStatus("S");
        fireActionPerformed(
            new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Stopped"));
        if (isRemote() && isRemoteConnected()) {
            try {
                disconnect(remote);
                log.info("Disconnected from remote server: "+getTitle());
            }
            catch (Exception e) {
                log.error(e.getMessage());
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
     * Stores one variable binding in cell (row, col) of the primary source. Numeric SMI types
     * become numbers, absolute or as deltas; other types become text when the series is not
     * charted; exception values and null variables become 'n/a'.
     */
    private void setValueAt(int row, int col, VariableBinding vb) {
        if (!vb.isException() &&
            (vb.getVariable() != null)) {
            // process numbers
            Number number = null;
            // Only these five syntaxes yield a number; any other leaves number null and is handled
            // as text below. Counter64 goes through its string form into a BigInteger because its
            // unsigned range exceeds a long.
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
                if (isDelta()) {
                    // No data rows yet (the first delta round) or no base for this column: the raw
                    // value becomes the base and the cell stays empty.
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
                                // A negative delta is taken as a counter wrap and the type's range
                                // is added; for example Counter32 going from 4294967290 to 5 gives
                                // −4294967285 + 4294967296 = 11. Other syntaxes keep the negative
                                // value.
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
                            // A non-zero factor turns the delta into a rate: with 60 s between
                            // rounds and factor 1, a delta of 600 becomes 600 / (60 × 1) = 10. The
                            // elapsed time is in whole seconds because of the long division.
                            if (props.getDeltaRateFactor() != 0.0) {
                                delta /= (((currentTime.getTime() -
                                        lastTime.getTime()) / 1000) *
                                      props.getDeltaRateFactor());
                            }
                            valuesModel.setCell(row, col, new Double(delta));
                        }
                        // The raw value, not the difference, becomes the base for the next round.
                        lastRow.setElementAt(number, col);
                    }
                }
                else {
                    valuesModel.setCell(row, col, number);
                }
            }
            else {
                // Non-numeric value: when the series is not displayed it is stored as text,
                // formatted through the MIB object's effective syntax and display hint when the
                // repository knows the OID. A displayed series cannot chart text, so it gets
                // 'wrong type' and the data table is selected to show the row.
                if (!((Boolean) model.getTableDataItem(col + 1, COL_DISPLAY)).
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
            // Exception value or null variable: the cell shows 'n/a', the cached index of this
            // series (model row col + 1) is cleared so the next round recomputes it, and the delta
            // base is reset so no difference spans the gap.
            valuesModel.setCell(row, col, "n/a");
            if (indexCache.size() > col + 1) {
                log.warn("Value at series " + (col + 1) + " with OID " +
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
        // PeriodicRefresh.doit holds this same lock from refresh until its wait, so a response
        // processed here cannot reach notifyAll before the timer thread is waiting.
        synchronized (valuesModel) {
            try {
                PDU request = e.getRequest();
                // The request is cancelled again and handed to the observer before isFinished is
                // read further down.
                this.session.cancel(e.getRequest(), this);
                this.observer.setCurrentRequest(e.getRequest(), this, null);
                // Responses always fill the newest data row, the one appendResultRow added for
                // this round.
                int row = valuesModel.getNumRows() - 1;

                // A false result from the logger leads to failure handling: an error status marks
                // the column named by the error index, and a missing response marks every
                // requested column 'timeout'. A true result stores the returned bindings.
                if (!this.logger.logResponse(e, observer)) {

                    if ((e.getResponse() != null) &&
                        (e.getResponse().getType() != PDU.REPORT) &&
                        (e.getResponse().getErrorStatus() != PDU.noError)) {
                      PDU response = e.getResponse();
                      int errorIndex = response.getErrorIndex();
                      // The error index is 1-based over the response bindings and the user object
                      // vector maps binding k − 1 to its column; error index 2 with user object
                      // [0, 3] marks column 3.
                      if ((errorIndex > 0) && (errorIndex <= response.size())) {
                        try {
                          int col = ( (Integer) ( (Vector) e.getUserObject()).
                                     get(errorIndex - 1)).intValue();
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
                    // Binding i of the response belongs to the column held at position i of the
                    // user object vector built in buildPDUs.
                    VariableBinding[] vbarray = e.getResponse().toArray();

                    for (int i = 0; i < vbarray.length; i++) {
                        setValueAt(row,
                                   ( (Integer) ( (Vector) e.getUserObject()).
                                    get(i)).intValue(),
                                   vbarray[i]);
                    }
                }

                // Runs for every processed response, so with several targets the row event and the
                // alarm checks happen once per target response.
                evaluateExpressions(row);

                // Chart points and legend are updated only once the observer reports the whole
                // round finished.
                if (observer.isFinished()) {
                    // append point to time series
                    appendPoints(viewModel, false, false);
                    setLegend();
                }
            }
            catch (Exception ex) {
            	log.error("Error while processing agent response: "+ex.getMessage());
            	if (ex instanceof NullPointerException) {
            		ex.printStackTrace();
            	}
            }
            // Round end: re-enables buttons, runs exports and autosave, and wakes the timer thread
            // waiting in PeriodicRefresh.doit.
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
        // Runs on the SNMP response thread; after cancelling, the event is only queued, so all
        // processing happens on the UpdateQueue thread in arrival order.
        session.cancel(e.getRequest(), this);
        updateQueue.add(e, this);
    }

    public void selectTableView() {
        navigator.setSelectionRow(NAVI_TABLE_INDEX);
    }

    /**
     * Writes the primary chart and the chart of every consolidation whose isChanged is true to the
     * export directory as title + extension and title_name + extension, switching viewModel for
     * each and restoring the previous one at the end.
     */
    private void saveCharts() {

        ExportProperty ec = props.getExportConfig();

        try {
            // export primary data base
            RoundRobinDataSource previous = viewModel;
            this.viewModel = valuesModel;
            showChart();
            // A chart that was never laid out in a frame has width 0, so the chart card is shown
            // first and the navigator selection applied again.
            if (myFrame != null && chartPanel.getSize().getWidth() == 0) {
                cardLayout1.show(view, "Chart View");
                if (navigator.getSelectionPath() != null) {
                    navigator.setSelectionPath(navigator.getSelectionPath());
                }
                else {
                    navigator.setSelectionRow(NAVI_CONFIG_INDEX);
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
            log.error("Could not export chart image(s): "+e.getMessage());
        }
    }

    /**
     * Returns clones of the primary source at index 0 followed by one per consolidation, taken
     * under the values lock so no round is half-written into them; two consolidations give an
     * array of length 3.
     */
    @Override
    public RoundRobinDataSource[] getValues() {
        synchronized (valuesModel) {
            int conFigs = 0;

            if (props.getConsolidationConfig() != null) {
                conFigs = props.getConsolidationConfig().size();
            }
            RoundRobinDataSource[] dbs = new RoundRobinDataSource[conFigs + 1];
            dbs[0] = valuesModel.createDataClone();
            for (int i = 0; i < conFigs; i++) {
                dbs[i + 1] =
                    ( (RoundRobinDataSource) props.getConsolidationConfig().get(
                        i)).createDataClone();
            }
            return dbs;
        }
    }

    /**
     * Writes the primary source and every changed consolidation to the export directory in the
     * configured data format; exceptions are logged rather than thrown.
     */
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
            log.error("Could not export data: "+e.getMessage());
        }
    }


    /**
     * Runs at the end of each round while export is enabled: optional autosave of the
     * configuration through the save listeners, then chart and data export as configured.
     */
    private void saveLog() {
        if (isExportEnabled()) {
            ExportProperty ec = props.getExportConfig();

            // Autosave only without a database and on every (interval + 1)-th processed queue
            // item; an interval of 4 saves when updateCount reaches 5, 10, 15 and so on.
            if (ec.isAutoSave() && (dbMonitor == null) && (updateCount % (ec.getAutoSaveInterval()+1) == 0)) {
                ComponentLinkEvent ctt =
                    new ComponentLinkEvent(this, this, getTitle());

                ctt.setLogger(log);
                ctt.userObject = this.configFile;
                // set history
                FileHistory fh = new FileHistory();
                // The configuration file and the configured number of backup files are passed to
                // FileHistory before the save event is fired.
                fh.addFile2History(this.configFile, ec.getNumBackupFiles());

                fireSaveComponent(ctt);
            }
            if (props.getExportConfig().isEnabledChartExport()) {
                // With a frame the export is queued on the event dispatch thread, where the chart
                // components it switches and encodes live; without a frame it runs on the calling
                // thread.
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
     * Completes a data row: formula rows (String OID cells) are evaluated against the primary
     * source, other columns are copied, then the row is announced through fireAddDataPoint and the
     * alarms are checked for it.
     */
    private void evaluateExpressions(int currentRow) {
        // The first delta round only primes lastRow and has no data row, so there is nothing to
        // evaluate yet.
        if ((valuesModel.getNumRows() == 0) && isDelta()) {
            return;
        }
        Vector row = new Vector(model.getNumRows());
        for (int i = 1; i < model.getNumRows(); i++) {

            Object o;
            if ((o = model.getTableDataItem(i, COL_OID)) instanceof String) {
                try {
                    GenTarget target;
                    if ((target = (GenTarget) model.
                        getTableDataItem(i, COL_TARGET)) == null) {
                        target = this.target;
                    }
                    TargetInformation info =
                        new TargetInformation(this.session, target,
                                              null,
                                              maxrep);
                    // The first character of the formula text is skipped before parsing.
                    StringReader in = new StringReader( ( (String) o).
                        substring(1));

                    // The shared parser is pointed at the primary source, the current row and
                    // column i − 1, the sample interval and the row's target, so the formula is
                    // evaluated in the context of this cell.
                    evaluateParser.tableModel = valuesModel;
                    evaluateParser.currentRow = currentRow;
                    evaluateParser.currentCol = i - 1;
                    evaluateParser.interval = props.getSampleInterval();
                    evaluateParser.targetInformation = info;
                    Expression expr = evaluateParser.parseStream(in, FormulaParser.MODE_ARITHMETIC_EXPRESSION);
                    MathScalar ms = (MathScalar) expr.evaluate();
                    // A null result or any exception stores the string 'undefined', which
                    // appendPoints later charts as a hole.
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
                // Non-formula columns add whatever is already stored, including text markers such
                // as 'timeout' or 'n/a'.
                row.add(valuesModel.getTableDataItem(currentRow, i - 1));
            }
        }
        // The event carries the row label, the round's time, and the completed row; round-robin
        // listeners on valuesModel, such as the database monitor set in setDBMonitor, receive it.
        RoundRobinEvent e =
            new RoundRobinEvent(valuesModel,
                                valuesModel.getTableRowLabel(currentRow), row);
        valuesModel.fireAddDataPoint(e);
        checkAlarms(currentRow);
    }


    /**
     * Target of series i, read from model row i + 1, or the default target when that cell is
     * empty.
     */
    private GenTarget getSourceTarget(int i) {
        GenTarget sourceTarget;
        if ( ( (sourceTarget = (GenTarget) model.getTableDataItem(i + 1, COL_TARGET)))
            ==
            null) {
            sourceTarget = this.target;
        }
        return sourceTarget;
    }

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
                    gt.setVersion(SnmpConstants.version2c);
                    gt.setCommunity(new OctetString(getTitle()));
                    // alarms are sent to the first trap destination only
                    return gt;
                }
            }
        }

        return null;
    }

    /**
     * Returns 'undefined' for a blank formula and a message with the error text when evaluation
     * throws.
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

  /**
   * Evaluates the raise formula for series col at data row row. An alarm not yet raised whose
   * formula yields true runs the raise script; a raised alarm with a non-blank raise formula runs
   * the clear script when its clear formula yields true.
   */
  private void checkAlarm(int col, int row, AlarmConfig ac, String name,
                          GenTarget t) {
    // A null row target falls back to the default target for the log text and scripts.
    if (t == null) {
      t = target;
    }

    try {
      Expression conditionalExpression = AlarmConfigPanel.
        getConditionalExpression(ac.getRaiseFormula(), valuesModel, col, row);

      Result result = conditionalExpression.evaluate();
      String s = result.toString();

      raisedLog.debug("Alarm raising condition evaluates to: "+s);
      if (raisedLog.isDebugEnabled()) {
        String vs = getValueString(ac.getValueFormula(), row, col);
        raisedLog.debug("Value evaluates to: "+vs);
      }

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
      alarmLog.error("Encountered operand mismatch while "+
               "evaluating alarm condition for series " + col +
               ", probably caused by undefined data");
    } catch (Exception ex) {
      alarmLog.error("Error while checking "+
               "for alarm condition for series " +
               col + ": " + ex.getMessage());
    }
  }

  /**
   * Logs the raise at the alarm's severity, marks the alarm raised only when both a clear script
   * and a clear formula exist, and starts the raise script in a new thread. Without both, the
   * alarm stays unraised and is raised again at each sample whose condition holds.
   */
  private void runRaiseScript(int col, int row, AlarmConfig ac, String name,
                              GenTarget t) {
    if (!isScriptingAllowed()) {
      clearedLog.warn("Script execution is not allowed for monitors! "+
               "Raise script for "+name+" on target "+
               t.toString()+" will not be run.");
      return;
    }
    String vs = getValueString(ac.getValueFormula(), row, col);
    raisedLog.log(Level.toLevel(new LogLevel(ac.getLogSeverity()).toString()),
            "Alarm raised by '" + getTitle() + "' for '" + name +
            "' on target '" + t.toString() + "': " + vs);
    if (ac.getClearScript() != null && ac.getClearScript().trim().length() > 0 &&
        ac.getClearFormula().trim().length() > 0) {
      ac.setRaised(true);
    }
    if (ac.getRaiseScript() != null && ac.getRaiseScript().trim().length() > 0) {
      String raiseScript;
      // An embedded script is used as stored; otherwise ScriptContext resolves the stored
      // reference to script text, and a null result skips execution.
      if (ac.isEmbeddedRaiseScript()) {
        raiseScript = ac.getRaiseScript();
      } else {
        raiseScript = ScriptContext.getScriptText(ac.getRaiseScript());
      }
      if (raiseScript != null) {
        // The script's target comes from the alarm's own target or the trap destination, not from
        // the row target passed in.
        t = getAlarmTarget(ac.getTarget());
        AlarmContext context = new AlarmContext(getTitle(), t,
            getSourceTarget(col), valuesModel,
            vs, new LogLevel(ac.getLogSeverity()), true,
            !ac.isRaised(), col);
        // Each script runs on a new thread, so the queue thread continues while it executes.
        Thread scriptThread = new Thread(new ScriptThread(raiseScript, t,
            context));
        scriptThread.start();
      }
    }
  }

  /**
   * Logs the clear, starts the clear script in a new thread when one exists, and in every case
   * where scripting is allowed returns the alarm to the unraised state.
   */
  private void runClearScript(int col, int row, AlarmConfig ac, String name,
                              GenTarget t) {
    if (!isScriptingAllowed()) {
      clearedLog.warn("Script execution is not allowed for monitors! "+
               "Clearing script for "+name+" on target "+
               t.toString()+" will not be run.");
      return;
    }
    String vs = getValueString(ac.getValueFormula(), row, col);
    clearedLog.log(Level.toLevel(new LogLevel(ac.getLogSeverity()).toString()),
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
                                                new LogLevel(ac.getLogSeverity()),
                                                false, false, col);
        Thread scriptThread = new Thread(new ScriptThread(clearScript, t,
            context));
        scriptThread.start();
      }
    }
    ac.setRaised(false);
  }

  /**
   * Checks whether scripts for alarms are allowed to be run or not.
   * @return boolean
   */
  protected boolean isScriptingAllowed() {
    // An override returning false stops both script runners before they log or execute anything.
    return true;
  }

  /**
   * Checks the activated alarm of each configuration row against data row row, passing series
   * index i − 1, the row's name and the row's own target.
   */
  public void checkAlarms(int row) {
    for (int i = 1; i < model.getNumRows(); i++) {
      AlarmConfig ac;
      ac = (AlarmConfig) model.getTableDataItem(i, COL_ALARM);
      if (ac != null) {
        if (ac.isActivated()) {
          checkAlarm(i - 1, row, ac, (String) model.getTableDataItem(i, COL_NAME),
                     (GenTarget) model.getTableDataItem(i, COL_TARGET));
        }
      }
    }
  }

  /**
   * A data coverage of 1 selects delta mode, in which differences between rounds are stored
   * instead of raw values.
   */
  private boolean isDelta() {
    if (props.getDataCoverage() == 1) {
      return true;
    }
    return false;
  }

  /**
   * Starts a round: rotates the time stamps and appends an empty row labelled with the current
   * time, one null per series. In delta mode without a base yet, the empty vector becomes lastRow
   * and no data row is added.
   */
  private void appendResultRow() {
    Vector v = new Vector(model.getNumRows() + 1);
    for (int i = 1; i < model.getNumRows(); i++) {
      v.addElement(null);
    }
    lastTime = currentTime;
    currentTime = new Date();
    if (isDelta() && lastRow == null) {
      lastRow = v;
      return;
    }
    valuesModel.addRow(
        Integer.MAX_VALUE,
        currentTime, v);
  }

  /**
   * Resolves the index suffix of model row row: an ObjectID cell is used as it is, a cached OID is
   * reused, otherwise the cell text minus its first character is evaluated as an OID expression
   * against the row's target. Parse errors give null.
   */
  private OID getIndexSuffix(int row, Target t, GenTarget gt, Object val) {
    if (val instanceof ObjectID) {
      return new OID(val.toString());
    }
    if ((indexCache.size() > row) && (indexCache.get(row) != null)) {
      return (OID)indexCache.get(row);
    }
    try {
      StringReader sr = new StringReader(val.toString().substring(1));
      indexParser.rep = rep;
      indexParser.targetInformation = new TargetInformation(session, gt, t,
          maxrep);
      Expression e = indexParser.parseStream(sr, FormulaParser.MODE_OID_EXPRESSION);
      String result = e.evaluate().toString();
      // An empty result means no suffix and returns null without caching, so it is evaluated again
      // next time; otherwise the cache is padded with nulls up to row (size 1 and row 3 add slots
      // 1 to 3) before storing.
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
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * Rebuilds the chart arrays from viewModel and binds this panel as data source of data view 0,
   * creating the view when missing, then reapplies the row styles.
   */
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
      // Double.MAX_VALUE is the value appendPoints writes for missing or non-numeric data, so
      // those points are drawn as holes.
      chartPanel.getChart().getDataView(0).setHoleValue(Double.MAX_VALUE);
    }
    initLineStyles();
  }

  /**
   * Groups the OID rows into one request per target. Each hash value holds the SNMP Target, the
   * PDU, the Vector of data column indexes in binding order, and the GenTarget; rows with an empty
   * or text target share the default entry, and formula rows and rows without an OID are left out.
   */
  private Enumeration buildPDUs() {
    Hashtable hash = new Hashtable(model.getNumRows() + 10);
    Object[] ptd;
    // initialize with default target and PDU
    ptd = new Object[] {(target != null ? target.getTarget() : null),
          (target != null ? target.makePDU() : null),
          new Vector(), target};
    // The default target must be set here: Hashtable throws on a null key.
    hash.put(target, ptd);
    for (int i = 1; i < model.getNumRows(); i++) {
      Target t = (Target) ptd[0];
      GenTarget gt = target;
      VariableBinding vb = new VariableBinding();
      if ((model.getTableDataItem(i, COL_OID) != null) &&
          !(model.getTableDataItem(i, COL_OID) instanceof String)) {
        OID oid = new OID(((ObjectID)model.getTableDataItem(i, COL_OID)).toString());
        if ((model.getTableDataItem(i, COL_TARGET) != null) &&
            !(model.getTableDataItem(i, COL_TARGET) instanceof String)) {
          gt = (GenTarget) model.getTableDataItem(i, COL_TARGET);
          Object[] targetPtd = (Object[]) hash.get(gt);
          if (targetPtd != null) {
            t = (Target) targetPtd[0];
            PDU pdu = (PDU) targetPtd[1];
            pdu.add(vb);
            Vector v = (Vector) targetPtd[2];
            v.addElement(new Integer(i - 1));
          } else {
            gt = (GenTarget)model.getTableDataItem(i, COL_TARGET);
            Object[] newPtd = new Object[4];
            // A target seen for the first time gets its own entry; getTarget receives the sample
            // interval in milliseconds, so 60 s gives 60000.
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
            // For a USM user profile, the user is added to the session's USM when no user with
            // that security name is known yet.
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
        // The row's index suffix, when one resolves, is appended to the object OID before the OID
        // is set on the binding.
        OID indexSuffixOID = getIndexSuffix(i, t, gt,
                                            model.getTableDataItem(i, COL_INDEX));
        if (indexSuffixOID != null) {
          oid.append(indexSuffixOID);
        }
        vb.setOid(oid);
      }
    }
    PDU pdu = (PDU) ptd[1];
    // The default entry is dropped when no row used it, so no empty request is sent.
    if (pdu.size() == 0 && this.target != null) {
      hash.remove(this.target);
    }
    return hash.elements();
  }

  /**
   * Empties a data source and gives it one column per series, labelled with the row names, and
   * clears the delta state; a model with rows 0 to 3 yields columns 0 to 2 named after rows 1 to
   * 3.
   */
  private void initValuesModel(RoundRobinDataSource m) {
    m.setNumRows(0);
    lastRow = null;
    lastTime = null;
    currentTime = null;
    int j = 0;
    m.setNumColumns(model.getNumRows() - 1);
    for (int i = 1; i < model.getNumRows(); i++) {
      m.setColumnLabel(j, model.getTableDataItem(i, COL_NAME));
      j++;
    }
  }

  /**
   * Discards all collected data: new index cache, fresh columns in the primary source and every
   * consolidation, column widths and chart rebuilt. With a database the series are reset there,
   * primary as sequence 0 and consolidations from 1, and series not in this list are deleted.
   */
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
      values.setPixelWidth(i, JCTable.VARIABLE_ESTIMATE);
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
        dbMonitor.deleteUnusedDataSeries(props.getId(), dss);
      }
      catch (SQLException ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Runs one collection round for a local monitor with the default data source; it does nothing
   * while a remote callback is connected or when the monitor reads notifications. A remote monitor
   * without callback polls the server for newer rows instead.
   */
  public void refresh() {
    if ( !(isRemote() && isRemoteConnected()) &&
        props.getDataSource() == MonitorProperty.DATA_SOURCE_DEFAULT) {
      if (isRemote() && !isRemoteConnected()) {
        try {
          // The epoch fetches every row when nothing is stored yet; otherwise only rows after the
          // newest local label are requested.
          Date firstDate = new Date(0);
          if (valuesModel.getNumRows() > 0) {
            firstDate = (Date)valuesModel.getTableRowLabel(valuesModel.getNumRows() - 1);
          }
          Vector rows = remote.getRowsAfter(firstDate);
          for (int i = 0; i < rows.size(); i++) {
            RoundRobinEvent event = (RoundRobinEvent) rows.get(i);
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
          // A failed poll stops the monitor; a client also reports on the progress bar that the
          // server stopped.
          log.error("Update from remote server failed: "+ex2.getMessage());
          if (!isServer()) {
            remoteMonitorStopped();
          }
          stopTimer();
        }
        return;
      }

      // Commits an open cell edit so the request uses the current table contents.
      table.commitEdit(true);
      // Without index caching every round recomputes the index expressions.
      if (!props.isCacheIndexes()) {
        indexCache = new Vector();
      }

      // Buttons stay disabled until the round ends in onResponseEvent or in the queued Integer
      // item.
      enableButtons(false);
      appendResultRow();
      Enumeration e = buildPDUs();

      // With no SNMP rows the round is still completed through the queue, which evaluates
      // formulas, appends points and wakes the timer thread.
      if (!e.hasMoreElements()) {
        // nothing to query
        updateQueue.add(new Integer(valuesModel.getNumRows() - 1), this);
        return;
      }
      try {
        while (e.hasMoreElements()) {
          // One GET per target; mPtd[2] travels as user object so responses can be mapped back to
          // columns.
          Object mPtd[] = (Object[])e.nextElement();
          observer.request(PDU.GET, (PDU)mPtd[1], (GenTarget)mPtd[3],
                           (Target)mPtd[0], mPtd[2], this, null);
        }
      }
      catch (IOException ex1) {
        log.error("IO exception while sending request: "+
                ex1.getMessage());
        // No response comes for a request that could not be sent. When none is pending, the queue
        // re-enables the buttons and wakes the timer thread, as with nothing to query.
        if (observer.isFinished()) {
          updateQueue.add(new Integer(valuesModel.getNumRows() - 1), this);
        }
      }
    }
  }

  /**
   * Returns the view row unchanged; model and view coordinates coincide in this table.
   */
  private int getModelRow(int row, int col) {
    return row;
  }

  private int getModelColumn(int row, int col) {
    return col;
  }

  // JCCellDisplayListener implementation
  @Override
  public void cellDisplay(JCCellDisplayEvent e) {
    // Formats configuration cells for display only: row labels as letters, OIDs as object names
    // and alarms as their state; column labels are left alone.
    int row = getModelRow(e.getRow(), e.getColumn());
    int col = getModelColumn(e.getRow(), e.getColumn());
    if (row == JCTable.LABEL) {
      return;
    }
    // Empty cells keep their display, except in the alarm column, which shows 'no alarm'.
    if (col != COL_ALARM && e.getDisplayData() == null) {
      return;
    }
    switch (col) {
      case JCTable.LABEL: {
        // Row label n shows as the letter n − 1 places after 'A', so label 1 is A and label 3 is
        // C.
        e.setDisplayData(new Character((char) (((Number)e.getDisplayData()).
                                                intValue() - 1 + 65)).toString());
        break;
      }
      case COL_OID: {
        // An ObjectID shows as its repository name, else its path suffix, else unchanged; formula
        // strings are shown as typed.
        if (e.getCellData() instanceof ObjectID) {
          ObjectID oid = (ObjectID) e.getCellData();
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
      case COL_ALARM: {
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

  /**
   * Snapshot of a cell's position, value and style for CellEdit, which uses the row and column to
   * undo and redo.
   */
  private JCTableCellInfo getCellInfo(int modelRow, int modelCol) {
    JCTableCellInfo info = new JCTableCellInfo();
    info.initialize(table, model.getTableDataItem(modelRow, modelCol),
                    modelRow, modelCol, table.getCellStyle(modelRow, modelCol));
    return info;
  }

  // JCEditCellListener implementation
  @Override
  public void beforeEditCell(JCEditCellEvent e) {
    // Records the old value before the editor changes it; starting an edit stops a running
    // monitor.
    int modelRow = getModelRow(e.getRow(), e.getColumn());
    int modelColumn = getModelColumn(e.getRow(), e.getColumn());
    currentEdit = new CellEdit(getCellInfo(modelRow, modelColumn),
                               model.getTableDataItem(modelRow, modelColumn),
                               null);
    if (isPeriodicRefreshEnabled()) {
      stopTimer();
    }
  }

  @Override
  public void editCell(JCEditCellEvent e) {
  }

  @Override
  public void afterEditCell(JCEditCellEvent e) {
    // Completes the pending edit with the stored value and records it for undo; text typed into a
    // target cell is discarded and the cell set to null, which means the default target.
    int row = getModelRow(e.getRow(), e.getColumn());
    int col = getModelColumn(e.getRow(), e.getColumn());

    Object value = model.getTableDataItem(row, col);
    // a target cell holding plain text is cleared
    if ( (col == COL_TARGET) && (value instanceof String)) {
      value = null;
      model.setTableDataItem(null, row, col);
    }

    currentEdit.setNewValue(value);
    changeManager.addEdit(currentEdit);
    updateButtons();
  }

  /**
   * Default row in TITLES order: empty name, default target, empty OID and index, displayed, empty
   * legend, a new 2D default chart style and no alarm.
   */
  private Vector createRow() {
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

  /**
   * Inserts a default row at the first selected row, or appends it when none is selected, after
   * committing any open edit; a failed commit beeps and aborts.
   */
  void jButtonNewRow_actionPerformed(ActionEvent e) {
    if (!table.commitEdit(true)) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }

    Vector row = createRow();

    int sel_row;
    if ((sel_row = TableUtils.getFirstSelectedRow(table)) < 0) {
      model.addRow(Integer.MAX_VALUE, new Integer(model.getNumRows()), row);
    } else {
      model.addRow(sel_row,
                    new Integer(model.getNumRows()), row);
    }
    if (sel_row < 0)
        sel_row = model.getNumRows()-1;
    // Rows from the insert point on get labels equal to their index, keeping the letters in
    // sequence.
    renumberRows(sel_row);
    navigator.setSelectionRow(NAVI_CONFIG_INDEX);
    // The add is only recorded for undo here; the data source columns follow when
    // acceptConfigChanges commits it.
    changeManager.addEdit(new RowAddEdit(sel_row, true, row));
    updateButtons();
    table.setRowSelection(sel_row, sel_row);
  }

  /**
   * Duplicates the first selected row at its position, taking every cell value of the original
   * except the style, which stays a new default.
   */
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
      if (i==COL_STYLE) {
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
    navigator.setSelectionRow(NAVI_CONFIG_INDEX);
    table.setRowSelection(sel_row, sel_row);
  }

  /**
   * Sets each row label from start_row to the end equal to its row index.
   */
  private void renumberRows(int start_row) {
    for (int i=start_row; i<model.getNumRows(); i++) {
      model.setRowLabel(i, new Integer(i));
    }
  }

  public void traverse(int row, int column, boolean oneDirection,
      boolean editNextCell) {
    table.traverse(row, column, oneDirection, editNextCell);
  }

  /**
   * Pending configuration changes must be accepted before a single round runs; cancelling the
   * dialog skips the round.
   */
  void jButtonRefresh_actionPerformed(ActionEvent e) {
    if (acceptConfigChanges()) {
        refresh();
    }
  }

  /**
   * Cancels an open editor first so its pending value is not written over the restored one.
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

  void jButtonUndo_actionPerformed(ActionEvent e) {
    undo();
    navigator.setSelectionRow(NAVI_CONFIG_INDEX);
  }

  void jButtonRedo_actionPerformed(ActionEvent e) {
    redo();
    navigator.setSelectionRow(NAVI_CONFIG_INDEX);
  }

  /**
   * Turns the main buttons and the navigator on or off together; refresh disables them for a
   * round, and the round's end enables them before updateButtons refines them.
   */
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

  /**
   * Sets buttons for the shown view: the table view allows deleting selected data rows only for a
   * local monitor, the chart view blocks row editing, and the configuration view enables row
   * actions by selection. Undo, redo and refresh are set last for every view.
   */
  public void updateButtons()
  {
    fireUpdateButtons(new ComponentLinkEvent(this, this, title));
    switch (getViewType()) {
        case NAVI_TABLE_INDEX:
          jButtonNewRow.setEnabled(false);
          int row;
          if ((row = TableUtils.getFirstSelectedRow(values)) >= 0) {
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
        case NAVI_CHART_INDEX:
          jButtonNewRow.setEnabled(false);
          jButtonMoveDown.setEnabled(false);
          jButtonMoveUp.setEnabled(false);
          jButtonCopyRow.setEnabled(false);
          break;
        default: {
        jButtonNewRow.setEnabled(true);
        int sel_row;
        // Row 0 is hidden, so a first selected row of 0 or less means no series is selected.
        if ((sel_row = TableUtils.getFirstSelectedRow(table)) <= 0) {
          jButtonDeleteRow.setEnabled(false);
          jButtonMoveDown.setEnabled(false);
          jButtonMoveUp.setEnabled(false);
          jButtonCopyRow.setEnabled(false);
        } else {
          jButtonDeleteRow.setEnabled(true);
          jButtonCopyRow.setEnabled(true);
          // Move up needs a series above the first selected one, row 1 being the top series; move
          // down needs a row below the last selected one.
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
    jButtonRefresh.setEnabled(!isRemote());
  }

  /**
   * Applies a committed row add or removal to the primary source and every consolidation: a column
   * at row − 1 is added with the row's name, or deleted. Adding model row 2 inserts data column 1.
   */
  private void commitChange(RowAddEdit edit) {
    if (edit.added) {
      valuesModel.addColumn(edit.row-1, edit.rowValues.firstElement());
      if (props.getConsolidationConfig()!=null) {
        Enumeration entries = props.getConsolidationConfig().elements();
        while (entries.hasMoreElements()) {
          RoundRobinDataSource dataSource =
            (RoundRobinDataSource) entries.nextElement();
          dataSource.addColumn(edit.row-1, edit.rowValues.firstElement());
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

  /**
   * Applies a committed row move to the columns of every data source, shifting them the same way
   * as the configuration rows so collected columns stay with their series.
   */
  private void commitChange(RowMove edit) {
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

  /**
   * Decides what happens to collected data when the configuration has undoable edits: preserve
   * replays row adds, removals and moves onto the data source columns, delete resets all data, and
   * cancel or closing the dialog returns false. Both commits clear the undo history.
   */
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
      if (choice == JOptionPane.CANCEL_OPTION || choice == JOptionPane.CLOSED_OPTION) {
        return false;
      } else
      if (choice == 0) {
      // commit changes
      Vector changes = changeManager.getChanges();
      // Only row adds, removals and moves alter the column layout, so cell edits are skipped.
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
      resetChangeManager();
    } else
    if (valuesModel.getNumRows()==0 && (!isDelta() || lastRow==null)) {
      // No data yet: the sources are rebuilt so their columns match the configuration. Data
      // present without undoable edits leaves everything as it is.
      resetValues();
      resetChangeManager();
    }
    return true;
  }

  /**
   * Marks the monitor running without a timer and registers with the trap proxy; rows are then
   * created from notifications in processPDU.
   */
  private void waitForTrap() {
    fireActionPerformed(new ActionEvent(this,
                                        ActionEvent.ACTION_PERFORMED,
                                        "Running"));
    jProgressBarTimer.setString("Listening for notifications...");
    long delay;
    if ( (delay = props.getSampleInterval()*10L*periodicRefreshStepping) > 0 ) {
      periodicRefreshEnabled = true;
      timer = null;
    }
    jProgressBarTimer.setStringPainted(true);
    updateTimerButtons();
    if (trapProxy != null)
        trapProxy.addTrapListener(this);
  }

  /**
   * Marks the monitor running without a timer while the server pushes rows through updateData,
   * whose null-timer check then calls run() on the first update.
   */
  private void waitForRemote() {
    fireActionPerformed(new ActionEvent(this,
                                        ActionEvent.ACTION_PERFORMED,
                                        "Running"));
    jProgressBarTimer.setString("Waiting for next remote update...");
    long delay;
    if ( (delay = props.getSampleInterval()*10L*periodicRefreshStepping) > 0 ) {
      periodicRefreshEnabled = true;
      timer = null;
    }
    jProgressBarTimer.setStringPainted(true);
    updateTimerButtons();
  }

  /**
   * Starts local or polling collection: stepping 0 performs one refresh only, otherwise a new
   * Timer runs PeriodicRefresh every sample interval × 10 × stepping ms, starting at a future
   * start time if one applies, or at once.
   */
  public void run() {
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
    // With round start times the configured start time is replaced by the next boundary from
    // computeRoundStartTime.
    if (props.isUseRoundStartTime()) {
      startTime = computeRoundStartTime(props.getSampleInterval());
    }
    // get timer
    timer = new Timer();
    // compute delays
    long delay;
    if ( (delay = props.getSampleInterval()*10L*periodicRefreshStepping) > 0 ) {
      periodicRefreshEnabled = true;
      // A future start time delays the first tick for local monitors; remote monitors always start
      // at once.
      if (!isRemote() &&
          startTime != null &&
          startTime.compareTo(new Date()) > 0) {
        String text = df.format(startTime);
        PeriodicRefresh refresh = new PeriodicRefresh(periodicRefreshStepping,
            new Long(props.getSampleInterval()), startTime);
        jProgressBarTimer.setString(text);
        if (props.isFixedRate()) {
          // Fixed rate keeps ticks on a grid measured from the start time, while schedule lets
          // delays accumulate after slow rounds.
          timer.scheduleAtFixedRate(refresh, startTime, delay);
        } else {
          timer.schedule(refresh, startTime, delay);
        }
      } else {
        // A polling remote monitor first loads the server's current configuration and data through
        // setData.
        if (isRemote() && !isRemoteConnected()) try {
          setData(remote.getMonitor());
        } catch (RemoteException ex) {
          log.error(ex.getMessage());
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

  /**
   * Picks the smallest level, in seconds, not below the interval, capped at one day, and returns
   * its first multiple counted from the epoch that lies more than five seconds ahead. An interval
   * of 90 s gives a search result of −2, index 1, level 300 s, so the next five-minute boundary
   * after now + 5 s.
   */
  static public Date computeRoundStartTime(int sampleInterval) {
      int[] levels = {60, 300, 600, 900, 1200, 2400, 7200, 14400, 60*60*24};
      // determine proper level
      int index = Arrays.binarySearch(levels, sampleInterval);
      // binarySearch returns −(insertion point) − 1 for a missing value, so abs − 1 is the
      // insertion point.
      if (index < 0) index = Math.abs(index)-1;
      // outside range of levels -> take maximum level
      if (index >= levels.length) {
        index = levels.length-1;
      }
      int delay = levels[index]*1000;
      long systemTime = System.currentTimeMillis();
      // next multiple of the level that lies at least five seconds ahead
      Date roundDate = new Date(((systemTime+(delay+5000))/delay)*delay);
      return roundDate;
  }

  /**
   * Starts the monitor after pending configuration changes are accepted: a remote monitor pushes
   * an edited configuration and then listens for callbacks or polls, a notification monitor waits
   * for traps, and a local monitor starts the timer.
   */
  public void runTimer() {
    // Read before acceptConfigChanges, which resets the change manager and would otherwise hide
    // the edits.
    boolean isDirty = changeManager.canUndo();
    if (!acceptConfigChanges()) {
        return;
    }
    updateDBStatus("R");
    if (isRemote()) try {
      if (isDirty) {
        remote.setMonitor((Vector)getData());
      }
      if (connect(remote)) {
        log.debug("Waiting for remote update");
        waitForRemote();
      } else {
        run();
      }
      return;
    } catch (Exception ex) {
      // Errors go to a dialog in a client and only to the log in a server; either way execution
      // continues to the local run() below.
      if (!isServer())
      JOptionPane.showMessageDialog(this,
                      "Error while saving monitor to remote server: "+ex.getMessage(),
                      "Remote Exception",
                      JOptionPane.ERROR_MESSAGE);
      else {
          log.error("Error while saving monitor to remote server: "+ex.getMessage(), ex);
      }
    } else
    if (props.getDataSource() != MonitorProperty.DATA_SOURCE_DEFAULT) {
      log.debug("Waiting for notification/trap");
      waitForTrap();
      return;
    }
    run();
  }

  /**
   * Row and collection buttons follow the running flag; row-specific buttons also need a selected
   * series row.
   */
  private void updateTimerButtons() {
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


  /**
   * Timer task that advances the progress bar by stepping per tick, collecting at the first tick
   * and whenever the bar would reach 100. Sample interval 60 s with stepping 5 gives a tick every
   * 3 s and 20 ticks, 60 s, between collections.
   */
  class PeriodicRefresh extends TimerTask
  {
      private int go = 0;
      private int stepping;
      private Long delay = null;
      private boolean started = true;
      private Date startTime = null;

      /**
       * Without a start time the first label shows now plus one sample interval.
       */
      public PeriodicRefresh(int stepping, Long delay) {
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
        // The first tick collects at once and sets go to −stepping, so the check below brings the
        // bar back to 0 in the same tick.
        if (started) {
          started = false;
          doit();
          go = -stepping;
        }
        // Collects when the next step would reach 100, then shows the time of the following
        // collection: now plus the interval, or on fixed rate the previous time plus the interval.
        if (!(go+stepping < 100)) {
          doit();
          go = 0;
          String text;
          if (!props.isFixedRate()) {
             text = df.format(new Date(System.currentTimeMillis()+
                                 delay.longValue()*1000));
          } else {
            startTime = new Date(startTime.getTime()+
                           delay.longValue()*1000);
            text = df.format(startTime);
          }
          jProgressBarTimer.setString(text);
        } else go += stepping;
        jProgressBarTimer.setValue(go);
      }

      /**
       * Runs one round and blocks the timer thread until it ends. A connected remote monitor
       * collects nothing here; a polling one fetches rows without waiting.
       */
      private void doit() {
        if (isRemote() && isRemoteConnected())
          return;
        if (isRemote() && !isRemoteConnected()) {
          refresh();
          return;
        }
        // refresh sends the requests while holding the values lock, and wait releases it so the
        // queue thread can process the responses; their notifyAll ends the wait. An interruption
        // or failure stops the monitor.
        synchronized (valuesModel) {
          try {
            refresh();
            valuesModel.wait();
          } catch (InterruptedException ex) {
            log.warn("Monitor has been interrupted - stopping it.");
            stopTimer();
          } catch (Exception ex) {
            log.error("An unexpected error occured while collecting monitor data: " + ex.getMessage());
            stopTimer();
          }
        }
      }

  }

  /**
   * Undoable change of one configuration cell; undo and redo write the stored value back and move
   * the cursor there, throwing when the model rejects the write.
   */
  class CellEdit extends AbstractUndoableEdit {

    public Object oldValue;
    public Object newValue;
    public Object oldValueValue;
    public JCTableCellInfo info;

    public CellEdit(JCTableCellInfo info, Object oldValue, Object newValue) {
      this.info = info;
      this.oldValue = oldValue;
      this.newValue = newValue;
    }

    public void undo() {
      super.undo();
      if (!model.setTableDataItem(oldValue, info.getRow(),
          info.getColumn())) {

        throw new CannotUndoException();
      }
      traverse(info.getRow(), info.getColumn(), false, true);
    }

    public void redo() {
      super.redo();
      if (!model.setTableDataItem(newValue,
          info.getRow(), info.getColumn())) {

        throw new CannotRedoException();
      }
      traverse(info.getRow(), info.getColumn(), false, true);
    }

    public void setNewValue(Object newValue) {
      this.newValue = newValue;
    }

  }

  /**
   * This edit represents the addition or removal of a row.
   */
  class RowAddEdit extends AbstractUndoableEdit {

    /**
     * Records a row added (added true) or removed (added false) at model row row together with its
     * cell values; undo and redo swap the two operations and renumber labels from that row.
     * Creating an add also installs the cell drop target.
     */
    private int row;
    private boolean added = true;
    private Vector rowValues;

    public RowAddEdit(int row, boolean added, Vector rowValues) {
      this.row = row;
      this.added = added;
      this.rowValues = rowValues;
      if (added) {
        initCellDnD();
      }
    }

    public void undo() {
      super.undo();
      if (added) {
        if (!model.deleteRows(row, 1)) {
          throw new CannotUndoException();
        }
        renumberRows(row);
      }
      else {
        if (!model.addRow(row, new Integer(row), rowValues)) {
          throw new CannotUndoException();
        }
        renumberRows(row);
      }
    }

    public void redo() {
      super.redo();
      if (added) {
        if (!model.addRow(row, new Integer(row), rowValues)) {
          throw new CannotRedoException();
        }
        renumberRows(row);
      }
      else {
        if (!model.deleteRows(row, 1)) {
          throw new CannotRedoException();
        }
        renumberRows(row);
      }
    }
  }

  /**
   * This edit represents the row move up/down operation.
   */
  class RowMove extends AbstractUndoableEdit {

    private int start_row;
    private int num_rows;
    private int direction;

    /**
     * Moves num_rows rows starting at start_row one step down (direction above 0) or up,
     * performing the move at construction and again on redo, and reselecting the moved rows each
     * time.
     */
    public RowMove(int start_row, int num_rows, int direction) {
      this.start_row = start_row;
      this.num_rows = num_rows;
      this.direction = direction;
      doit();
    }

    public void undo() {
      super.undo();
      if (direction > 0) {
        if (!model.moveRows(start_row + 1, num_rows, start_row)) {
          throw new CannotUndoException();
        }
        table.setSelection(start_row, 0, start_row + num_rows - 1, model.getNumColumns());
        renumberRows(start_row);
      }
      else {
        if (!model.moveRows(start_row - 1, num_rows, start_row + num_rows)) {
          throw new CannotUndoException();
        }
        table.setSelection(start_row, 0, start_row + num_rows - 1, model.getNumColumns());
        renumberRows(start_row - 1);
      }
    }

    private void doit() {
      if (direction > 0) {
        if (!model.moveRows(start_row, num_rows, start_row + 1 + num_rows)) {
          throw new CannotUndoException();
        }
        table.setSelection(start_row + 1, 0, start_row + num_rows, model.getNumColumns());
        renumberRows(start_row);
      }
      else {
        if (!model.moveRows(start_row, num_rows, start_row - 1)) {
          throw new CannotUndoException();
        }
        table.setSelection(start_row - 1, 0, start_row + num_rows - 2, model.getNumColumns());
        renumberRows(start_row - 1);
      }
    }

    public void redo() {
      super.redo();
      doit();
    }
  }

  void jButtonPause_actionPerformed(ActionEvent e) {
    stopTimer();
  }

  /**
   * Play restarts from a stopped state: stop first, then start with the current configuration.
   */
  void jButtonPlay_actionPerformed(ActionEvent e) {
    stopTimer();
    runTimer();
  }

  public void setPeriodicRefreshStepping(int newPeriodicRefreshStepping) {
    periodicRefreshStepping = newPeriodicRefreshStepping;
  }

  public int getPeriodicRefreshStepping() {
    return periodicRefreshStepping;
  }

  public boolean isPeriodicRefreshEnabled() {
    return periodicRefreshEnabled;
  }

  public boolean isRunning() {
    return isPeriodicRefreshEnabled();
  }

  /**
   * Accepts a MIB object or instance dragged from the tree: dropped on the OID or index cell of an
   * existing series it replaces that cell, elsewhere it appends a new series named after the
   * object and its readable index. numeric becomes the Display flag, so non-numeric objects are
   * not charted by default.
   */
  public void drop(DropTargetDropEvent dtde) {
    try {
      dtde.acceptDrop(dtde.getDropAction());
      Point location = dtde.getLocation();
      Transferable transferable = dtde.getTransferable();
      Object transferData =
          transferable.getTransferData(DraggableTreeNode.supported[0]);
      // Other payloads are refused with a message and reported as a failed drop.
      if ((transferData == null) ||
          (!(transferData instanceof MIBObject) &&
           !(transferData instanceof MIBInstance))) {
        observer.setMessage("Invalid drag source!");
        dtde.dropComplete(false);
        return;
      }
      table.cancelEdit(true);
      boolean numeric = true;
      MIBObject objectClass;
      ObjectID oid;
      if (transferData instanceof MIBInstance) {
        objectClass = ((MIBInstance) transferData).getObjectClass();
        oid = new ObjectID(((MIBInstance) transferData).getOid().toString());
      }
      else {
        objectClass = (MIBObject) transferData;
        oid = objectClass.getOid();
      }
      if (objectClass instanceof MIBObjectType) {
        MIBTextualConvention effectiveSyntax =
            rep.getEffectiveSyntax(((MIBObjectType) objectClass).getSyntax());
        numeric = SMI.isNumeric(effectiveSyntax.getSyntax().getSyntax());
      }
      // split the OID into object OID and instance index
      Pair splittedOID = rep.getSplittedObjectID(oid);
      ObjectID index;
      // For an instance OID the repository separates the object part from the index part; a plain
      // object gets an empty index.
      if (splittedOID.second != null) {
        oid = (ObjectID) splittedOID.first;
        index = (ObjectID) splittedOID.second;
      }
      else {
        index = new ObjectID();
      }
      // Drop coordinates are relative to the cell area, so its standard offsets are added before
      // XYToCell.
      CellArea area = table.getCellAreaHandler().findByType(CellAreaHandler.CELL_AREA);
      JCCellPosition position =
          table.XYToCell(location.x + area.getStandardOffsetX(),
                         location.y + area.getStandardOffsetY());
      // Row 0 is the hidden placeholder, so only rows 1 and above count as existing series.
      if ((position.row > 0) && (position.row < model.getNumRows()) &&
          ((position.column == COL_OID) || (position.column == COL_INDEX))) {
        // dropped onto the OID or index cell of an existing row
        Object oldValue =
            table.getDataView().getTableDataItem(position.row, position.column);
        Object newValue = (position.column == COL_OID) ? oid : index;
        CellEdit edit = new CellEdit(getCellInfo(position.row, position.column),
                                     oldValue, newValue);
        changeManager.addEdit(edit);
        table.getDataView().setTableDataItem(newValue,
                                             position.row, position.column);
      }
      else {
        Vector row = createRow();
        if ((index.size() > 0) && (objectClass instanceof MIBObjectType)) {
          String indexString = index.toString();
          MIBObjectType objectType = (MIBObjectType) objectClass;
          MIBObject parent;
          if (objectType.isColumnarObject() &&
              ((parent = rep.getParent(objectType)) instanceof MIBObjectType)) {
            MIBObjectType parentType = (MIBObjectType) parent;
            // An augmenting table takes its index structure from the object named by the first
            // entry of its index part.
            if (parentType.isTable() && parentType.getIndexPart().isAugment()) {
              parentType = (MIBObjectType)
                  rep.getObject(parentType.getIndexPart().getIndexPart()[0]);
            }
            IndexStruct[] indexStruct =
                parentType.getIndexPart().getIndexStruct(rep);
            if (indexStruct != null) {
              try {
                ObjectID[] indexObjectIDs =
                    rep.getIndexObjectIDs(index, indexStruct);
                ValueConverter[] indexValueConverter =
                    IndexConverter.getIndexValueConverter(rep, parentType);
                indexString = IndexConverter.getIndexString(indexValueConverter,
                    indexStruct, indexObjectIDs);
              }
              catch (NullPointerException ex) {
                // keep the raw index string
              }
            }
          }
          row.set(COL_NAME, objectClass.getName() + " " + indexString);
        }
        else {
          row.set(COL_NAME, objectClass.getName());
        }
        row.set(COL_OID, oid);
        row.set(COL_INDEX, index);
        row.set(COL_DISPLAY, new Boolean(numeric));
        // New series are appended at the end and recorded as an add for undo.
        model.addRow(Integer.MAX_VALUE, new Integer(model.getNumRows()), row);
        changeManager.addEdit(new RowAddEdit(model.getNumRows() - 1, true, row));
      }
      dtde.dropComplete(true);
      updateButtons();
    }
    catch (Exception ex) {
      Toolkit.getDefaultToolkit().beep();
      ex.printStackTrace();
      dtde.dropComplete(false);
    }
  }

  /**
   * Accepts a drag only for the tree node flavor with a copy or move action; everything else is
   * rejected.
   */
  public void dragEnter(DropTargetDragEvent dtde) {
    boolean supported =
        dtde.isDataFlavorSupported(DraggableTreeNode.supported[0]);
    int dropAction = dtde.getDropAction();
    // accept copy or move
    if (supported && ((dropAction & DnDConstants.ACTION_COPY_OR_MOVE) > 0)) {
      dtde.acceptDrag(dropAction);
      return;
    }
    dtde.rejectDrag();
  }

  public void dragOver(DropTargetDragEvent dtde) {
  }

  public void dropActionChanged(DropTargetDragEvent dtde) {
  }

  public void dragExit(DropTargetEvent dte) {
  }

  /**
   * Deletes the selected configuration rows range by range, first saving each row's index and
   * values so that one removal edit per row can restore it on undo; labels are renumbered from row
   * 1.
   */
  private void removeSelectedConfigRows() {
    Collection selectedCells = table.getSelectedCells();
    if (selectedCells == null) {
      return;
    }
    JCCellRange[] cells = new JCCellRange[selectedCells.size()];
    selectedCells.toArray(cells);
    for (int i = 0; i < cells.length; i++) {
      TableUtils.setRangeAfterCopy(cells[i]);
    }
    for (int i = 0; i < cells.length; i++) {
      // Ranges starting past the current last row are skipped.
      if (cells[i].start_row >= model.getNumRows()) {
        continue;
      }
      Vector affectedRows = new Vector();
      for (int row = cells[i].start_row; row <= cells[i].end_row; row++) {
        Vector r = new Vector();
        r.addElement(new Integer(row));
        for (int col = 0; col < model.getNumColumns(); col++) {
          r.addElement(model.getTableDataItem(row, col));
        }
        affectedRows.addElement(r);
      }
      model.deleteRows(cells[i].start_row, (cells[i].end_row - cells[i].start_row + 1));
      for (Enumeration en = affectedRows.elements(); en.hasMoreElements(); ) {
        Vector r = (Vector) en.nextElement();
        Integer row = (Integer) r.firstElement();
        r.removeElementAt(0);
        changeManager.addEdit(new RowAddEdit(row.intValue(), false, r));
      }
    }
    renumberRows(1);
    updateButtons();
    navigator.setSelectionRow(NAVI_CONFIG_INDEX);
  }

  /**
   * Deletes selected data rows from the shown source from the last index down so earlier indexes
   * stay valid; with a local database each row's time stamp is first announced for removal there.
   * The chart is rebuilt afterwards.
   */
  private void removeSelectedValueRows() {
    int[] sel = TableUtils.getSelectedRows(values);
    for (int i = sel.length - 1; i >= 0; i--) {
      Object timeStamp;
      if (dbMonitor != null && !isRemote() &&
        (timeStamp = viewModel.getTableRowLabel(sel[i])) != null) {
        // remove record from database too
        viewModel.fireRemoveDataPoint(
            new RoundRobinEvent(viewModel, timeStamp, new Vector()));
      }
      viewModel.deleteRows(sel[i], 1);
    }
    initChartModel();
  }

  /**
   * Acts on the shown view: confirmed deletion of data rows in the table view, nothing in the
   * chart view, and undoable removal of series in the configuration view.
   */
  void jButtonDeleteRow_actionPerformed(ActionEvent e) {
    switch (getViewType()) {
      case NAVI_TABLE_INDEX: {
        int res = JOptionPane.showConfirmDialog(this,
            new String[]{
                "Deleting rows from primary or consolidation tables",
                "cannot be undone! Do you want to delete the selected",
                "rows anyway?"},
            "Confirm Row Deletion", JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.WARNING_MESSAGE
        );
        if (res != JOptionPane.OK_OPTION) {
          return;
        }
        removeSelectedValueRows();
        return;
      }
      case NAVI_CHART_INDEX: {
        return;
      }
      default: {
        removeSelectedConfigRows();
      }
    }
  }


  public JCTable getTable() {
    return table;
  }

  public JCChart getChart() {
    return chartPanel.getChart();
  }

  public JCChart3d getChart3d() {
    return chartPanel.getChart3d();
  }

  public Image getServerSnapshot() {
    return chartPanel.getChart().serverSnapshot();
  }



  /**
   * Returns the data from this panel.
   *
   * @return a vector containing the table data model and the monitor properties
   */
  public Object getData() {
    // Returns the live model and properties objects, not copies, as the pair shape that setData
    // and setMonitor accept.
    Vector v = new Vector(2);
    v.add(model);
    v.add(props);
    return v;
  }

  /**
   * Sets the internal data according to the data given by the parameter
   *
   * @param data the vector representing the table data (Vector)
   */
  public void setData(Object data) {
    setData(data, false);
  }

  /**
   * Sets the internal data according to the data given by the parameter.
   *
   * @param data the vector representing the table data (Vector)
   * @param convert if true the chart type is switched between 2D and 3D
   */
  public void setData(Object data, boolean convert) {
    // Accepts either a bare configuration model or the pair from getData. The pair also replaces
    // the properties and the primary source, pads models with fewer columns than TITLES, rebuilds
    // the chart in 2D or 3D (toggled when convert is true) and activates the properties.
    if (data instanceof JCEditableVectorDataSource) {
      model = (JCEditableVectorDataSource) data;
    }
    else if (data != null) {
      model = (JCEditableVectorDataSource) ((Vector) data).get(0);
      props = (MonitorProperty) ((Vector) data).get(1);
      valuesModel = props.getData();
      // Missing trailing columns are added and filled with nulls; a 6-column model gains Style and
      // Alarm.
      if (model.getNumColumns() < TITLES.length) {
        for (int i = model.getNumColumns(); i < TITLES.length; i++) {
          Vector pre = new Vector(model.getNumRows() + 1);
          for (int j = 0; j < model.getNumRows(); j++) {
            pre.add(null);
          }
          model.addColumn(Integer.MAX_VALUE, TITLES[i], pre);
        }
      }
      if (convert) {
        props.setUseChart3d(!props.isUseChart3d());
      }
      if (props.isUseChart3d()) {
        chartPanel.init3D();
        props.setChart(chartPanel.getChart3d());
      }
      else {
        chartPanel.init2D();
        props.setChart(chartPanel.getChart());
      }
      properties = new MonitorProperties(props.isUseChart3d());
      properties.setRepository(rep);
      props.activate();
    }
    // The views are rebound in both cases, since model or valuesModel may have been replaced.
    table.setDataSource(model);
    viewModel = valuesModel;
    values.setDataSource(viewModel);

    initCellDnD();
    initView();
    showChart();

    // After a 3D to 2D conversion every displayed series gets a new 2D default style.
    if (convert && !isChart3d()) {
      defaultLineStyles();
    }

    // A client offers to start a monitor that has a start time; a server requires data and throws
    // when none is given.
    if (!isServer()) {
      checkStartTime(true);
    }
    else if (data == null) {
      throw new RuntimeException(
          "Unable to load monitoring data: no data provided");
    }
  }

  /**
   * A header is dynamic when its text contains '{'; a missing header or text counts as static.
   */
  public boolean isHeaderDynamic() {
    try {
      String header = props.getHeader().getText();
      if (header.indexOf('{') < 0) {
        return false;
      }
    }
    catch (NullPointerException ex) {
      if (log.isDebugEnabled()) {
        ex.printStackTrace();
      }
      return false;
    }
    return true;
  }

  public boolean isFooterDynamic() {
    try {
      String footer = props.getFooter().getText();
      if (footer.indexOf('{') < 0) {
        return false;
      }
    }
    catch (NullPointerException ex) {
      if (log.isDebugEnabled()) {
        ex.printStackTrace();
      }
      return false;
    }
    return true;
  }

  /**
   * Always false here; the server branches of this class apply only when an override returns true.
   */
  public boolean isServer() {
    return false;
  }

  public MonitorProperty getMonitorProperties() {
    return props;
  }

  public void setMonitorProperties(MonitorProperty mp) {
    this.props = mp;
    initView();
  }

  void jToggleButtonExport_itemStateChanged(ItemEvent e) {
    if (!isServer() && e.getStateChange() == ItemEvent.SELECTED) {
      // Enabling requires a valid export configuration; otherwise the user is told and the toggle
      // is switched back off.
      if (!props.getExportConfig().isValid()) {
        JOptionPane.showMessageDialog(this,
            new String[]{
            "Please specify a valid export directory in the Data/Export",
            "section of the properties dialog before enabling export of",
            "monitor data and charts respectively!"}, "Invalid Export Configuration",
            JOptionPane.ERROR_MESSAGE);
        setExportEnabled(false);
        return;
      }
      exportEnabled = true;
    }
  }

  /**
   * Turns export on when the configuration allows it and returns the resulting state.
   */
  public boolean enableExportIfPossible() {
    if (!isServer() && props.getExportConfig().isValid()) {
      setExportEnabled(true);
    }
    return exportEnabled;
  }

  public void setExportEnabled(boolean enabled) {
    exportEnabled = enabled;
    jToggleButtonExport.setSelected(enabled);
  }

  public boolean isExportEnabled() {
    return exportEnabled;
  }

  /**
   * CSV header line: quoted Time followed by each quoted column label, so columns a and b give
   * "Time","a","b" and a newline.
   */
  private static String headerToString(TableDataModel model) {
    StringBuffer headed = new StringBuffer();
    headed.append("\"Time\"");
    for (int cols = 0; cols < model.getNumColumns(); cols++) {
      headed.append(",\"");
      headed.append(model.getTableColumnLabel(cols));
      headed.append('"');
    }
    headed.append('\n');
    return headed.toString();
  }

    /**
     * Writes a data source as an XLS sheet named title_timestamp when the extension is exactly
     * '.XLS', otherwise as CSV. CSV with append adds rows without a header, and XLS appends only
     * when append is set and the file already exists.
     */
    private void saveTableToFile(RoundRobinDataSource t, String title, String extension, File f, boolean append)
            throws IOException {
        boolean addTitle = !f.exists();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HHmmss");
        String sheetTitle = title + "_" + sdf.format(new Date());
        if (extension.equals(".XLS")) {
            Table2XLS t2xls;
            t2xls = new Table2XLS();
            t2xls.setSheedTitle(sheetTitle);
            t2xls.setTable(values);
            t2xls.setModel(t);
            if ((addTitle == false) && (append)) {
                t2xls.appendXLSFile(f);
            } else {
                t2xls.writeXLSFile(f);
            }
        } else {
            BufferedOutputStream bOut;
            bOut = new BufferedOutputStream(new FileOutputStream(f.getPath(), append));
            try {
                MonitorConfigPanel.writeCSV(t, append, bOut);
                bOut.flush();
                bOut.close();
            } catch (IOException iox) {
                bOut.close();
                throw new IOException(iox.getMessage());
            }
        }
    }

    /**
     * Writes the data source as a single XLS sheet named after it plus the current time.
     */
    @Override
    public void writeXLS(RoundRobinDataSource t, OutputStream out)
            throws IOException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HHmmss");
        String sheetTitle = t.getName() + "_" + sdf.format(new Date());
        Table2XLS t2xls;
        t2xls = new Table2XLS();
        t2xls.setSheedTitle(sheetTitle);
        t2xls.setTable(values);
        t2xls.setModel(t);
        t2xls.writeXLS(out);
    }

    @Override
    public void writeCSV(RoundRobinDataSource t, OutputStream out)
            throws IOException {
        writeCSV(t, false, out);
    }

    /**
     * Each data row becomes one line: the quoted label formatted with the first DATE_FORMATS
     * pattern, then every cell's quoted text, so null cells appear as "null". Labels must be Date
     * objects.
     */
    public static void writeCSV(RoundRobinDataSource t, boolean append, OutputStream out)
            throws IOException {
        if (!append) {
            out.write(headerToString(t).getBytes());
        }
        for (int row = 0; row < t.getNumRows(); row++) {
            StringBuffer sb = new StringBuffer();
            sb.append('\"');
            SimpleDateFormat sdf = new SimpleDateFormat(MonitorConfigPanel.DATE_FORMATS[0]);
            sb.append(sdf.format((Date) t.getTableRowLabel(row)));
            sb.append('\"');
            for (int col = 0; col < t.getNumColumns(); col++) {
                sb.append(",\"");
                sb.append(t.getTableDataItem(row, col));
                sb.append('\"');
            }
            sb.append('\n');
            out.write(sb.toString().getBytes());
        }
    }

    /**
     * Moves each selected range up one row unless it starts at row 1, the top series; every move
     * happens immediately inside RowMove and is recorded for undo.
     */
    void jButtonMoveUp_actionPerformed(ActionEvent e) {
        Collection c;
        c = table.getSelectedCells();
        if (c == null) {
            return;
        }
        // convert collection to array
        JCCellRange[] ranges;
        ranges = new JCCellRange[c.size()];
        c.toArray(ranges);

        for (int i = 0; i < ranges.length; i++) {
            TableUtils.setRangeAfterCopy(ranges[i]);
        }
        for (int i = 0; i < ranges.length; i++) {
            if (ranges[i].start_row > 1) {
                changeManager.addEdit(new RowMove(ranges[i].start_row, ranges[i].end_row - ranges[i].start_row + 1, -1));
            }
        }
        updateButtons();
        this.navigator.setSelectionRow(NAVI_CONFIG_INDEX);
    }

    void jButtonMoveDown_actionPerformed(ActionEvent e) {
        Collection c;
        c = table.getSelectedCells();
        if (c == null) {
            return;
        }
        // convert collection to array
        JCCellRange[] ranges;
        ranges = new JCCellRange[c.size()];
        c.toArray(ranges);
        for (int i = 0; i < ranges.length; i++) {
            TableUtils.setRangeAfterCopy(ranges[i]);
        }

        for (int i = 0; i < ranges.length; i++) {
            // Ranges that already end at the last row stay where they are.
            if (ranges[i].end_row != model.getNumRows() - 1) {
                changeManager.addEdit(new RowMove(ranges[i].start_row, ranges[i].end_row - ranges[i].start_row + 1, 1));
            }
        }
        updateButtons();
        this.navigator.setSelectionRow(NAVI_CONFIG_INDEX);
    }

    /**
     * Selecting a row or column label of the configuration table moves the cursor to the first
     * cell of that row or column; every selection refreshes the buttons.
     */
    @Override
    public void afterSelect(JCSelectEvent e) {
        if (e.getSource().equals(this.table)) {
            if (e.getStartColumn() == JCTable.LABEL) {
                this.traverse(e.getStartRow(), 0, false, false);
            }
            if (e.getStartRow() == JCTable.LABEL) {
                this.traverse(0, e.getStartColumn(), false, false);
            }
        }
        this.updateButtons();
    }

    @Override
    public void beforeSelect(JCSelectEvent e) {
    }

    @Override
    public void select(JCSelectEvent e) {
    }

    @Override
    public void setMessage(String m) {
        observer.setMessage(m);
    }

    /**
     * Collected data counts as unsaved only without a database; undoable configuration edits and
     * confirmed property changes always count.
     */
    @Override
    public boolean isChanged() {
        if ((dbMonitor == null && valuesModel.isDataChanged()) || changeManager.canUndo() || propertiesChanged) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setTitle(String newTitle) {
        this.title = newTitle;
        this.jToolBarRefresh.setName("Monitor Refresh Tool Bar of " + title);
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Re-links the panel to its host before the separate frame is disposed; zoomFrame is cleared so a
     * later zoom-in creates a new frame.
     */
    void jButtonZoomOut_actionPerformed(ActionEvent e) {
        jButtonZoomIn.setEnabled(true);
        jButtonZoomOut.setEnabled(false);
        fireLinkComponent(new ComponentLinkEvent(this, this, title));
        updateButtons();
        zoomFrame.dispose();
        zoomFrame = null;
    }

    /**
     * Shows a print dialog for the chart, 2D or 3D, and prints when the user confirms with OK.
     */
    void jButtonPrint_actionPerformed(ActionEvent e) {
        ComponentFlow cf;
        cf = new ComponentFlow();
        if (isChart3d()) {
            cf.setComponent(chartPanel.getChart3d());
        } else {
            cf.setComponent(chartPanel.getChart());
        }
        PrintActionPanel pf;
        pf = new PrintActionPanel(myFrame, getTitle(), false, false);
        pf.setDocumentFlow(cf);
        int selection;
        selection = JOptionPane.showConfirmDialog(this, pf, "Print " + getTitle(), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE);
        if (selection == JOptionPane.OK_OPTION) {
            pf.getActionPanel().actionPerformed(new ActionEvent(this, 0, "Print"));
        }
    }

    /**
     * Edits the properties in a modal dialog. On OK export is paused while they are saved, the
     * navigator and chart are rebuilt, export is enabled again if it was on and is still valid,
     * and a configured start time restarts the monitor without asking.
     */
    void jButtonProps_actionPerformed(ActionEvent e) {
        properties.load(props);
        StandardDialog dlg = new StandardDialog(myFrame, "Monitor Properties", true, true);
        dlg.setCenterPanel(properties);
        dlg.setLocationRelativeTo(myFrame);
        dlg.setVisible(true);
        if (dlg.getResult() == StandardDialog.BUTTON_OK) {
            boolean exportWasEnabled = exportEnabled;
            setExportEnabled(false);
            properties.save(props);
            propertiesChanged = true;
            initView();
            showChart();
            if (exportWasEnabled) {
                enableExportIfPossible();
            }
            checkStartTime(false);
            updateButtons();
        }
    }

    /**
     * Searches by name and returns the first match, or null when no consolidation matches.
     */
    @Override
    public RoundRobinDataSource getConsolidation(String name) {
        if (props.getConsolidationConfig() != null) {
            Enumeration en = props.getConsolidationConfig().elements();
            while (en.hasMoreElements()) {
                RoundRobinDataSource t = (RoundRobinDataSource) en.nextElement();
                if (t.getName().equals(name)) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Encodes the chart at the given size for the named consolidation, or for the shown source
     * when the name is null or unknown: the chart is resized, painted into an RGB image off screen
     * and encoded, and viewModel is restored afterwards.
     */
    @Override
    public void saveChart(JCEncodeComponent.Encoding encoding, OutputStream out, String consolidation, int width, int height)
            throws EncoderException, IOException {
        synchronized (chartEncodingSync) {
            RoundRobinDataSource oldConsolidation = viewModel;
            if ((consolidation != null) && (props.getConsolidationConfig() != null)) {
                Enumeration en = props.getConsolidationConfig().elements();
                while (en.hasMoreElements()) {
                    RoundRobinDataSource t = (RoundRobinDataSource) en.nextElement();
                    if (t.getName().equals(consolidation)) {
                        viewModel = t;
                        showChart();
                    }
                }
            }
            if (isChart3d()) {
                this.getChart3d().setSize(width, height);
            } else {
                this.getChart().setSize(width, height);
            }
            BufferedImage image;
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setClip(0, 0, width, height);
            if (isChart3d()) {
                this.getChart3d().serverPaint(g);
            } else {
                this.getChart().serverPaint(g);
            }
            JCEncodeComponent.encode(encoding, image, out);
            if (!viewModel.equals(oldConsolidation)) {
                viewModel = oldConsolidation;
                showChart();
            }
        }
    }

    /**
     * Like the sized variant, but encodes the chart component at its current size.
     */
    @Override
    public void saveChart(JCEncodeComponent.Encoding encoding, OutputStream out, String consolidation) throws EncoderException, IOException {
        synchronized (chartEncodingSync) {
            RoundRobinDataSource oldConsolidation = viewModel;
            if ((consolidation != null) && (props.getConsolidationConfig() != null)) {
                Enumeration en = props.getConsolidationConfig().elements();
                while (en.hasMoreElements()) {
                    RoundRobinDataSource t = (RoundRobinDataSource) en.nextElement();
                    if (t.getName().equals(consolidation)) {
                        viewModel = t;
                        showChart();
                    }
                }
            }
            if (isChart3d()) {
                JCEncodeComponent.encode(encoding, this.getChart3d(), out);
            } else {
                JCEncodeComponent.encode(encoding, this.getChart(), out);
            }
            if (!viewModel.equals(oldConsolidation)) {
                viewModel = oldConsolidation;
                showChart();
            }
        }
    }

    /**
     * Encodes the current chart to a file without switching data sources.
     */
    public void saveChart(File chartFile, ExportProperty exportProperty) throws Exception {
        if (this.isChart3d()) {
            JCEncodeComponent.encode(exportProperty.getChartEncoding(), this.getChart3d(), chartFile);
        } else {
            JCEncodeComponent.encode(exportProperty.getChartEncoding(), this.getChart(), chartFile);
        }
    }

    /**
     * Save As for the chart: asks before overwriting when configured, remembers the folder, and
     * takes the encoding from the chosen file name.
     */
    private void saveChartAs() {
        JFileChooser fc = new JFileChooser(config.get("mibexplorer.ExportBrowsedVariablesPath", ""));
        fc.setFileFilter(new ExampleFileFilter(ExportProperties.CHART_TYPE_EXT, "Chart Images"));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int option = fc.showSaveDialog(this);
        if (option == JFileChooser.APPROVE_OPTION) {
            if (fc.getSelectedFile().exists() && config.getBoolean("mibexplorer.AskBeforeOverwritingFile", true)) {
                if (JOptionPane.showConfirmDialog(this, new String[]{"File " + fc.getSelectedFile().getName() + " already exists!", "Overwrite it?"}, "Confirm Overwrite", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                    return;
                }
            }
            config.put("mibexplorer.ExportBrowsedVariablesPath", fc.getSelectedFile().getParent());
            JCEncodeComponent.Encoding enc = ExportProperty.getChartEncoding(fc.getSelectedFile().getName());
            try {
                if (isChart3d()) {
                    JCEncodeComponent.encode(enc, this.getChart3d(), fc.getSelectedFile());
                } else {
                    JCEncodeComponent.encode(enc, this.getChart(), fc.getSelectedFile());
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, new String[]{"Error while trying to save chart image:", ex.getMessage()}, "I/O Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Save As for the primary data: the format follows the file name, using the second data
     * extension when the upper-cased name ends with it and the first one otherwise.
     */
    private void saveTableAs() {
        JFileChooser fc = new JFileChooser(config.get("mibexplorer.ExportBrowsedVariablesPath", ""));
        fc.setFileFilter(new ExampleFileFilter(ExportProperties.DATA_TYPE_EXT, "Table Export Files"));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int option = fc.showSaveDialog(this);
        if (option == JFileChooser.APPROVE_OPTION) {
            if (fc.getSelectedFile().exists() && config.getBoolean("mibexplorer.AskBeforeOverwritingFile", true)) {
                if (JOptionPane.showConfirmDialog(this, new String[]{"File " + fc.getSelectedFile().getName() + " already exists!", "Overwrite it?"}, "Confirm Overwrite", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                    return;
                }
            }
            config.put("mibexplorer.ExportBrowsedVariablesPath", fc.getSelectedFile().getParent());
            try {
                String tableExtension = ExportProperty.DATA_EXTENSIONS[0];
                if (fc.getSelectedFile().getName().toUpperCase().endsWith(ExportProperty.DATA_EXTENSIONS[1])) {
                    tableExtension = ExportProperty.DATA_EXTENSIONS[1];
                }
                saveTableToFile(valuesModel, valuesModel.getName(), tableExtension, fc.getSelectedFile(), false);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, new String[]{"Error while trying to save table data:", ex.getMessage()}, "I/O Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Save As for the configuration: listeners do the writing and may put an Exception into
     * userObject, which is then shown; success clears propertiesChanged.
     */
    private void saveConfigAs() {
        JFileChooser fc = new JFileChooser(config.get("mibexplorer.PDUPath", ""));
        String[] exts = {"MON", "XML", "DBM"};
        fc.setFileFilter(new ExampleFileFilter(exts, "Monitor"));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int option = fc.showSaveDialog(this);
        if (option == JFileChooser.APPROVE_OPTION) {
            if (fc.getSelectedFile().exists() && config.getBoolean("mibexplorer.AskBeforeOverwritingFile", true)) {
                if (JOptionPane.showConfirmDialog(this, new String[]{"File " + fc.getSelectedFile().getName() + " already exists!", "Overwrite it?"}, "Confirm Overwrite", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                    return;
                }
            }
            config.put("mibexplorer.PDUPath", fc.getSelectedFile().getParent());
            ComponentLinkEvent event = new ComponentLinkEvent(this, this, getTitle());
            event.setLogger(log);
            event.userObject = fc.getSelectedFile();
            fireSaveComponent(event);
            if (event.userObject != null && (event.userObject instanceof Exception)) {
                JOptionPane.showMessageDialog(this, new String[]{"Error while trying to save table data:", ((Exception) event.userObject).getMessage()}, "I/O Error", JOptionPane.ERROR_MESSAGE);
            } else {
                propertiesChanged = false;
                updateButtons();
            }
        }
    }

    private void saveConfig() {
        // Saves to the known file, or falls back to Save As when none is set.
        if (getFile() == null) {
            saveConfigAs();
        } else {
            ComponentLinkEvent event = new ComponentLinkEvent(this, this, getTitle());
            event.setLogger(log);
            event.userObject = getFile();
            fireSaveComponent(event);
            if (event.userObject != null && (event.userObject instanceof Exception)) {
                JOptionPane.showMessageDialog(this, new String[]{"Error while trying to save table data:", ((Exception) event.userObject).getMessage()}, "I/O Error", JOptionPane.ERROR_MESSAGE);
            } else {
                propertiesChanged = false;
                updateButtons();
            }
        }
    }

    void jButtonSaveAs_actionPerformed(ActionEvent e) {
        switch (getViewType()) {
            case NAVI_TABLE_INDEX:
                saveTableAs();
                break;
            case NAVI_CHART_INDEX:
                saveChartAs();
                break;
            default:
                saveConfigAs();
        }
    }

    void jButtonZoom_actionPerformed(ActionEvent e) {
        // Resets zoom of the 2D chart only.
        chartPanel.getChart().reset();
    }

    /**
     * Detaches the panel from its host and, on the event thread, places it in its own frame.
     * Closing that frame asks listeners through an unlink event and closes only if they accept it;
     * myFrame must implement WindowListener for the cast.
     */
    void jButtonZoomIn_actionPerformed(ActionEvent e) {
        jButtonZoomIn.setEnabled(false);
        jButtonZoomOut.setEnabled(true);
        fireUnlinkComponent(new ComponentLinkEvent(this, this, getTitle()));

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                zoomFrame = new StandardFrame(false) {
                    @Override
                    public boolean cancel() {
                        ComponentLinkEvent cle;
                        cle = new ComponentLinkEvent(this, MonitorConfigPanel.this, title);
                        MonitorConfigPanel.this.fireUnlinkComponent(cle);
                        return cle.isAccepted();
                    }
                };
                zoomFrame.addWindowListener((WindowListener) myFrame);
                zoomFrame.setIconImage(MIBExplorerFrame.explorerIcon);
                zoomFrame.setTitle(getTitle());
                setVisible(true);
                zoomFrame.setPanel(MonitorConfigPanel.this);
                revalidate();
                repaint();
                MIBExplorerFrame.centerFrame(zoomFrame);
                zoomFrame.setVisible(true);
            }
        });

    }

    /**
     * Remove a listener from the list that's notified each time
     * a component link event occurs.
     *
     * @param x The ComponentLinkListener
     */
    @Override
    public void removeComponentLinkListener(ComponentLinkListener x) {
        // Copy-on-write list: the vector is replaced rather than changed, so a fire loop that
        // already holds the old reference is not affected.
        if (componentLinkListeners != null && componentLinkListeners.contains(x)) {
            Vector v = (Vector) componentLinkListeners.clone();
            v.removeElement(x);
            componentLinkListeners = v;
        }
    }

    /**
     * Adds a listener to the list that's notified each time
     * a component link event occurs.
     *
     * @param x The ComponentLinkListener
     */
    @Override
    public void addComponentLinkListener(ComponentLinkListener x) {
        // Adds to a copy and installs it only when the listener is not yet present, so duplicates
        // are ignored.
        Vector v = componentLinkListeners == null
                ? new Vector(2)
                : (Vector) componentLinkListeners.clone();
        if (!v.contains(x)) {
            v.addElement(x);
            componentLinkListeners = v;
        }
    }
    
    /**
     * Iterates the list taken at entry; listeners added or removed meanwhile apply from the next
     * event.
     */
    protected void fireUnlinkComponent(ComponentLinkEvent e) {
        if (componentLinkListeners != null) {
            Vector listeners = componentLinkListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((ComponentLinkListener) listeners.elementAt(i)).unlinkComponent(e);
            }
        }
    }
    
    protected void fireLinkComponent(ComponentLinkEvent e) {
        if (componentLinkListeners != null) {
            Vector listeners = componentLinkListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((ComponentLinkListener) listeners.elementAt(i)).linkComponent(e);
            }
        }
    }
    
    protected void fireSaveComponent(ComponentLinkEvent e) {
        if (componentLinkListeners != null) {
            Vector listeners = componentLinkListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((ComponentLinkListener) listeners.elementAt(i)).saveComponent(e);
            }
        }
    }
    
    protected void fireUpdateButtons(ComponentLinkEvent e) {
        if (componentLinkListeners != null) {
            Vector listeners = componentLinkListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((ComponentLinkListener) listeners.get(i)).updateButtons(e);
            }
        }
    }
    
    /**
     * Stores the event and wakes whoever waits on the event's user object; a caller must pass a
     * non-null user object and wait on it.
     */
    class RequestListener implements ResponseListener {
        
        public ResponseEvent pduEvent = null;
        
        public RequestListener() {
            
        }
        
        @Override
        public void onResponse(ResponseEvent event) {
            this.pduEvent = event;
            Object syncObject = event.getUserObject();
            synchronized (syncObject) {
                syncObject.notify();
            }
        }
        
    }
    
    
    /**
     * The chart name is static when its template has no expression element (a StringBuffer); a
     * parse failure also counts as static.
     */
    public boolean isDataSourceNameStatic() {
        StringReader code = new StringReader(props.getChartName());
        try {
            Vector template = templateParser.parseStream(code);
            Enumeration elements = template.elements();
            while (elements.hasMoreElements()) {
                Object obj = elements.nextElement();
                if (obj instanceof StringBuffer) {
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {}
        return true;
    }
    
    /**
     * Evaluates the chart name template against the last row of the shown source: expression parts
     * are evaluated, literal parts copied, a syntax error keeps that part's text and any other
     * failure returns the raw name.
     */
    @Override
    public String getDataSourceName() {
        StringReader code = new StringReader(props.getChartName());
        evaluateParser.rep = rep;
        evaluateParser.tableModel = viewModel;
        evaluateParser.currentRow = viewModel.getNumRows() - 1;
        evaluateParser.currentCol = 0;
        evaluateParser.interval = props.getSampleInterval();
        try {
            StringBuffer result = new StringBuffer();
            Vector template = templateParser.parseStream(code);
            Enumeration elements = template.elements();
            while (elements.hasMoreElements()) {
                Object obj = elements.nextElement();
                if (obj instanceof StringBuffer) {
                    try {
                        Expression e =
                            evaluateParser.parseStream(
                            new StringReader(obj.toString()),
                            FormulaParser.MODE_FORMATTED_ARITHMETIC_EXPRESSION);
                        result.append(e.evaluate());
                    } catch (ParseException ex) {
                        log.error("Syntax error in chart name formula: " +
                            ex.getMessage());
                        result.append(obj.toString());
                    }
                } else {
                    result.append(obj);
                }
            }
            return result.toString();
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                log.error("Error in in chart name formula: " +
                    ex.getMessage());
            } else {
                ex.printStackTrace();
            }
            return props.getChartName();
        }
    }
    
    /**
     * Applies a series style to data view 0. In 3D only the grid color follows the series color
     * when shading is on; in 2D missing line styles are filled from chart defaults, then line,
     * symbol and fill color are copied into the series. Returns null on failure.
     */
    private ChartStyleProperty setChartStyle(
        int series, ChartStyleProperty style) {
        try {
            if (isChart3d()) {
                Chart3dDataView dataView =
                    chartPanel.getChart3d().getDataView(0);
                if (props.getChart3dAreaConfig().isShadedWithSeriesColor()) {
                    dataView.addGridColor(-100, series,
                        style.getLineStyle().getColor());
                } else {
                    dataView.removeGridColor(-100, series);
                }
            } else {
                ChartDataView dataView =
                    chartPanel.getChart().getDataView(0);
                if (style.getLineStyle() == null) {
                    JCChartStyle defaultStyle =
                        JCChartStyle.makeDefault(chartPanel.getChart());
                    style.setLineStyle(
                        new LineStyleProperty(defaultStyle.getLineStyle()));
                    style.setSymbolStyle(
                        new SymbolProperty(defaultStyle.getSymbolStyle()));
                }
                style.getLineStyle().getLineStyle(
                    dataView.getSeries(series).getStyle().getLineStyle());
                style.getSymbolStyle().set(
                    dataView.getSeries(series).getStyle().getSymbolStyle());
                dataView.getSeries(series).getStyle().setFillColor(
                    style.getLineStyle().getColor());
            }
            return style;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * Gives every displayed row a chart style of the current dimension when it has none and
     * applies the styles in display order, so series index s is the s-th displayed row.
     */
    private void initLineStyles() {
        int series = 0;
    	for (int i = 1; i < model.getNumRows(); i++) {
    		Boolean visible = (Boolean)model.getTableDataItem(i, COL_DISPLAY);
    		if (visible.booleanValue()) {
    			if (isChart3d()) {
    				if (!(model.getTableDataItem(i, COL_STYLE) instanceof ChartStyleProperty)) {
    					model.setTableDataItem(
    						new ChartStyleProperty(
    							JCChart3dStyle.makeDefault(chartPanel.getChart3d())),
    						i, COL_STYLE);
    				}
    			} else {
    				if (!(model.getTableDataItem(i, COL_STYLE) instanceof ChartStyleProperty)) {
    					model.setTableDataItem(
    						new ChartStyleProperty(
    							JCChartStyle.makeDefault(chartPanel.getChart())),
    						i, COL_STYLE);
    				}
    			}
    			setChartStyle(series, (ChartStyleProperty)model.getTableDataItem(i, COL_STYLE));
    			series++;
    		}
    	}
    }
    
    /**
     * Overwrites every displayed row's style with a 2D default and applies it; setData calls this
     * after converting a 3D monitor to 2D.
     */
    private void defaultLineStyles() {
        int series = 0;
    	for (int i = 1; i < model.getNumRows(); i++) {
    		Boolean visible = (Boolean)model.getTableDataItem(i, COL_DISPLAY);
    		if (visible.booleanValue()) {
				model.setTableDataItem(
					new ChartStyleProperty(JCChartStyle.makeDefault(chartPanel.getChart())),
					i, COL_STYLE);
    			setChartStyle(series, (ChartStyleProperty)model.getTableDataItem(i, COL_STYLE));
    			series++;
    		}
    	}
    }
    
    /**
     * Refreshes texts derived from data: the dynamic chart name, each legend formula of a
     * displayed series, and a dynamic header and footer. Nothing happens while the legend is
     * hidden.
     */
    private void setLegend() {
        if (!props.getLegend().isVisible()) return;
        if (!isDataSourceNameStatic()) {
            if (isChart3d()) {
                chart3dDataSupport.fireChart3dDataEvent(1, null);
            } else {
                chartDataSupport.fireChartDataEvent(10, 0, 0);
            }
        }
    	int series = 0;
    	for (int i = 1; i < model.getNumRows(); i++) {
    		Boolean visible = (Boolean)model.getTableDataItem(i, COL_DISPLAY);
    		if (visible.booleanValue()) {
	    		// Legend formulas are templates evaluated against the shown source's last row and
	    		// this series' column; an empty formula keeps the row name set by initChartModel.
	    		Object formula = model.getTableDataItem(i, COL_LEGEND);
	    		if ((formula != null) && (formula.toString().length() > 0)) {
			        StringReader code = new StringReader(formula.toString());
			        evaluateParser.rep = rep;
			        evaluateParser.tableModel = viewModel;
			        evaluateParser.currentRow = viewModel.getNumRows() - 1;
			        evaluateParser.currentCol = i - 1;
			        evaluateParser.interval = props.getSampleInterval();
			        try {
				        StringBuffer result = new StringBuffer();
				        Vector template = templateParser.parseStream(code);
				        Enumeration elements = template.elements();
				        while (elements.hasMoreElements()) {
				        	Object obj = elements.nextElement();
				            if (obj instanceof StringBuffer) {
					        	try {
						        	Expression e =
						        		evaluateParser.parseStream(new StringReader(obj.toString()),
				                                               	   FormulaParser.MODE_FORMATTED_ARITHMETIC_EXPRESSION);
				                    result.append(e.evaluate());
					        	} catch (ParseException ex) {
					        		// row label shown as letter (1 -> 'A')
					        		log.error("Syntax error in formula row " +
					        				 (char)(64 + ((Number)model.getTableRowLabel(i)).intValue()) +
					        		         " in legend column: " + ex.getMessage());
					        		result.append(obj.toString());
					        	} catch (OperandMismatchException ex) {
					        	    log.warn(ex);
					        	    result.append(obj.toString());
					        	}
				            } else {
				            	result.append(obj);
				            }
				        }
				        seriesLabels[series] = result.toString();
				        if (isChart3d()) {
				            chart3dDataSupport.fireChart3dDataEvent(
				                14,
                                new JCData3dGridIndex(-100, series));
				        } else {
				            chartDataSupport.fireChartDataEvent(
				                    9, series, 0);
				        }
			        } catch (Exception ex) {
			        	ex.printStackTrace();
			        	log.error("Error in formula row " +
		        				 (char)(64 + ((Number)model.getTableRowLabel(i)).intValue()) +
		        		         " in legend column: " + ex.getMessage());
			        }
	    		}
	    		// The series counter advances for every displayed row, with or without formula, to
	    		// stay aligned with displayMapping.
	    		series++;
    		}
    	}
    	// Header and footer are evaluated again only when visible and containing '{'.
    	if (props.getHeader().isVisible() && isHeaderDynamic()) {
    		updateTitle((JLabel) (isChart3d() ? getChart3d().getHeader() : getChart().getHeader()),
    					props.getHeader().getText());
    	}
        if (props.getFooter().isVisible() && isFooterDynamic()) {
            updateTitle((JLabel) (isChart3d() ? getChart3d().getFooter() : getChart().getFooter()),
                        props.getFooter().getText());
        }
    }
    
    /**
     * Evaluates a title template against the last row of the shown source and sets the label text;
     * failures are logged and leave the label unchanged.
     */
    protected void updateTitle(JLabel title, String formula) {
    	StringReader code = new StringReader(formula);
        evaluateParser.rep = rep;
        evaluateParser.tableModel = viewModel;
        evaluateParser.currentRow = viewModel.getNumRows() - 1;
        evaluateParser.currentCol = 0;
        evaluateParser.interval = props.getSampleInterval();
        try {
	        StringBuffer result = new StringBuffer();
	        Vector template = templateParser.parseStream(code);
	        Enumeration elements = template.elements();
	        while (elements.hasMoreElements()) {
	        	Object obj = elements.nextElement();
	            if (obj instanceof StringBuffer) {
		        	try {
			        	Expression e =
			        		evaluateParser.parseStream(new StringReader(obj.toString()),
	                                               	   FormulaParser.MODE_FORMATTED_ARITHMETIC_EXPRESSION);
	                    result.append(e.evaluate());
		        	} catch (ParseException ex) {
		        		log.error("Syntax error in chart name formula: " +
		        		             ex.getMessage());
		        		result.append(obj.toString());
		        	}
	            } else {
	            	result.append(obj);
	            }
	        }
	        title.setText(result.toString());
        } catch (Throwable ex) {
        	if (ex.getMessage() != null) {
        		log.error("Error in title formula '"+formula+"': " +
			                 ex.getMessage());
        	}
        	ex.printStackTrace();
        }
    }
    
    /**
     * Rebuilds displayMapping and seriesLabels from the Display flags, discards the chart arrays
     * and fills them again; Display flags true, false, true on rows 1 to 3 give displayMapping {0,
     * 2} and unnamed series fall back to "1", "2".
     */
    private void initChartModel() {
	    int[] newDisplayMapping = new int[model.getNumRows() - 1];
	    int series = 0;
	    for (int i = 1; i < model.getNumRows(); i++) {
	        Boolean visible = (Boolean)model.getTableDataItem(i, COL_DISPLAY);
	        if (visible.booleanValue()) {
	            newDisplayMapping[series] = i - 1;
	            series++;
	        }
	    }
	    displayMapping = new int[series];
	    System.arraycopy(newDisplayMapping, 0, displayMapping, 0, series);
	    seriesLabels = new String[series];
	    for (int i = 0; i < displayMapping.length; i++) {
	    	Object label = model.getTableDataItem(displayMapping[i]+1, COL_NAME);
	    	if (label != null) {
	    		seriesLabels[i] = label.toString();
	    	} else {
	    		seriesLabels[i] = (i+1) + "";
	    	}
	    }
	    xSeries = null;
	    ySeries = null;
        setTimeBase();
        setLegend();
        appendPoints(viewModel, false, false);
    }
    
    /**
     * x values are seconds since the epoch, matching the Date(0) time base set here for the 2D
     * axis.
     */
    protected void setTimeBase() {
        if (!isChart3d()) {
            ChartDataView dataView =
                chartPanel.getChart().getDataView(0);
            dataView.getXAxis().setTimeBase(new Date(0));
        }
    }

    /**
     * Brings the chart arrays up to date with dataModel and tells the chart what changed: rebuild
     * when no arrays exist or the source shrank, shift by one when a full round-robin source
     * advanced, or grow and fill only the new points.
     */
    private void appendPoints(RoundRobinDataSource dataModel, boolean scrolling, boolean legend) {
        int startIndex = 0;
        int newNumRows = dataModel.getNumRows();
        // A first build that already has data is announced as a full reset through legend.
        if ((xSeries == null) || (ySeries == null) || (xSeries.length > newNumRows)) {
            if (newNumRows > 0) {
                if (xSeries == null) {
                    legend = true;
                }
            }
            xSeries = new double[newNumRows];
            ySeries = new double[displayMapping.length][];
            if (newNumRows == 0) {
                if (isChart3d()) {
                    chart3dDataSupport.fireChart3dDataEvent(
                            2,
                            new JCData3dIndex(
                                chartPanel.getChart3d().getDataView(0)));
                } else {
                    chartDataSupport.fireChartDataEvent(12, 0, 0);
                }
            }
        } else
            if ((newNumRows == dataModel.getNumSamples()) &&
                (newNumRows == xSeries.length)) {
                // do optimized transfer for round robin data source
                System.arraycopy(xSeries, 1, xSeries, 0,
                    newNumRows-1);
                for (int series = 0; series < displayMapping.length; series ++) {
                    System.arraycopy(ySeries[series], 1, ySeries[series], 0,
                        newNumRows-1);
                }
                // The full source dropped its oldest sample, so after the shift only the last
                // point is refilled; with 20 points only index 19 is rewritten.
                startIndex = newNumRows - 1;
                scrolling = true;
            } else {
                // Growth: old points are copied and filling starts at the old length.
                startIndex = xSeries.length;
                double[] newSeries = new double[newNumRows];
                System.arraycopy(xSeries, 0, newSeries, 0, startIndex);
                xSeries = newSeries;
                for (int series = 0; series < displayMapping.length; series ++) {
                    newSeries = new double[newNumRows];
                    System.arraycopy(ySeries[series], 0, newSeries, 0, startIndex);
                    ySeries[series] = newSeries;
                }
            }
        for (int series = 0; series < displayMapping.length; series ++) {
            if (ySeries[series] == null) {
                ySeries[series] = new double[xSeries.length];
            }
            int col = displayMapping[series];
            for (int i = startIndex; i < ySeries[series].length; i++) {
                // Missing, non-numeric or failing values become Double.MAX_VALUE, the hole value
                // set in showChart.
                xSeries[i] = ((Date)dataModel.getTableRowLabel(i)).getTime() / 1000;
                Object datum = dataModel.getTableDataItem(i, col);
                if (datum == null) {
                    ySeries[series][i] = Double.MAX_VALUE;
                } else
                    if (datum instanceof Number) {
                        ySeries[series][i] = ((Number)datum).doubleValue();
                    } else
                        if (datum instanceof Expression) {
	                        try {
	                            MathScalar scalar = (MathScalar)((Expression)datum).evaluate();
                                ySeries[series][i] = scalar.numberValue().doubleValue();
	                        } catch (Exception e) {
	                            ySeries[series][i] = Double.MAX_VALUE;
	                        }
                        } else {
                            ySeries[series][i] = Double.MAX_VALUE;
                        }
            }
            // Change events fire once, after the last series: a full reset, a scroll notice, or
            // one event per new point.
            if (series+1 == displayMapping.length) {
                if (legend) {
                    // fully reset 
                    if (isChart3d()) {
                        chart3dDataSupport.fireChart3dDataEvent(
                                2,
                                new JCData3dIndex(
                                    chartPanel.getChart3d().getDataView(0)));
                    } else {
                        chartDataSupport.fireChartDataEvent(12, 0, 0);
                    }
                } else 
                    if (scrolling) {
                        if (isChart3d()) {
                            chart3dDataSupport.fireChart3dDataEvent(
                                2,
                                new JCData3dIndex(
                                    chartPanel.getChart3d().getDataView(0)));
                        } else {
                            chartDataSupport.fireChartDataEvent(
                                13, 0, 0);
                            chartDataSupport.fireChartDataEvent(6, 0, 0);
                        }
                    } else {
	                    for (int i = startIndex; i < ySeries[0].length; i++) {
	                        if (isChart3d()) {
	                            JCData3dGridIndex index = new JCData3dGridIndex(
	                                chartPanel.getChart3d().getDataView(0),
	                                i, -100);
	                            Chart3dGridDataEvent event = new Chart3dGridDataEvent(this,
										3,
	                                    index);
	                            chart3dDataSupport.fireChart3dDataEvent(event);
	                            event = new Chart3dGridDataEvent(this,
										13,
		  								index);
	                            chart3dDataSupport.fireChart3dDataEvent(event);
	                        } else {
	                            chartDataSupport.fireChartDataEvent(
	                                    new ChartDataEvent(this,
	                                            11, -1, i));
	                        }
	                    }
	                }
            }
        }
        // Every update also pushes the newest primary row to remote observers.
        fireRemoteUpdate();
    }

    /**
     * Sends the newest primary row to the database as a data point; failures are logged, not
     * thrown.
     */
    private void dbUpdate() {
        try {
            RoundRobinEvent newRow = null;
            Vector row = new Vector(valuesModel.getNumColumns()+1);
            int rowId = valuesModel.getNumRows() - 1;
            for (int col = 0; col < valuesModel.getNumColumns(); col++) {
                row.add(valuesModel.getTableDataItem(rowId, col));
            }
            newRow = new RoundRobinEvent(valuesModel, valuesModel.getTableRowLabel(rowId), row, false);

        	dbMonitor.addDataPoint(newRow);
        } catch (Exception ex) {
        	log.error("Could not update database: " + ex.getMessage(), ex);
        }
    }
    
    
    /**
     * Labels are the primary source's row times in the first DATE_FORMATS pattern, even while a
     * consolidation is shown.
     */
    @Override
    public String[] getPointLabels() {
        String[] labels = new String[valuesModel.getNumRows()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = df.format(valuesModel.getTableRowLabel(i));
        }
        return labels;
    }

    @Override
    public String[] getSeriesLabels() {
    	return seriesLabels;
    }
    
    /**
     * Number of displayed series; ySeries must have been built by initChartModel first.
     */
    @Override
    public int getNumSeries() {
        return ySeries.length;
    }
    
    /**
     * All series share the single x array.
     */
    @Override
    public double[] getXSeries(int series) {
        return xSeries;
    }
    
    @Override
    public double[] getYSeries(int series) {
        return ySeries[series];
    }
    
    @Override
    public ChartDataManager getChartDataManager() {
        return chartDataSupport;
    }

    /**
     * Same copy-on-write list handling as the component link listeners.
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
            Vector listeners = MIBObjectListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((MIBObjectListener) listeners.elementAt(i))
                        .changedMIBObject(e);
            }
        }
    }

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
            Vector listeners = actionListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((ActionListener) listeners.elementAt(i)).actionPerformed(e);
            }
        }
    }

    /**
     * Maps the navigator selection to a view index; consolidation nodes count as their parent
     * view, and no selection gives −1, which updateButtons treats like the configuration view.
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
                    return NAVI_CONFIG_INDEX;
                } else if (node.getUserObject().equals("Table View")) {
                    return NAVI_TABLE_INDEX;
                } else {
                    return NAVI_CHART_INDEX;
                }
            }
        }
        return -1;
    }

    /**
     * Leaving the configuration view requires acceptConfigChanges, and a refusal restores the
     * previous selection, or the root when there was none. The new selection then picks the data
     * source and shows the matching card.
     */
    public void valueChanged(javax.swing.event.TreeSelectionEvent e) {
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
            // Level-2 nodes are consolidations looked up by name; an unknown name keeps the
            // current source.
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

    public void setMaxrep(int maxrep) {
        this.maxrep = maxrep;
    }

    public int getMaxrep() {
        return maxrep;
    }

    /**
     * Opens the alarm dialog for a configuration row, starting from a new AlarmConfig when the row
     * has none; the dialog's test buttons run the raise and clear scripts. On OK the old state is
     * copied for undo, the dialog saves into the config and the cell is set.
     */
    private void configAlarm(final int row) {
        AlarmConfig ac = (AlarmConfig) model.getTableDataItem(row, COL_ALARM);
        if (ac == null) {
            ac = new AlarmConfig();
        }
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
                model.getTableDataItem(row, COL_NAME), true, true) {
            public boolean ok() {
                return acfgp.isOK();
            }
        };
        dlg.setCenterPanel(acfgp);
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        if (dlg.getResult() == StandardDialog.BUTTON_OK) {
            currentEdit = new CellEdit(getCellInfo(row, COL_ALARM),
                    new AlarmConfig(ac), null);
            acfgp.save(ac);
            currentEdit.setNewValue(ac);
            changeManager.addEdit(currentEdit);
            model.setTableDataItem(ac, row, COL_ALARM);
        }
    }

    /**
     * Handles the commands of the table's popup menu.
     *
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        // Popup commands act on the first selected row; without a selection nothing happens.
        int selected = TableUtils.getFirstSelectedRow(table);
        if (selected < 0) {
            return;
        }
        // Style edit: the old style is copied for undo and the dialog writes into the same object.
        if (e.getActionCommand().equals("Style...")) {
            ChartStyleProperty p = (ChartStyleProperty)
                    model.getTableDataItem(selected, COL_STYLE);
            ChartStyleProperties cp = new ChartStyleProperties();
            cp.load(p);
            StandardDialog dlg =
                    new StandardDialog(myFrame, "Line Style", true, true);
            dlg.setCenterPanel(cp);
            dlg.setLocationRelativeTo(this);
            dlg.setVisible(true);
            if (dlg.getResult() == StandardDialog.BUTTON_OK) {
                currentEdit = new CellEdit(getCellInfo(selected, COL_STYLE),
                        new ChartStyleProperty(p), null);
                cp.save(p);
                model.setTableDataItem(p, selected, COL_STYLE);
                currentEdit.setNewValue(p);
                changeManager.addEdit(currentEdit);
            }
        } else if (e.getActionCommand().equals("Set Target to All")) {
            // Copies the selected row's target to every other series; this change is not recorded
            // for undo.
            Object value = model.getTableDataItem(selected, COL_TARGET);
            for (int i = 1; i < model.getNumRows(); i++) {
                if (i != selected) {
                    model.setTableDataItem(value, i, COL_TARGET);
                }
            }
        } else if (e.getActionCommand().equals("Configure Alarm...")) {
            configAlarm(selected);
        } else if (e.getActionCommand().equals("Delete Alarm...")) {
            if (JOptionPane.showConfirmDialog(this,
                    "Delete alarm configuration for " +
                            model.getTableDataItem(selected, COL_NAME) + "?",
                    "Confirm Deletion", JOptionPane.YES_NO_OPTION)
                    == JOptionPane.YES_OPTION) {
                currentEdit = new CellEdit(getCellInfo(selected, COL_ALARM),
                        model.getTableDataItem(selected, COL_ALARM), null);
                model.setTableDataItem(null, selected, COL_ALARM);
                currentEdit.setNewValue(null);
                changeManager.addEdit(currentEdit);
            }
        } else if (e.getActionCommand().equals("Enable Alarm")) {
            // Enabling an alarm without a configuration opens the configuration dialog instead.
            AlarmConfig ac = (AlarmConfig) model.getTableDataItem(selected, COL_ALARM);
            if (ac == null) {
                configAlarm(selected);
            } else {
                currentEdit = new CellEdit(getCellInfo(selected, COL_ALARM),
                        new AlarmConfig(ac), null);
                ac.setActivated(true);
                currentEdit.setNewValue(ac);
                changeManager.addEdit(currentEdit);
            }
        } else if (e.getActionCommand().equals("Disable Alarm")) {
            AlarmConfig ac = (AlarmConfig) model.getTableDataItem(selected, COL_ALARM);
            if (ac == null) {
                Toolkit.getDefaultToolkit().beep();
            } else {
                currentEdit = new CellEdit(getCellInfo(selected, COL_ALARM),
                        new AlarmConfig(ac), null);
                ac.setActivated(false);
                currentEdit.setNewValue(ac);
                changeManager.addEdit(currentEdit);
            }
        }
        updateButtons();
    }

    public void setTrapProxy(TrapProxy trapProxy) {
        this.trapProxy = trapProxy;
    }

    public TrapProxy getTrapProxy() {
        return trapProxy;
    }

    /**
     * Starts a local monitor that has a start time. With prompt the user chooses preserve, delete
     * (answer 1) or cancel; closing the dialog falls through and starts with the data preserved.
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
                if (answer == 1) { // delete
                    resetValues();
                } else if (answer == JOptionPane.CANCEL_OPTION) { // cancel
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

    /**
     * Logs the response to an inform request after cancelling it.
     */
    class InformListener implements ResponseListener {
        public InformListener() {
        }

        public void onResponse(ResponseEvent e) {
            session.cancel(e.getRequest(), this);
            logger.logResponse(e.getPeerAddress(), e.getRequest(),
                    e.getResponse(), true);
        }
    }

    /**
     * Runs an alarm script through Velocity with the context objects snmp, mib, smi, utils and
     * alarm; the SNMP script context uses this panel's session, targets and logger and the given
     * default target.
     */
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
            context = new VelocityContext();
            scriptContext = new ScriptContext(session, config, defaultTarget,
                    targets, logger, rep, alarmContext.getMonitorName());
            alarmContext.setScriptContext(scriptContext);
            mibContext = new MIBContext(repMan, rep);
            smiContext = new SmiContext(repMan, rep);
            context.put("snmp", scriptContext);
            context.put("mib", mibContext);
            context.put("smi", smiContext);
            context.put("utils", new UtilsContext());
            context.put("alarm", alarmContext);
        }

        /**
         * Output and success are logged; any exception is logged as fatal and ends the thread.
         */
        public void run() {
            try {
                scriptLog.debug("Executing '" + alarmContext.getMonitorName() +
                        "' alarm script");
                StringWriter writer = new StringWriter();
                Velocity.evaluate(context, writer, getTitle(), text);
                writer.flush();
                writer.close();
                scriptLog.debug("Output of '" + alarmContext.getMonitorName() +
                        "' alarm script is: " + writer.toString());
                scriptLog.info("Alarm script '" + alarmContext.getMonitorName() +
                        "' executed successfully.");
            } catch (Exception ex) {
                scriptLog.fatal("Alarm script execution failed: " + ex.getMessage());
            }
        }
    }

    /**
     * Marks the monitor closed in the database and closes the database monitor; without a database
     * nothing happens.
     */
    public void close() {
        if (dbMonitor != null) {
            try {
                dbMonitor.updateMonitorStatus(props.getId(), "C");
            } catch (SQLException ex) {
                log.error("Unable to close DB monitor by setting 'C' status: " +
                        ex.getMessage(), ex);
            }
            dbMonitor.close();
        }
    }

    /**
     * Single worker thread processing a FIFO of (event, panel) pairs: SNMP responses,
     * notifications, and Integer items that complete a round at the given row. All panels share
     * it, so handling is sequential across monitors.
     */
    class UpdateQueue extends java.lang.Thread {
        private LinkedList queue = new LinkedList();
        public volatile boolean stop = false;

        public UpdateQueue() {
            super("MonitorUpdateQueue");
        }

        /**
         * Producers append under the queue's lock and notify the waiting worker.
         */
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
         * The worker waits only while the queue is empty and releases the lock before handling an
         * item, so producers are not blocked during processing; an interrupt while waiting just
         * loops.
         */
        public void run() {
            while (!stop) {
                Pair p = null;
                synchronized (this) {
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
                    MonitorConfigPanel.this.updateCount++;
                    if (p.first instanceof ResponseEvent) {
                        ((MonitorConfigPanel) p.second)
                                .onResponseEvent((ResponseEvent) p.first);
                    } else if (p.first instanceof CommandResponderEvent) {
                        ((MonitorConfigPanel) p.second)
                                .processPdu((CommandResponderEvent) p.first);
                    } else {
                        // Integer items finish a round without SNMP data: evaluate the row, redraw
                        // fully, update texts and buttons, export, and wake a waiting timer
                        // thread.
                        final MonitorConfigPanel mcp =
                                (MonitorConfigPanel) p.second;
                        synchronized (mcp.valuesModel) {
                            mcp.evaluateExpressions(((Integer) p.first).intValue()
                            );
                            mcp.appendPoints(mcp.viewModel, false, true);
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

    /**
     * Number of x points offered to the 3D grid model.
     */
    public int getNumX() {
        return xSeries.length;
    }

    public String[] getXLabels() {
        return getPointLabels();
    }

    public String[] getYLabels() {
        return getSeriesLabels();
    }

    /**
    * Returns the number of y data points. This value is the number of
    * "series" of data of the chart, regardless of the number of values that are
    * provided.
    */
    @Override
    public int getNumY() {
        return ySeries.length;
    }

    /**
     * The dimension changes only through setData with convert, so this setter always throws.
     */
    public void setChart3d(boolean b) {
        throw new IllegalArgumentException();
    }

    public boolean isChart3d() {
        return props.isUseChart3d();
    }

    public Chart3dDataManager getChart3dDataManager() {
        return chart3dDataSupport;
    }

    public void setChart3dDataSupport(Chart3dDataSupport chart3dDataSupport) {
        this.chart3dDataSupport = chart3dDataSupport;
    }

    public Chart3dDataSupport getChart3dDataSupport() {
        return this.chart3dDataSupport;
    }


    @Override
    public double[] getXGrid() {
        return this.xSeries;
    }


    /**
     * Grid y values are the series indexes 0 to n − 1.
     */
    @Override
    public double[] getYGrid() {
        double[] y = new double[ySeries.length];
        for (int i = 0; i < y.length; i++) {
            y[i] = i;
        }
        return y;
    }


    /**
     * Transposes ySeries[series][point] into z[point][series] for the 3D grid.
     */
    @Override
    public double[][] getZValues() {
        double[][] z = new double[xSeries.length][ySeries.length];
        for (int i = 0; i < ySeries.length; i++) {
            for (int j = 0; j < ySeries[i].length; j++) {
                z[j][i] = ySeries[i][j];
            }
        }
        return z;
    }

    @Override
    public void addChart3dDataListener(Chart3dDataListener chart3dDataListener) {
        this.chart3dDataSupport.addChart3dDataListener(chart3dDataListener);
    }

    @Override
    public void removeChart3dDataListener(Chart3dDataListener chart3dDataListener) {
        this.chart3dDataSupport.removeChart3dDataListener(chart3dDataListener);
    }

    public Point3d[][] getPoints() {
        // Each point is (x value, series index, value); i runs over xSeries and j over ySeries, so
        // every series ySeries[j] must hold a value for every x.
        Point3d[][] pt = new Point3d[xSeries.length][ySeries.length];
        for (int i = 0; i < pt.length; i++) {
            Point3d[] pt_x = new Point3d[ySeries.length];
            for (int j = 0; j < pt_x.length; j++) {
                pt_x[j] = new Point3d(xSeries[i], j, ySeries[j][i]);
            }
            pt[i] = pt_x;
      }
        return pt;
    }

    /**
     * Returns the pair from getData under the values lock after removing the table's data view as
     * listener of the model and deactivating the properties and every consolidation; the panel's
     * own table no longer receives model events afterwards.
     */
    @Override
    public Vector getMonitor() throws RemoteException {
        synchronized(valuesModel) {
            Vector v = (Vector) getData();
            ((JCEditableVectorDataSource)v.firstElement()).removeTableDataListener(getTable().getDataView());
            MonitorProperty property = (MonitorProperty) v.elementAt(1);
            property.deactivate();
            if (property.getConsolidationConfig() != null) {
                Enumeration enumerationV = property.getConsolidationConfig().elements();
                while (enumerationV.hasMoreElements()) {
                    ConsolidationFunction function = (ConsolidationFunction) enumerationV.nextElement();
                    function.deactivate();
                }
            }
            return (Vector) getData();
        }
    }

    /**
     * Replaces the configuration from a client: stop, load, start again, with runTimer handling
     * any pending changes.
     */
    @Override
    public synchronized void setMonitor(Vector m) {
        stopTimer();
        setData(m);
        runTimer();
    }
    @Override
    public synchronized void addRemoteListener(MonitorObserver listener)
        throws RemoteException {
        remoteListener.add(listener);
    }

    @Override
    public synchronized void removeRemoteListener(MonitorObserver listener)
        throws RemoteException {
        remoteListener.remove(listener);
    }

    /**
     * A null update tells observers that this monitor stopped; observers that throw are removed,
     * and i-- keeps the loop on the element that moved into place.
     */
    public void fireRemoteDisconnect() {
        for (int i=0; i<remoteListener.size(); i++) {
            try {
                ((MonitorObserver)remoteListener.get(i)).updateData(null);
            }
            catch (Exception ex) {
                log.warn("Error while updating remote observer: "+ex.getMessage());
                remoteListener.remove(i--);
            }
        }
    }

    /**
     * Sends the newest primary row to every remote observer, dropping observers that fail.
     */
    protected void fireRemoteUpdate() {
        Vector data = new Vector(valuesModel.getNumColumns()+1);
        int row = valuesModel.getNumRows()-1;
        for (int c=0; c<valuesModel.getNumColumns(); c++) {
            data.add(valuesModel.getTableDataItem(row, c));
        }
        RoundRobinEvent event =
            new RoundRobinEvent(valuesModel.getTableRowLabel(row), data);
        for (int i=0; i<remoteListener.size(); i++) {
            try {
                ((MonitorObserver)remoteListener.get(i)).updateData(event);
            }
            catch (Exception ex) {
                log.warn("Error while updating remote observer: "+ex.getMessage());
                remoteListener.remove(i--);
            }
        }
    }

    private void remoteMonitorStopped() {
        jProgressBarTimer.setString("Monitor has been stopped on server");
    }

    /**
     * Callback from the server: null means it stopped; otherwise the row is added unless its label
     * equals the newest local label, so a repeated delivery is ignored.
     */
    @Override
    public void updateData(RoundRobinEvent e) throws RemoteException {
        if (e == null) {
            remoteMonitorStopped();
            stopTimer();
            return;
        }
        // The first pushed update calls run(), which creates the timer and the progress display.
        if (timer == null) { // start up
            run();
        }
        if ((valuesModel.getNumRows() == 0) ||
            (!valuesModel.getTableRowLabel(valuesModel.getNumRows()-1).equals(e.getLabel())) ) {
            valuesModel.addRow(Integer.MAX_VALUE, e.getLabel(), e.getRow());
            appendPoints(valuesModel, false, false);
            setLegend();
        }
    }

    /**
     * Accepts a notification while the monitor runs with the trap data source and has a series: a
     * new data row starts when the first series' target is empty or matches the sender, then the
     * notification and a round-completion item are queued in that order.
     */
    public void processPDU(CommandResponderEvent trap) {
        if ((periodicRefreshEnabled) &&
            (props.getDataSource() == MonitorProperty.DATA_SOURCE_TRAP)) {
            if (model.getNumRows() <= 1) {
                return;
            }
            GenTarget target =
                    (GenTarget) model.getTableDataItem(1, COL_TARGET);
            if ((target == null) ||
                (ipAddressMatch(trap.getPeerAddress(), target.getAddress()))) {
                appendResultRow();
            }

            updateQueue.add(trap, this);
            updateQueue.add(new Integer(valuesModel.getNumRows() - 1), this);
        }
    }

    /**
     * An empty expected address matches any sender; otherwise only IP addresses are compared, by
     * InetAddress alone, so ports do not matter, and other address types never match.
     */
    private static boolean ipAddressMatch(Address a, Address b) {
        if (b == null) {
            return true;
        }
        if ((a instanceof IpAddress) && (b instanceof IpAddress)) {
            IpAddress ipa = (IpAddress)a;
            IpAddress ipb = (IpAddress)b;
            return (ipa.getInetAddress().equals(ipb.getInetAddress()));
        }
        return false;
    }

    /**
     * Fills the newest data row from a notification whose ID lies under the configured prefix:
     * each series whose target matches the sender takes every binding whose OID starts with the
     * series OID, the last matching binding winning.
     */
    @Override
    public void processPdu(CommandResponderEvent trap) {
        PDU trapPDU = trap.getPDU();
        OID oid = TrapReceiverDialog.getTrapOID(trapPDU);
        if (oid == null) {
            // could not find trap enterprise
            log.debug("Monitor '"+this.getTitle()+
                         "' detected notification with illegal notification ID "+
                         "from "+trap.getPeerAddress());
            return;
        }

        ObjectID oidPrefix = new ObjectID(props.getDataSourcePrefix());
        // An invalid prefix is logged and the notification ignored.
        if (!oidPrefix.isValid()) {
            log.error("Invalid notification ID prefix '"+props.getDataSourcePrefix()+
                         "'for monitor '"+this.getTitle()+"'.");
            return;
        }
        ObjectID trapOID = new ObjectID(oid.getValue());
        if (!oidPrefix.isRootOf(trapOID)) {
            log.debug("Notification ID '"+oid+"' "+
                         "does not match prefix '"+oidPrefix+
                         "' for monitor '"+this.getTitle()+"'.");
            return;
        }
        VariableBinding[] vbs = trapPDU.toArray();
        int row = valuesModel.getNumRows() - 1;
        for (int i = 1; i < model.getNumRows(); i++ ) {
            GenTarget target =
                (GenTarget) model.getTableDataItem(i, COL_TARGET);

            if ((target == null) ||
                (ipAddressMatch(trap.getPeerAddress(), (target).getAddress()))) {

                for (int vbIndex = 0; vbIndex < vbs.length; vbIndex++) {
                    Object dataItem = model.getTableDataItem(i, COL_OID);
                    if (dataItem instanceof ObjectID) {
                        ObjectID objectID = (ObjectID) dataItem;
                        if (objectID.isRootOf(new ObjectID(vbs[vbIndex].getOid().getValue()))) {
                            setValueAt(row, i-1, vbs[vbIndex]);
                        }
                    }
                }
            }
        }
    }

    public boolean isRemoteConnected() {
        return remoteConnected;
    }

    public void setRemoteConnected(boolean connected) {
        remoteConnected = connected;
    }
    public void setRemote(MonitorServer remote) {
        this.remote = remote;
        remoteConnected = true;
        updateButtons();
    }

    public MonitorServer getRemote() {
        return remote;
    }

    /**
     * Start getting monitor updates from the given server.
     * @return boolean true, if the connection has been established successfully.
     */
    public boolean connect(MonitorServer remote) throws RemoteException {
        // Registration is attempted only while the connected flag is set; a failed registration
        // clears the flag, after which the monitor polls instead.
        if (!isRemoteConnected()) {
            return false;
        }
        if (observerImpl == null) {
            observerImpl = new MonitorObserverImpl(this);
        }
        try {
            remote.addRemoteListener(observerImpl);
        }
        catch (RemoteException ex) {
            log.info("Could not register callback for monitor updates - using polling as fallback");
            log.debug("Callback failed because: "+ex.getMessage());
            remoteConnected = false;
            return false;
        }
        remoteConnected = true;
        updateTimerButtons();
        return true;
    }

    /**
     * Unregisters the callback if one was created; the connected flag is left unchanged.
     */
    public void disconnect(MonitorServer remote) throws RemoteException {
        if (observerImpl != null) {
            remote.removeRemoteListener(observerImpl);
        }
        updateTimerButtons();
    }

    public int getPreferredWidth() {
        return props.getSizeX();
    }

    public int getPreferredHeight() {
        return props.getSizeY();
    }

    /**
     * Collects rows newer than t by walking back from the newest row until one is not newer,
     * adding each at the front so the result is oldest first; rows at t1 < t2 < t3 with t = t1
     * return t2 and t3.
     */
    @Override
    public Vector getRowsAfter(Date t) {
        LinkedList values = new LinkedList();
        synchronized(valuesModel) {
            for (int i=valuesModel.getNumRows()-1; i>=0; i--) {
                Date curRowTime = (Date) valuesModel.getTableRowLabel(i);
                if (curRowTime.getTime() > t.getTime()) {
                    Vector row = new Vector(valuesModel.getNumColumns());
                    for (int c=0; c<valuesModel.getNumColumns(); c++) {
                        row.add(valuesModel.getTableDataItem(i, c));
                    }
                    values.addFirst(new RoundRobinEvent(curRowTime, row));
                }
                else break;
            }
        }
        return new Vector(values);
    }

    @Override
    public boolean onExit() {
        return false;
    }

    @Override
    public void setFile(File file) {
        this.configFile = file;
    }

    @Override
    public File getFile() {
        return this.configFile;
    }

}
