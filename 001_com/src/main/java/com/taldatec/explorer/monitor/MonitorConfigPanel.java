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
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseListener;

public class MonitorConfigPanel
    extends TabbedControlledPanel implements ToolPanelPlugin, Monitor,
    MonitorObserver, MonitorServer, ChartDataManageable, ChartDataModel,
    LabelledChartDataModel, Chart3dGridDataModel, LabelledChart3dGridDataModel,
    Chart3dDataManager,
    JCCellDisplayListener, JCEditCellListener, JCSelectListener,
    DropTargetListener, ActionListener, TreeSelectionListener,
    CommandResponder, ResponseListener {

  class DataTableCellDisplayListener implements JCCellDisplayListener {
    public DataTableCellDisplayListener() {
    }

    @Override
    public void cellDisplay(JCCellDisplayEvent e) {
      // Column -1 is the row label column. Dates shown there are formatted with df, which uses
      // DATE_FORMATS[0] ("yyyy-MM-dd HH:mm:ss"). All other cells are left as they are.
      if ((e.getColumn() == -1) && (e.getDisplayData() instanceof Date)) {
        e.setDisplayData(df.format((Date)e.getDisplayData()));
      }
    }
  }

  public static final String[] DATE_FORMATS = new String[] {
      "yyyy-MM-dd HH:mm:ss", "HH:mm:ss"};
  public static final String DATE_FORMAT_XLS = "yyyy-MM-dd HHmmss";

  public static final String[] TITLES = new String[] {
      "Name", "Target", "OID/Formula", "Index", "Display", "Legend",
      "Style", "Alarm"};

  /**
   * One width per column, in TITLES order and indexed by the COL_ constants. The style column gets
   * width 0 and is also hidden in the constructor.
   */
  private static final int[] WIDTHS = new int[] {
      10, 15, 20, 5, 5, 20, 0, 5};

  /**
   * These indexes must stay in step with the order of TITLES and WIDTHS.
   */
  public static final int COL_NAME = 0;
  public static final int COL_TARGET = 1;
  public static final int COL_OID = 2;
  public static final int COL_INDEX = 3;
  public static final int COL_DISPLAY = 4;
  public static final int COL_LEGEND = 5;
  public static final int COL_STYLE = 6;
  public static final int COL_ALARM = 7;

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

  private File configFile;

  private JFrame myFrame;

  private JCEditableVectorDataSource model = new JCEditableVectorDataSource();
  protected RoundRobinDataSource valuesModel = new RoundRobinDataSource(20);
  /**
   * viewModel starts as the same instance as valuesModel, so anything done through either one
   * affects both until viewModel is reassigned.
   */
  protected RoundRobinDataSource viewModel = valuesModel;
  private Snmp session;
  private Target t = null;
  private GenTarget target;
  private MIBRepository rep;
  private PDU pdu;
  private JCCellStyle writeStyle;
  JButton jButtonUndo = new JButton();
  private ChangeManager changeManager = new ChangeManager();
  private CellEdit currentEdit = null;
  JButton jButtonRedo = new JButton();
  private Timer timer;
  BorderLayout borderLayout4 = new BorderLayout();
  JProgressBar jProgressBarTimer = new JProgressBar();
  JButton jButtonPlay = new JButton();
  JButton jButtonPause = new JButton();
  private int periodicRefreshStepping = 1;
  private boolean periodicRefreshEnabled = false;
  Border border2;
  JToolBar jToolBarRefresh = new JToolBar();
  JButton jButtonDelete = new JButton();
  private DropTarget dropTarget;
  private DropTarget dropTargetCellArea;
  private Hashtable targets;
  private UserConfigFile config;
  JButton jButtonDeleteRow = new JButton();
  JToggleButton jToggleButtonExport = new JToggleButton();
  private boolean exportEnabled = false;
  JButton jButtonMoveUp = new JButton();
  JButton jButtonMoveDown = new JButton();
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
  StandardFrame f = null;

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

  private double[][] ySeries;
  private double[] xSeries;
  private String[] seriesLabels;
  private int[] displayMapping;
  private Vector lastRow = null;
  private Date lastTime = null;
  private Date currentTime = null;
  private static final String NAVI_CONFIG = "Configuration";
  private static final String NAVI_TABLE = "Table View";
  private static final String NAVI_CHART = "Chart View";
  private static final int NAVI_CONFIG_INDEX = 0;
  private static final int NAVI_TABLE_INDEX = 1;
  private static final int NAVI_CHART_INDEX = 2;
  private FormulaParser indexParser = new FormulaParser();
  private FormulaParser evaluateParser = new FormulaParser();
  private TemplateParser templateParser = new TemplateParser();
  /**
   * Uses the first entry of DATE_FORMATS, so reordering that array changes how row label dates are
   * shown.
   */
  private SimpleDateFormat df = new SimpleDateFormat(DATE_FORMATS[0]);
  private static final Logger l = Logger.getLogger("Monitor");
  private static final Logger al = Logger.getLogger("Monitor.Alarm");
  private static final Logger alr = Logger.getLogger("Monitor.Alarm.Raised");
  private static final Logger alc = Logger.getLogger("Monitor.Alarm.Cleared");
  private static final Logger als = Logger.getLogger("Monitor.Alarm.Script");
  GridLayout gridLayout1 = new GridLayout();
  private transient Vector MIBObjectListeners;
  private transient Vector actionListeners;
  private JPanel jPanelNavigator = new JPanel();
  private JScrollPane jScrollPaneNavigator = new JScrollPane();
  private JSplitPane jSplitPaneNavigator = new JSplitPane();
  private JTree navigator = new JTree();
  private JPanel view = new JPanel();
  private CardLayout cardLayout1 = new CardLayout();
  private PopupTable table;
  private JCTable values = new JCTable();
  private MonitorChartPanel chartPanel;
  private DefaultTreeModel navigatorModel;
  protected MonitorProperty props;
  private DefaultMutableTreeNode root = new DefaultMutableTreeNode(NAVI_CONFIG);
  private DefaultMutableTreeNode tableView = new DefaultMutableTreeNode(NAVI_TABLE);
  private DefaultMutableTreeNode chartView = new DefaultMutableTreeNode(NAVI_CHART);
  private Border border3;
  private Vector indexCache = new Vector<>();
  private int maxrep;
  private TrapProxy trapProxy;
  private DefaultRepositoryManager repMan;
  private static UpdateQueue updateQueue = null;
  private transient Chart3dDataSupport chart3dDataSupport = new Chart3dDataSupport();
  private transient ChartDataSupport chartDataSupport = new ChartDataSupport();
  private Vector remoteListener = new Vector<>(2);
  private MonitorServer remote;
  private MonitorObserverImpl observerImpl = null;
  private boolean remoteConnected;
  protected Object chartEncodingSync = new Object();
  private transient int updateCount = 0;
  private transient Monitor2DB dbMonitor;
  private boolean propertiesChanged;

  static {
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
   * Builds only the UI. Session, repository, targets and config stay null. Exceptions from jbInit
   * are printed and not rethrown, so the panel is still created.
   */
  public MonitorConfigPanel() {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  public MonitorConfigPanel(JFrame frame, Snmp session, MIBRepository rep,
                            DefaultRepositoryManager repMan,
                            Hashtable targets, UserConfigFile config,
                            boolean useChart3d) {
    // The useChart3d flag picks both the chart type and whether the properties object is bound to
    // the 3D chart or the 2D chart. Both are bound to valuesModel.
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
    // Falls back to 20 when the config file has no MaxRepetitions entry.
    maxrep =
        config.getInteger("mibexplorer.MaxRepetitions", 20);
    initModel();
    // Popup and tooltip logic reach the cell data through model coordinates. The hard-coded popup
    // item indexes below rely on the order in which items are added to the menu further down.
    this.table = new ExtendedTable() {
      @Override
      public String getToolTipText(MouseEvent event) {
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

      // Items 5, 6 and 7 are Enable Alarm, Disable Alarm and Delete Alarm, counting the separators
      // added between the menu items. With no alarm on the row, all three are disabled. With an
      // active alarm, only Disable and Delete are enabled. With an inactive alarm, only Enable and
      // Delete are enabled. Configure Alarm stays enabled in every case. When no row is selected
      // the popup is refused.
      @Override
      public boolean isPopupAllowed(int x, int y) {
        int row;
        if ((row = TableUtils.getFirstSelectedRow(table)) >= 0) {
          AlarmConfig config = (AlarmConfig)model.getTableDataItem(row, COL_ALARM);
          TablePopupMenu menu = super.getPopupMenu();
          if (config == null) {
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
    table.setRowHidden(0, true);
    // Style values are kept in the model but not shown, and are edited through the Style... popup
    // item instead.
    table.setColumnHidden(COL_STYLE, true);
    table.setColumnLabelDisplay(true);
    table.setRowLabelDisplay(true);
    table.setResizeEven(false);
    table.setDataSource(model);
    table.setVisibleRows(20);
    table.setPopupMenuEnabled(false);
    table.setAllowCellResize(2);
    table.setCharWidth( -1, 2);
    table.setVertSBTrackColumn( -1);
    table.setAutoScroll(1);
    table.setCharHeight( -1, 1);
    // The order of these addItem and separator calls fixes the component indexes 0 to 7 that
    // isPopupAllowed enables by number. Inserting, removing or reordering an entry shifts those
    // indexes.
    TablePopupMenu menu = table.getPopupMenu();
    menu.addItem(CONFIG_STYLE, this);
    menu.add(new JSeparator());
    menu.addItem(CONFIG_SET_TARGET, this);
    menu.add(new JSeparator());
    menu.addItem(CONFIG_ALARM, this);
    menu.addItem(CONFIG_ACTIVATE_ALARM, this);
    menu.addItem(CONFIG_DEACTIVATE_ALARM, this);
    menu.addItem(CONFIG_DELETE_ALARM, this);

    // The popup is switched on only after every item exists, so component indexes 5 to 7 are
    // present whenever isPopupAllowed runs.
    table.setPopupMenuEnabled(true);

    values.setColumnLabelDisplay(true);
    values.setRowLabelDisplay(true);
    values.setResizeEven(false);
    values.setDataSource(valuesModel);
    values.setPopupMenuEnabled(false);
    values.setVertSBTrackColumn( -1);
    values.setAutoScroll(1);
    values.getDefaultCellStyle().setEditable(false);
    values.setSelectionPolicy(2);
    values.setVertSBTrack(1);
    // The value table starts empty, and rows are added as polled data arrives.
    valuesModel.setNumRows(0);
    values.addCellDisplayListener(new DataTableCellDisplayListener());

    setStyle();

    initView();
    // As in the no-argument constructor, a failure in jbInit is only printed, and the remaining
    // setup still runs.
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    // Table listeners are attached only after the model, popup menu and layout are set up.
    table.addCellDisplayListener(this);
    table.addSelectListener(this);
    values.addSelectListener(this);
    table.addEditCellListener(this);
    table.addResizeCellMotionListener(
        new JTableColumnResizeEmulator(2));
    table.setSelectionPolicy(2);
    updateButtons();
    initDnD();
    showChart();
    // The first navigator row is selected before the selection listener is attached, so this
    // initial selection does not reach valueChanged.
    navigator.setSelectionRow(0);
    navigator.addTreeSelectionListener(this);

    // One update queue is shared by all panels because the field is static. Only the first panel
    // built through this constructor starts it, and later panels reuse it.
    if (updateQueue == null) { // start an updater thread
      updateQueue = new UpdateQueue();
      updateQueue.start();
    }
  }

}
