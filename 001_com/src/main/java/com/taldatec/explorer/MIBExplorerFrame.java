package com.taldatec.explorer;
import com.taldatec.common.ExportPanel;
import com.taldatec.common.SearchPanel;
import com.taldatec.common.StandardFrame;
import com.taldatec.common.TableSorter;
import com.taldatec.common.help.HelpViewer;
import com.taldatec.common.table.ExtendedTable;
import com.taldatec.commons.log.LogPanel;
import com.taldatec.commons.log.LogPreferencesPanel;
import com.taldatec.commons.ui.InstantSearchListener;
import com.taldatec.commons.ui.InstantSearchPanel;
import com.taldatec.commons.ui.PopupFindAction;
import com.taldatec.explorer.ber.BERLogPanel;
import com.taldatec.explorer.cfg.Preferences;
import com.taldatec.explorer.traps.TrapProxy;
import com.taldatec.explorer.traps.TrapReceiverDialog;
import com.taldatec.explorer.traps.TrapTabbedPanel;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.event.MIBModuleListener;
import com.taldatec.mib.event.MIBObjectListener;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.GenTargetListener;
import com.taldatec.util.Regex;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.data.JCVectorDataSource;
import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.util.GregorianCalendar;
import java.util.TreeMap;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.snmp4j.CommandResponder;
import org.snmp4j.Snmp;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;

/**
 * Main window of the explorer. It implements the listener interfaces itself, so one instance is
 * the handler for menu and button actions, tree selection, tab changes, hyperlinks, drag and drop,
 * clipboard ownership and window events. As an SNMP4J CommandResponder it also receives incoming
 * PDUs, which arrive on SNMP4J threads and not on the Swing event thread.
 */
public final class MIBExplorerFrame
  extends JFrame
  implements InstantSearchListener, MIBModuleListener, MIBObjectListener,
             GenTargetListener, JCSelectListener, ClipboardOwner,
             DragGestureListener, DragSourceListener,
             DropTargetListener, ActionListener, ItemListener,
             WindowListener,
             ChangeListener,
             HyperlinkListener,
             TreeSelectionListener,
             CommandResponder {

  JFileChooser fileChooser = new JFileChooser("");
  
  public static final String APPLICATION_NAME = "mxp";

  ExportPanel exportPanel;

  private JPanel contentPanel;
  private JMenuBar menuBar = new JMenuBar();
  private JMenu fileMenu2 = new JMenu();
  private JMenuItem editMenuItem = new JMenuItem();
  private JMenuItem installItem = new JMenuItem();

  private JMenu helpMenu2 = new JMenu();
  private JMenuItem aboutItem = new JMenuItem();
  private JToolBar mainToolBar = new JToolBar();
  private JToolBar secondaryToolBar = new JToolBar();
  private JPanel toolPanel = new JPanel();
  /**
   * This passes the frame to the panel while the frame is still being built. Fields declared below
   * this line are still null when the panel's constructor runs.
   */
  private InstantSearchPanel instantSearchPanel = new InstantSearchPanel(this, 10);
  private JButton actionButton = new JButton();
  private ImageIcon iconSlot1;
  private ImageIcon exportIcon;
  private ImageIcon closedIcon;
  private ImageIcon hiddenIcon;
  private ImageIcon backIcon;
  private ImageIcon findAgainIcon;
  private ImageIcon editIcon;
  private ImageIcon closeIcon;
  private ImageIcon addIcon;
  private ImageIcon deleteIcon;
  private ImageIcon iconSlot11;

  /**
   * Every icon below is loaded through the context class loader while the class is being
   * initialized. If a resource is missing, getResource returns null and ImageIcon(URL) throws, so
   * class initialization fails and no frame can be created.
   */
  public static ImageIcon imageOpen16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/general/Open16.gif"));

  public static ImageIcon imageSaveAs16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/general/SaveAs16.gif"));

  public static ImageIcon imageNew16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/general/New16.gif"));

  public static ImageIcon imageServer16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/development/Server16.gif"));

  public static ImageIcon imageDeploy16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/development/ApplicationDeploy16.gif"));

  public static ImageIcon imageImport16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/general/Import16.gif"));

  public static ImageIcon imageExport16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/general/Export16.gif"));

  public static ImageIcon imageContextualHelp16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/general/ContextualHelp16.gif"));

  public static ImageIcon imagePreferences16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/general/Preferences16.gif"));

  public static ImageIcon imageProperties16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/general/Properties16.gif"));

  public static ImageIcon imageFind16 = imageFind16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/general/Find16.gif"));
  /**
   * Static fields initialize in textual order, so imageFind16 already holds its icon here. This 24
   * name therefore shares the same 16-pixel instance. If this line moved above imageFind16, it
   * would be null.
   */
  public static ImageIcon imageFind24 = imageFind16;

  public static ImageIcon imageFindAgain16 = imageFindAgain16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/general/FindAgain16.gif"));
  /**
   * The same order rule applies: this alias must stay below imageFindAgain16.
   */
  public static ImageIcon imageFindAgain24 = imageFindAgain16;

  public static ImageIcon imageEdit16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/general/Edit16.gif"));

  public static ImageIcon imageAdd16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/general/Add16.gif"));

  public static ImageIcon imageInfo16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/general/Information16.gif"));

  public static ImageIcon imageHelp16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/general/Help16.gif"));

  public static ImageIcon imageDelete16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/general/Delete16.gif"));

  public static ImageIcon image16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "com/taldatec/common/images/icon16.gif"));
  public static ImageIcon imageTable16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "com/taldatec/common/table/Table16.gif"));

  public static ImageIcon imageGrid16 = imageGrid16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "com/taldatec/common/table/Grid16.gif"));
  /**
   * This shares the imageGrid16 instance and must stay below it to be non-null.
   */
  public static ImageIcon imageGrid24 = imageGrid16;

  public static ImageIcon imageCopy16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/general/Copy16.gif"));

  public static ImageIcon imageAbout16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/general/About16.gif"));

  public static ImageIcon imageUp16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/navigation/Up16.gif"));

  public static ImageIcon imageDown16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/navigation/Down16.gif"));

  public static ImageIcon imageBookmarks16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/general/Bookmarks16.gif"));

  public static ImageIcon imageBrowse16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/development/WebComponent16.gif"));

  public static ImageIcon imageWalk16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/development/WebComponentAdd16.gif"));

  public static ImageIcon imageHome16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/navigation/Home16.gif"));

  public static ImageIcon imageBack16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/navigation/Back16.gif"));

  public static ImageIcon imageForward16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/navigation/Forward16.gif"));

  /**
   * Both aliases depend on imageBack16 and imageForward16 above. They hold the 16-pixel icons
   * under 24 names.
   */
  public static ImageIcon imageBack24 = imageBack16;
  public static ImageIcon imageForward24 = imageForward16;
  
  public static ImageIcon imagePlay16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/media/Play16.gif"));

  public static ImageIcon imageStop16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/media/Stop16.gif"));

  /**
   * Despite the 24 name, this loads the 16-pixel print graphic.
   */
  public static ImageIcon imagePrint24 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/general/Print16.gif"));

  public static ImageIcon imageRefresh16 = imageRefresh16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/general/Refresh16.gif"));
  /**
   * This alias must stay below imageRefresh16 to share its icon rather than hold null.
   */
  public static ImageIcon imageRefresh24 = imageRefresh16;

  public static ImageIcon imageCompareSnapshots16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "com/taldatec/explorer/CompareSnapshots16.gif"));

  /**
   * This loads the same resource as imageDeploy16, but as a separate ImageIcon instance.
   */
  public static ImageIcon imageInstall16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/development/ApplicationDeploy16.gif"));

  /**
   * This is captured once, when the class is initialized and before any frame exists. Later
   * windows all see the same start time.
   */
  public static final long applicationStart = System.currentTimeMillis();

  private BorderLayout borderLayout = new BorderLayout();
  private DefaultTreeModel treeModel = null;
  private DefaultMutableTreeNode rootNode = null;
  private DefaultMutableTreeNode previousNode = null;
  private DefaultMutableTreeNode currentNode = null;
  
  JPopupMenu popupMenu = new JPopupMenu();
  TreePath selectedPath = null;

  private DragSource dragSource = DragSource.getDefaultDragSource();
  
  UserConfigFile config = new UserConfigFile();
  DefaultRepositoryManager repositoryManager = new DefaultRepositoryManager();
  MIBRepository mibRepository = new MIBRepository(true);
  /**
   * Keys are ordered by ObjectID, so bookmarks iterate in OID order. Adding an OID that is already
   * present replaces its label instead of adding a second entry. The cell renderer below holds
   * this same map, so changes show up in the tree.
   */
  TreeMap<ObjectID, String> bookmarks = new TreeMap<ObjectID, String>();

  /**
   * Instance fields initialize top to bottom, so mibRepository and bookmarks must stay declared
   * above this line. Otherwise the renderer would be built with nulls.
   */
  private ExplorerTreeCellRenderer treeCellRenderer =
      new ExplorerTreeCellRenderer(mibRepository, bookmarks);
  /**
   * This is resolved during instance initialization, before the constructor body runs. In a
   * headless environment getSystemClipboard throws, so the frame cannot be created there.
   */
  private Clipboard clipboard = getToolkit().getSystemClipboard();
  private DefaultMutableTreeNode lastMatchNode = null;
  Regex searchRegex = null;

  public static Image explorerIcon;

  /**
   * The trailing space separates the prefix from any text appended to form the window title.
   */
  private static String titlePrefix = "MIB Explorer ";

  public static final String SYNTAXES = "Textual-Conventions";
  public static final String OBJECTS = "Objects";

  private JMenuItem deleteMenuItem = new JMenuItem();
  private JMenuItem aboutMenuItem = new JMenuItem();

  private JMenuItem compileMenuItem = new JMenuItem();
  private JMenuItem exportMenuItem2 = new JMenuItem();
  private JSplitPane mainSplitPane = new JSplitPane();
  private JScrollPane treeScrollPane = new JScrollPane();
  JTree tree = new JTree();
  JTabbedPane tabbedPane = new JTabbedPane();
  JTabbedPane bottomTabs = new JTabbedPane();
  JScrollPane detailScrollPane = new JScrollPane();
  /**
   * The HTML content type makes the pane render details as HTML and lets hyperlink events reach
   * this frame as its HyperlinkListener.
   */
  JEditorPane detailPane =
      new JEditorPane("text/html",
                      "");
  private LogPanel logPanel;
  /**
   * Messages from the frame go to the "Explorer" logger, separate from the MIB compilation and
   * deletion loggers created in the static block.
   */
  LogAdapter logger = LogFactory.getLogger("Explorer");

  private byte licenseType;
  private GregorianCalendar licenseExpiry;
  private JMenuItem openMenuItem;
  private JMenuItem closeMenuItem;
  private JButton openButton;
  private JButton closeButton;
  private JButton copyButton;
  private JButton deleteButton;
  private JButton exportButton;
  private JButton importButton;
  private JButton findButton;
  private JButton findAgainButton;
  private JMenu fileMenu;
  private JMenu editMenu;
  private JMenu viewMenu;
  private JMenuItem copyMenuItem;
  private JMenuItem pasteMenuItem;
  private JMenuItem deleteMenuItem2;
  private JMenuItem selectAllMenuItem;
  private JMenuItem exportMenuItem;
  private JMenuItem importMenuItem;
  private JMenuItem printMenuItem;
  private JMenuItem exitMenuItem;
  private JSplitPane treeSplitPane;
  ExtendedTable resultTable;
  MIBSetPanel setPanel;
  private boolean initialized;
  /**
   * This is final without an initializer, so it must be assigned exactly once in the static block
   * below.
   */
  private static final String[] applicationTags;
  private JCVectorDataSource dataSource;
  private TableSorter tableSorter;
  private StandardFrame standaloneFrame;
  BrowsePanel browsePanel;
  Snmp snmp;
  private TrapProxy trapProxy;
  private TrapTabbedPanel trapTabbedPanel;
  private TrapReceiverDialog trapReceiverDialog;
  private Preferences preferences;
  TargetConfiguration targetConfiguration;
  GenTarget genTarget;
  private JMenuItem connectMenuItem;
  private JMenuItem disconnectMenuItem;
  private JMenuItem addTargetMenuItem;
  private JMenuItem removeTargetMenuItem;
  private JMenuItem editTargetMenuItem;
  private JMenuItem duplicateMenuItem;
  private JMenuItem cutMenuItem;
  private JMenuItem clearMenuItem;
  private JMenuItem graphMenuItem;
  private JMenuItem filterMenuItem;
  private JMenu targetMenu;
  private JComboBox targetComboBox;
  private JLabel statusLabel;
  private JButton targetButton;
  private JMenuItem copyMenuItem2;
  private JMenuItem encodingMenuItem;
  private JToolBar auxToolBar;
  private JMenuItem hexDumpMenuItem;
  private JMenuItem prettyMenuItem;
  private JMenuItem removeMenuItem;
  private JMenuItem findNextMenuItem;
  private JMenuItem fontMenuItem;
  private MultiTabbedPanel mainTabs;
  private MultiTabbedPanel trapPanel;
  private MultiTabbedPanel monitorPanel;
  private BERLogPanel berLogPanel;
  private JPanel centerPanel;
  private JPanel auxPanel;
  private JButton auxButton;
  private JMenu toolsMenu;
  private JMenuItem clearGraphMenuItem;
  private JMenuItem clearLogMenuItem;
  JCheckBoxMenuItem bookmarkMenuItem2;
  private JMenu logMenu;
  private JCheckBoxMenuItem bookmarkCheckItem;
  private JMenuItem findMenuItem;
  private JMenuItem helpMenuItem;
  private JMenuItem aboutMenuItem2;
  private JButton helpButton;
  private JMenuItem checkUpdateItem;
  private JMenuItem documentationMenuItem;
  private JMenu helpMenu;
  private JMenuItem discoverMenuItem;
  private JMenuItem editTargetMenuItem2;
  private JMenuItem walkMenuItem;
  private JMenuItem browseMenuItem;
  private JMenuItem snapshotMenuItem;
  private JMenuItem compareMenuItem;
  private JMenuItem trapMenuItem;
  RequestObserverPanel requestObserverPanel;
  private JMenu debugMenu;
  private JMenuItem logLevelMenuItem;
  private JMenuItem descriptionMenuItem;
  private JMenuItem memoryMenuItem;
  private JMenuItem gcMenuItem;
  private JMenuItem threadDumpMenuItem;
  private JMenuItem systemInfoMenuItem;
  private JMenuItem exportTrapsMenuItem;
  private LogPreferencesPanel logPreferencesPanel;
  private byte defaultFlag;
  private SearchPanel searchPanel2;
  private BorderLayout borderLayout2;
  HelpViewer helpViewer;
  HelpViewer helpViewer2;
  private JMenuItem contentsMenuItem;
  private JMenuItem expandMenuItem;
  private JMenuItem collapseMenuItem;
  private JMenuItem copyOidMenuItem;
  private Vector columnVector;
  private int columnIndex;
  private boolean busy;
  private JButton backButton;
  private JButton forwardButton;
  private JMenuItem backMenuItem;
  private JMenuItem forwardMenuItem;
  private JButton homeButton;
  /**
   * This is assigned once in the static block. Its order sets the order of the search categories.
   */
  private static final String[] searchCategories;
  private JMenu historyMenu;
  private Vector[] dataVectors;
  private JMenuItem tableViewMenuItem;
  private JMenuItem gridViewMenuItem;
  private JMenuItem snapshotViewMenuItem;
  private JMenuItem bookmarkMenuItem;
  private JMenuItem addBookmarkMenuItem;
  private JMenuItem removeBookmarkMenuItem;
  private JMenu experimentalMenu;
  private JMenuItem agentMenuItem;
  private JMenuItem simulatorMenuItem;
  private JMenuItem debugLevelItem;
  private JMenuItem scriptMenuItem;
  private PopupFindAction popupFindAction;

  static {
    // These calls run only for their side effect of creating the named loggers when the class
    // loads, and the returned adapters are discarded. The static block runs after all static icon
    // fields above, because static initialization follows textual order.
    LogFactory.getLogger("MIB.compilation");
    LogFactory.getLogger("MIB.deletion");
    // This assigns the static final array declared above. The array contents stay mutable even
    // though the reference is final.
    applicationTags = new String[]{ "MIB"};
    searchCategories = new String[] { "Object IDs", "Object Names", "Descriptions", "Instances"};
    String nm[] = new String[] { "Object IDs", "Object Names", "Descriptions"};
  }
}
