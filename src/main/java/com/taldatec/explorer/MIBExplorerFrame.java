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
import javax.swing.JComponent;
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
import com.taldatec.common.ChangeManager;
import com.taldatec.common.ModuleCellDisplayListener;
import com.taldatec.common.SortLabel;
import com.taldatec.common.StatusBar;
import com.taldatec.common.lf.LookAndFeelConfigPanel;
import com.taldatec.commons.log.LogAppender;
import com.taldatec.commons.ui.JCTablePopupFindAction;
import com.taldatec.commons.ui.PopupSearchKeyListener;
import com.taldatec.explorer.cfg.MIBExplorerConfig;
import com.taldatec.explorer.cfg.SNMPv3Settings;
import com.taldatec.explorer.cfg.ViewSettings;
import com.taldatec.explorer.topology.TopologyPanel;
import com.taldatec.util.license.LicenseDialog;
import com.taldatec.util.license.Validate;
import com.klg.jclass.table.JCCellPosition;
import com.klg.jclass.table.TablePopupMenu;
import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeSelectionModel;
import org.snmp4j.SNMP4JSettings;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.TSM;
import org.snmp4j.security.USM;
import com.taldatec.common.help.HelpViewerFactory;
import com.taldatec.common.setup.JARUpdater;
import com.taldatec.common.setup.SystemIdGenerator;
import com.taldatec.util.gui.PasswordPanel;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JDialog;
import com.taldatec.common.AliasMIBObjectsPanel;
import com.taldatec.common.StandardDialog;
import com.taldatec.common.images.ToolBarUtils;
import com.taldatec.common.setup.JARInstaller;
import com.taldatec.common.tree.TreeUtils;
import com.taldatec.commons.mib.editor.SmiEditorDialog;
import com.taldatec.commons.ui.JTextComponentFindAction;
import com.taldatec.mib.MIBImport;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.talvador.smi.SmiCompiler;
import com.talvador.smibridge.SmiManagerBridge;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import com.taldatec.commons.mib.editor.SmiEditorPanel;
import com.taldatec.explorer.cfg.TrapReceiverSettings;
import com.taldatec.explorer.editors.BookmarkEditor;
import com.taldatec.explorer.usm.UsmKeyChangeDialog;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.event.MIBModuleEvent;
import com.taldatec.smiparser.SMI;
import com.taldatec.util.gui.ShowHtmlDialog;
import com.klg.jclass.table.JCCellRange;
import java.util.Iterator;
import java.util.List;
import javax.swing.Icon;
import javax.swing.event.TreeSelectionEvent;
import com.taldatec.common.ModulesSelectionDialog;
import com.taldatec.common.ProgressWatcher;
import com.taldatec.commons.ui.ComboBoxPopupFindAction;
import com.taldatec.mib.ObjectIDFormatException;
import com.taldatec.smiparser.ModuleInfo;
import com.objectspace.jgl.OrderedMapIterator;
import com.objectspace.jgl.Pair;
import java.awt.AWTPermission;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.SortedMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import javax.swing.ProgressMonitor;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;
import com.taldatec.common.text.ListFormatter;
import com.taldatec.commons.ui.DepthFirstReverseEnumeration;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.text.ParseException;
import java.util.Arrays;
import java.util.NoSuchElementException;
import com.taldatec.common.ShuffleDialog;
import com.taldatec.mib.IndexStruct;
import org.snmp4j.PDU;
import org.snmp4j.Target;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;
import com.taldatec.common.ExportThread;
import com.taldatec.common.MIBDeletionDialog;
import com.taldatec.common.MIBObjectInfoPanel;
import com.taldatec.explorer.grid.MIBGridTablePanel;
import com.taldatec.explorer.grid.MIBTreeData;
import com.taldatec.smiparser.SMIParseException;
import com.klg.jclass.table.JCSelectEvent;
import com.talvador.smibridge.CompilerProgressMonitor;
import java.awt.Component;
import java.awt.Toolkit;
import javax.swing.UIManager;
import com.taldatec.common.ComboInputPanel;
import com.taldatec.common.tree.DumpMIBTree;
import com.taldatec.explorer.tree.DumpMIBInstanceTree;
import com.taldatec.mib.event.MIBObjectEvent;
import com.taldatec.snmp.GenTargetEvent;
import com.taldatec.snmp.UserProfile;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TreeSet;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.TransportMapping;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthenticationProtocol;
import org.snmp4j.security.PrivacyProtocol;
import org.snmp4j.security.UsmUser;
import com.taldatec.common.SearchMIBRepository;
import com.taldatec.util.ExampleFileFilter;
import com.taldatec.explorer.snapshots.SnapshotModel;
import com.taldatec.explorer.snapshots.SnapshotPanel;
import com.taldatec.explorer.snmp.SerializableMIBInstance;
import java.awt.Frame;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.FileInputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import javax.swing.event.ChangeEvent;
import org.snmp4j.smi.OctetString;
import com.taldatec.common.PreferencesPanel;
import com.taldatec.common.table.ExtendedListTable;
import com.taldatec.explorer.dh.DiffieHelmanKeyExchangePanel;
import com.taldatec.explorer.snapshots.SnapshotCompareWizard;
import com.taldatec.util.gui.VerticalFlowLayout;
import com.klg.jclass.table.data.JCEditableVectorDataSource;
import com.taldatec.commons.mib.SmiParserLogPanel;
import com.taldatec.commons.mib.SmiParserResultDialog;
import com.taldatec.explorer.dh.DiffieHelmanKickstartPanel;
import com.taldatec.util.FileUtilities;
import com.taldatec.util.gui.ShowDialogLater;
import com.talvador.smi.CompilationResult;
import java.util.Objects;
import java.util.Random;

/**
 * Main window of the explorer. It implements the listener interfaces itself, so one instance is
 * the handler for menu and button actions, tree selection, tab changes, hyperlinks, drag and drop,
 * clipboard ownership and window events. As an SNMP4J CommandResponder it also receives incoming
 * PDUs, which arrive on SNMP4J threads and not on the Swing event thread.
 */
/**
 * This is the main MIB Explorer window. The frame itself is the listener for several components,
 * including the tabbed pane's changes, the target combo box's items, the detail pane's hyperlinks
 * and instant search input.
 */
/**
 * The main application window displaying the MIB tree, node details and
 * all configuration dialogs.
 */
/**
 * Main explorer window. It is its own listener for many event types, for example the target combo
 * box's item events and the tree's drag source events.
 */
/**
 * The <code>MIBExplorerFrame</code> is the main window in the MIB Explorer.
 */
/**
 * The main MIB explorer frame for the MIB Explorer.
 */
/**
 * <p>Main frame of MIB-Explorer. The MIB modules, SNMPv3 USM users, targets
 * (agents), and request results are maintained here.</p>
 *
 */
/**
 * The main explorer window. It is registered as its own listener for tree, search, drag and drop,
 * window, target and SNMP command events. The static helpers below take the frame explicitly and
 * work on its fields.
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

  /**
   * The file chooser.
   */
  JFileChooser fileChooser = new JFileChooser("");
  
  public static final String APPLICATION_NAME = "mxp";

  /**
   * The export panel.
   */
  // tabbed pane components
  ExportPanel exportPanel;

  /**
   * The content panel.
   */
  private JPanel contentPanel;
  /**
   * The menu bar.
   */
  private JMenuBar menuBar = new JMenuBar();
  private JMenu fileMenu = new JMenu();
  private JMenuItem exitMenuItem = new JMenuItem();
  private JMenuItem installItem = new JMenuItem();

  private JMenu helpMenu = new JMenu();
  private JMenuItem aboutItem = new JMenuItem();
  private JToolBar mainToolBar = new JToolBar();
  /**
   * The tool bar.
   */
  private JToolBar secondaryToolBar = new JToolBar();
  private JPanel toolPanel = new JPanel();
  /**
   * This passes the frame to the panel while the frame is still being built. Fields declared below
   * this line are still null when the panel's constructor runs.
   */
    /**
  * The instant search panel.
  */
  private InstantSearchPanel instantSearchPanel = new InstantSearchPanel(this, 10);
  private JButton openCloseButton = new JButton();
  private ImageIcon iconSlot1;
  private ImageIcon exportIcon;
  /**
   * Icon returned by getIcon for leaf nodes.
   */
  private ImageIcon importIcon;
  private ImageIcon preferencesIcon;
  private ImageIcon findIcon;
  private ImageIcon findAgainIcon;
  private ImageIcon editIcon;
  private ImageIcon refreshIcon;
  private ImageIcon addIcon;
  private ImageIcon deleteIcon;
  private ImageIcon iconSlot11;

  /**
   * Every icon below is loaded through the context class loader while the class is being
   * initialized. If a resource is missing, getResource returns null and ImageIcon(URL) throws, so
   * class initialization fails and no frame can be created.
   */
  // get a static copy of the icon
  public static ImageIcon imageOpen16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/general/Open16.gif"));

  /**
   * These static icons load when the class is first initialized, through the context class
   * loader. getResource returns null for a missing resource, and new ImageIcon with a null URL
   * throws, so every listed path must be on the classpath or the class fails to initialize.
   */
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

  /**
   * imageFind16, imageFindAgain16 and imageGrid16 have no initializer here. Unless they are
   * assigned before initUI runs, the Find, Find Again and Grid items get a null icon and show
   * none.
   */
  public static ImageIcon imageFind16 =
      new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
          "toolbarButtonGraphics/general/Find16.gif"));
  /**
   * Static fields initialize in textual order, so imageFind16 already holds its icon here. This 24
   * name therefore shares the same 16-pixel instance. If this line moved above imageFind16, it
   * would be null.
   */
  public static ImageIcon imageFind24 = imageFind16;

  public static ImageIcon imageFindAgain16 =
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
    /**
  * This copies the imageBack16 reference once, during class initialization. A later
  * reassignment of imageBack16 does not change imageBack24, which backButton uses.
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
  
  /**
   * Pop-up menu for the tree.
   */
  JPopupMenu popupMenu = new JPopupMenu();
  /**
   * The currently selected tree path.
   */
  TreePath selectedPath = null;

  private DragSource dragSource = DragSource.getDefaultDragSource();
  
  /**
   * The user settings.
   */
  // the user configuration/data
  UserConfigFile config = new UserConfigFile();
  DefaultRepositoryManager repositoryManager = new DefaultRepositoryManager();
  /**
   * The MIB database.
   */
  MIBRepository mibRepository = new MIBRepository(true);
  /**
   * Keys are ordered by ObjectID, so bookmarks iterate in OID order. Adding an OID that is already
   * present replaces its label instead of adding a second entry. The cell renderer below holds
   * this same map, so changes show up in the tree.
   */
    /**
  * All bookmarks.
  */
    /**
  * Sorted by ObjectID; the value is the string written out by saveTreeState.
  */
  TreeMap<ObjectID, String> bookmarks = new TreeMap<ObjectID, String>();

  /**
   * Instance fields initialize top to bottom, so mibRepository and bookmarks must stay declared
   * above this line. Otherwise the renderer would be built with nulls.
   */
    /**
  * This must stay below mibRepository. Field initializers run in declaration order, so moving
  * it above would hand the renderer a null repository.
  */
  private ExplorerTreeCellRenderer treeCellRenderer =
      new ExplorerTreeCellRenderer(mibRepository, bookmarks);
  /**
   * This is resolved during instance initialization, before the constructor body runs. In a
   * headless environment getSystemClipboard throws, so the frame cannot be created there.
   */
    /**
  * The clipboard.
  */
  private Clipboard clipboard = getToolkit().getSystemClipboard();
  /**
   * The last selected tree node.
   */
    /**
  * Null means there is no current match. The next findNext then restarts from the tree
  * selection.
  */
  private DefaultMutableTreeNode lastMatchNode = null;
  /**
   * searchRegex stays null until a search sets it.
   */
    /**
  * The search regular expression.
  */
    /**
  * Null until the search dialog has been confirmed once. Until then findNext opens the dialog.
  */
  Regex searchRegex = null;

  public static Image explorerIcon;

  /**
   * The trailing space separates the prefix from any text appended to form the window title.
   */
    private static String titlePrefix = "MIB Explorer "; //$NON-NLS-1$

  public static final String SYNTAXES = "Textual-Conventions";
  public static final String OBJECTS = "Objects";

  private JMenuItem setRepositoryMenuItem = new JMenuItem();
  private JMenuItem masterPasswordMenuItem = new JMenuItem();

  private JMenuItem compileMenuItem = new JMenuItem();
  private JMenuItem openCloseMIBMenuItem = new JMenuItem();
  /**
   * The main split pane.
   */
  private JSplitPane mainSplitPane = new JSplitPane();
  private JScrollPane treeScrollPane = new JScrollPane();
  /**
   * The MIB tree.
   */
  JTree tree = new JTree();
  JTabbedPane tabbedPane = new JTabbedPane();
  /**
   * The tabbed pane.
   */
  JTabbedPane bottomTabs = new JTabbedPane();
  /**
   * The detail pane.
   */
  JScrollPane detailScrollPane = new JScrollPane();
  /**
   * The HTML content type makes the pane render details as HTML and lets hyperlink events reach
   * this frame as its HyperlinkListener.
   */
    /**
  * The detail editor pane.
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

  private byte licenseType = 16;
  private GregorianCalendar licenseExpiry;
  private JMenuItem openMenuItem = new JMenuItem();
  private JMenuItem closeMenuItem = new JMenuItem();
  private JButton openButton = new JButton();
  private JButton closeButton = new JButton();
  private JButton copyButton;
  private JButton deleteButton = new JButton();
  private JButton exportButton = new JButton();
  private JButton importButton = new JButton();
  private JButton findButton = new JButton();
  private JButton findAgainButton;
  private JMenu mainEditMenu = new JMenu();
  private JMenu editMenu = new JMenu();
  private JMenu viewMenu = new JMenu();
  private JMenuItem reformatMenuItem = new JMenuItem();
  private JMenuItem pasteMenuItem = new JMenuItem();
  private JMenuItem targetsMenuItem = new JMenuItem();
  private JMenuItem selectAllMenuItem = new JMenuItem();
  private JMenuItem findAgainMenuItem = new JMenuItem();
  private JMenuItem refreshMenuItem = new JMenuItem();
  private JMenuItem printMenuItem = new JMenuItem();
  private JMenuItem editUsmUserMenuItem = new JMenuItem();
  /**
   * The tree split pane.
   */
  private JSplitPane treeSplitPane = new JSplitPane();
  ExtendedTable resultTable;
  /**
   * The set panel.
   */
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
  /**
   * The SNMP stack.
   */
  Snmp snmp;
  private TrapProxy trapProxy;
  /**
   * The trap panel.
   */
  private TrapTabbedPanel trapTabbedPanel;
  /**
   * The trap receiver dialog.
   */
  private TrapReceiverDialog trapReceiverDialog;
  private Preferences preferences;
  /**
   * The target configuration.
   */
  TargetConfiguration targetConfiguration;
  /**
   * The generic target.
   */
  GenTarget genTarget;
  private JMenuItem popupSetMenuItem = new JMenuItem();
  private JMenuItem popupCopyOidMenuItem = new JMenuItem();
  private JMenuItem copyNameMenuItem = new JMenuItem();
  private JMenuItem removeTargetMenuItem = new JMenuItem();
  private JMenuItem popupMultiTableMenuItem = new JMenuItem();
  private JMenuItem popupGridMenuItem = new JMenuItem();
  private JMenuItem popupGetMenuItem = new JMenuItem();
  private JMenuItem popupBrowseMenuItem = new JMenuItem();
  private JMenuItem popupWalkMenuItem = new JMenuItem();
  private JMenuItem editWalkMenuItem = new JMenuItem();
  private JMenu targetMenu = new JMenu();
  private JComboBox targetComboBox = new JComboBox();
  private JLabel statusLabel = new JLabel();
  private JButton targetButton = new JButton();
  private JMenuItem nodeInfoMenuItem = new JMenuItem();
  private JMenuItem encodingMenuItem;
  private JToolBar auxToolBar = new JToolBar();
  private JMenuItem hexDumpMenuItem;
  private JMenuItem prettyMenuItem;
  private JMenuItem removeMenuItem;
  private JMenuItem duplicateOidsMenuItem = new JMenuItem();
  private JMenuItem dhKeyChangeMenuItem = new JMenuItem();
  private MultiTabbedPanel mainTabs;
  private MultiTabbedPanel trapPanel;
  private MultiTabbedPanel monitorPanel;
  private BERLogPanel berLogPanel;
  private JPanel centerPanel;
  private JPanel auxPanel;
  private JButton auxButton;
  private JMenu toolsMenu = new JMenu();
  private JMenuItem clearGraphMenuItem;
  private JMenuItem previousBookmarkMenuItem = new JMenuItem();
  JCheckBoxMenuItem toggleBookmarkMenuItem = new JCheckBoxMenuItem();
  private JMenu popupBookmarksMenu = new JMenu();
  private JCheckBoxMenuItem bookmarkCheckItem = new JCheckBoxMenuItem();
  private JMenuItem previousItem = new JMenuItem();
  private JMenuItem helpMenuItem = new JMenuItem();
  private JMenuItem editBookmarksMenuItem = new JMenuItem();
  private JButton helpButton = new JButton();
  private JMenuItem editBrowseMenuItem = new JMenuItem();
  private JMenuItem deleteMIBMenuItem = new JMenuItem();
  private JMenu mibSetsMenu = new JMenu();
  private JMenuItem discoverMenuItem = new JMenuItem();
  private JMenuItem loadTargetMIBSetMenuItem = new JMenuItem();
  private JMenuItem walkMenuItem = new JMenuItem();
  private JMenuItem browseMenuItem;
  private JMenuItem snapshotMenuItem;
  private JMenuItem compareMenuItem;
  private JMenuItem trapMenuItem;
  RequestObserverPanel requestObserverPanel;
  private JMenu subtreeMenu = new JMenu();
  private JMenuItem logLevelMenuItem;
  private JMenuItem dumpMenuItem = new JMenuItem();
  private JMenuItem memoryMenuItem = new JMenuItem();
  private JMenuItem collapseAllMenuItem = new JMenuItem();
  private JMenuItem threadDumpMenuItem = new JMenuItem();
  private JMenuItem systemInfoMenuItem;
  private JMenuItem exportTrapsMenuItem = new JMenuItem();
  private LogPreferencesPanel logPreferencesPanel;
  /**
   * Only 0x30 and 0x50 make hasValidMode true.
   */
  private byte defaultFlag = 49;
  private SearchPanel searchPanel2;
  private BorderLayout borderLayout2 = new BorderLayout();
  /**
   * The help viewer.
   */
  HelpViewer helpViewer;
  HelpViewer apiHelpViewer;
  private JMenuItem contentsMenuItem = new JMenuItem();
  private JMenuItem editTableMenuItem = new JMenuItem();
  private JMenuItem editMultiTableMenuItem = new JMenuItem();
  private JMenuItem editGetMenuItem = new JMenuItem();
  private Vector columnVector = new Vector();
  private int columnIndex = -1;
  private boolean busy = false;
  private JButton backButton = new JButton();
  private JButton forwardButton = new JButton();
  private JMenuItem backMenuItem = new JMenuItem();
  private JMenuItem forwardMenuItem = new JMenuItem();
  private JButton homeButton = new JButton();
  /**
   * This is assigned once in the static block. Its order sets the order of the search categories.
   */
  private static final String[] searchCategories;
  private JMenu historyMenu;
  private Vector[] dataVectors;
  private JMenuItem tableViewMenuItem = new JMenuItem();
  private JMenuItem editMIBFileMenuItem = new JMenuItem();
  private JMenuItem snapshotViewMenuItem;
  private JMenuItem searchRepositoryMenuItem = new JMenuItem();
  private JMenuItem addBookmarkMenuItem = new JMenuItem();
  private JMenuItem removeBookmarkMenuItem = new JMenuItem();
  private JMenu snapshotsMenu = new JMenu();
  private JMenuItem agentMenuItem;
  private JMenuItem simulatorMenuItem;
  private JMenuItem openSnapshotMenuItem = new JMenuItem();
  private JMenuItem scriptMenuItem;
  private PopupFindAction popupFindAction;
  private JButton compileButton = new JButton();
  private JButton saveButton = new JButton();
  private JButton undoButton = new JButton();
  private JButton redoButton = new JButton();
  private JButton searchButton = new JButton();
  private JButton stopButton = new JButton();
  private JMenuItem renameMenuItem = new JMenuItem();
  /**
   * The table panel.
   */
  ExtendedTable table = new ExtendedTable() {
    @Override
    public final boolean isPopupAllowed(int x, int y) {
      // The returned menu is ignored. A popup is allowed only when the press hits a real cell;
      // XYToCell gives a negative row or column for headers and empty space.
      super.getPopupMenu();
      JCCellPosition position = MIBExplorerFrame.this.table.XYToCell(x, y);
      if (position.row >= 0 && position.column >= 0) {
        return true;
      }
      return false;
    }
  };
  private boolean proEdition;
  private JButton statisticsButton = new JButton("Statistics");
  private JMenuItem preferencesMenuItem = new JMenuItem();
  private JMenuItem reloadMenuItem = new JMenuItem();
  private JMenuItem dhKickstartMenuItem = new JMenuItem();
  private MultiTabbedPanel scriptsTab;
  private JButton clearLogButton = new JButton();
  private JMenuItem saveLogMenuItem = new JMenuItem();
  private JMenu bookmarkMenu = new JMenu();
  private JMenuItem getMenuItem = new JMenuItem();
  private JMenuItem getNextMenuItem = new JMenuItem();
  private JMenuItem setMenuItem = new JMenuItem();
  private JMenuItem hideMenuItem = new JMenuItem();
  private JMenuItem showMenuItem = new JMenuItem();
  private SearchPanel searchPanel = null;
  private JMenuItem expandAllMenuItem = new JMenuItem();
  private JMenu navigateMenu = new JMenu();
  private JMenuItem listViewMenuItem = new JMenuItem();
  private JMenuItem treeViewMenuItem = new JMenuItem();
  private JMenuItem experimentalOptionMenuItem = new JMenuItem();
  private JMenuItem resetMenuItem = new JMenuItem();
  private JMenuItem aboutJavaMenuItem = new JMenuItem();
    private ImageIcon openIcon;
    private ImageIcon snapshotsIcon;
    private DefaultMutableTreeNode lastNode = null;
    private JMenuItem setValueMenuItem = new JMenuItem();
    private MultiTabbedPanel extraTabs;
    private JButton setValueButton = new JButton();
    private JMenuItem selectionMenuItem = new JMenuItem();
    private JMenuItem tableEntryMenuItem = new JMenuItem();
    private DefaultMutableTreeNode 
	objectsNode   = null;
    private MultiTabbedPanel toolTabs;

    private JMenuItem menuItem    = new JMenuItem();
    private JMenuItem auxMenuItem = new JMenuItem();
    private JPanel mainPanel;
    
    private JMenu usmNonLocalizedMenu = new JMenu();
    private boolean gridViewEnabled;
    private JMenuItem usmUserMenuItem = new JMenuItem();
    private JMenuItem mibSetMenuItem = new JMenuItem();

    private ImageIcon openFolderIcon;
    private ImageIcon closedFolderIcon;
    private ImageIcon openMIBFileIcon;
    private ImageIcon closedMIBFileIcon;
    private ImageIcon closedTableFolderIcon;
    private ImageIcon openTableFolderIcon;

    private JMenu windowMenu = new JMenu();
    private JMenuItem windowListMenuItem = new JMenuItem();
    private JMenu bookmarksMenu = new JMenu();
    private JMenu keyChangeMenu = new JMenu();
    private JMenu multiTargetMenu = new JMenu();
    private JMenu windowsMenu = new JMenu();
    private JButton bookmarksButton = new JButton();
    private JButton findNextButton = new JButton();
    private JButton preferencesButton = new JButton();
    private JButton refreshButton = new JButton();
    private JButton setButton = new JButton();
    private JButton targetsButton = new JButton();
    private JMenuItem allWindowsMenuItem = new JMenuItem();
    private JMenuItem apiDocsMenuItem = new JMenuItem();
    private JMenuItem clearSubtreeMenuItem = new JMenuItem();
    private JMenuItem compareSnapshotsMenuItem = new JMenuItem();
    private JMenuItem compileMIBsMenuItem = new JMenuItem();
    private JMenuItem compileNewMIBsMenuItem = new JMenuItem();
    private JMenuItem editCopyOidMenuItem = new JMenuItem();
    private JMenuItem exportBrowsedMenuItem = new JMenuItem();
    private JMenuItem exportMIBsMenuItem = new JMenuItem();
    private JMenuItem extractSmiMenuItem = new JMenuItem();
    private JMenuItem gridMenuItem = new JMenuItem();
    private JMenuItem hideAbsentMenuItem = new JMenuItem();
    private JMenuItem licenseMenuItem = new JMenuItem();
    private JMenuItem newMIBSetMenuItem = new JMenuItem();
    private JMenuItem nextBookmarkMenuItem = new JMenuItem();
    private JMenuItem nextItem = new JMenuItem();
    private JMenuItem openMIBSetMenuItem = new JMenuItem();
    private JMenuItem saveBrowseSnapshotMenuItem = new JMenuItem();
    private JMenuItem saveMIBSetMenuItem = new JMenuItem();
    private JMenuItem saveTreeSnapshotMenuItem = new JMenuItem();
    private JMenuItem searchMenuItem = new JMenuItem();
    private JMenuItem setInstanceMenuItem = new JMenuItem();
    private JMenuItem tableMenuItem = new JMenuItem();
    private JMenuItem usmKeyChangeMenuItem = new JMenuItem();
    private JPanel scriptsPanel;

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

  public MIBExplorerFrame(UserConfigFile userConfig, boolean proEdition) {
    // Turned off before any USM user is created (updateUsers below), so stored users whose
    // passphrases are shorter than SNMP4J's minimum are still accepted.
    SNMP4JSettings.setCheckUsmUserPassphraseLength(false);
    this.proEdition = proEdition;

    dataVectors = new Vector[2];

    config = userConfig;
    dataVectors[0] = new Vector(15);
    dataVectors[1] = new Vector(15);

    enableEvents(AWTEvent.WINDOW_EVENT_MASK);

    repositoryManager.verbose = false;

    dataSource = new JCVectorDataSource();
    dataSource.setNumColumns(1);
    dataSource.setNumRows(0);
    dataSource.setColumnLabel(0, applicationTags[0]);
    tableSorter = new TableSorter(table, dataSource);
    table.setPopupMenuEnabled(true);
    TablePopupMenu popup = table.getPopupMenu();
    popup.addItem("Open...", this);
    popup.addItem("Close", this);
    table.setDataSource(dataSource);

    table.setResizeEven(false);
    table.setVariableEstimateCount(10);
    table.setPixelWidth(-998, 33002);
    table.setSelectionPolicy(3);
    table.setRowLabelDisplay(false);
    table.addSelectListener(this);
    table.addCellDisplayListener(new ModuleCellDisplayListener());
    table.setToolTipText("Double click on a MIB to expand all its nodes in the " +
                         "tree (double-click with Shift collapses MIB)");

    JCTablePopupFindAction popupFindAction = new JCTablePopupFindAction(false);
    PopupFindAction.installActions(table, new Action[] { popupFindAction } );
    table.addKeyListener(new PopupSearchKeyListener(popupFindAction));

    // load icon
    explorerIcon =
        new ImageIcon(
            MIBExplorer.class.getResource("MIBExplorerIcon.png")).getImage();
    setIconImage(explorerIcon);
    // change old license entries to new
    if (config.get("License", null) != null) {
      Enumeration entries = config.properties.propertyNames();
      while (entries.hasMoreElements()) {
        String key = (String)entries.nextElement();
        // Migrates old unprefixed keys, e.g. "License" becomes "mibexplorer.License", and the old
        // key is put as null. Keys starting with "log4j." or "mibexplorer." are kept as they are.
        // This runs only while an unprefixed "License" entry is still present.
        if (!key.startsWith("log4j.") && !key.startsWith("mibexplorer.")) {
          String value = config.get(key, null);
          String newKey = "mibexplorer."+key;
          config.put(newKey, value);
          config.put(key, null);
        }
      }
    }
    boolean licenseAccepted =
        config.getBoolean("mibexplorer.LicenseAccepted", false);
    // The agreement is shown until acceptance is stored (below). Any failure, including a missing
    // LICENSE.properties resource, ends the process with status 3.
    if (!licenseAccepted) {
      try {
        InputStream licenseIS = MIBExplorerFrame.class.
                                getResourceAsStream("LICENSE.properties");
        StringBuilder licenseText = new StringBuilder();
        // Reads in chunks sized by available() and stops as soon as read returns no bytes. The
        // text is decoded with the platform default charset.
        while (licenseIS.available() > 0) {
          byte[] b = new byte[licenseIS.available()];
          int len = licenseIS.read(b);
          if (len <= 0) break;
          licenseText.append(new String(b, 0, len));
        }
        JTextArea textArea = new JTextArea(licenseText.toString());
        textArea.setEditable(false);
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setPreferredSize(MIBExplorerConfig.getStandardDialogDimension (config));
        scrollPane.getViewport().add(textArea);
        String[] options = { "Accept", "Do not accept" };
        int result = JOptionPane.showOptionDialog (this,
                                                   scrollPane,
                                                   "License Agreement",
                                                   JOptionPane.YES_NO_OPTION,
                                                   JOptionPane.PLAIN_MESSAGE,
                                                   null,
                                                   options,
                                                   options[1]);
        // Index 1 of options is "Do not accept". Refusing ends the process with status 0 before
        // acceptance is stored.
        if (result == 1) {
          JOptionPane.showMessageDialog(
              this, new String[] {
              "Accepting the license agreement is required to",
              "run MIB Explorer. If you do not want to accept this",
              "license agreement, please send an e-mail to",
              "sales@vendor.example in order to get information",
              "on how to return your license."}, "Info",
              JOptionPane.INFORMATION_MESSAGE);
          System.exit(0);
        }
        config.putBoolean("mibexplorer.LicenseAccepted", true);
      }
      catch (Exception licEx) {
        licEx.printStackTrace();
        System.out.println("Could not display license text, aborting.");
        System.exit(3);
      }
    }

    byte[] licenseData = Validate.fromHexString(
        config.get("mibexplorer.License", null));
    byte[] regNumB = config.get("mibexplorer.LicenseKey", "").getBytes();
    Byte upgradeType = null;
    int validCheck = 0;
    int newVersion = 0;
    // With no stored license the dialog must be approved, otherwise the process exits with status
    // 1.
    if (licenseData == null || regNumB == null) {
      LicenseDialog dialog = new LicenseDialog(
          "no license",
          this,
          "License", true);
      dialog.setLocationRelativeTo(this);
      dialog.setVisible(true);
      if (!dialog.isApproved()) {
        dispose();
        System.exit(1);
      }
      licenseData = dialog.getLicense();
      regNumB = dialog.getLicenseKey();
    }
    validCheck = validateLicense(licenseData, regNumB, upgradeType);
    // Repeats until validateLicense returns a positive value. A negative result is read as an
    // upgrade license whose absolute value is the target version. The stored upgrade license is
    // then checked with licenseType as upgradeType. Example: -5 gives newVersion 5, and a
    // following result of 4 (5 - 1) passes the check below and leaves the loop.
    while (validCheck <= 0) {
      if (validCheck < 0) {
        upgradeType = licenseType;
        byte[] upgradeData = Validate.fromHexString(
            config.get("mibexplorer.LicenseUpgrade", null));
        byte[] upgradeKey = config.get("mibexplorer.LicenseKeyUpgrade", "").getBytes();
        newVersion = Math.abs(validCheck);
        validCheck = validateLicense(upgradeData, upgradeKey, upgradeType);
        if (validCheck <= 0) {
          validCheck = Math.abs(validCheck);
        }
      }
      // A positive result ends the loop only when no target version was derived or it equals
      // newVersion - 1. Any other positive result reports that the license cannot be upgraded.
      if (newVersion == 0 || (newVersion - 1) == validCheck || validCheck <= 0) {
        if (validCheck == 0) {
          int result = JOptionPane.showConfirmDialog(
              this, new String[] {
              "The current license information is invalid.",
              "Please enter a new license or press <Cancel>",
              "to stop the MIB Explorer application."}, "Invalid License",
              JOptionPane.OK_CANCEL_OPTION,
              JOptionPane.ERROR_MESSAGE);
          if (result == JOptionPane.CANCEL_OPTION) {
            System.exit(1);
          }
        } else if (validCheck < 0) {
          upgradeType = licenseType;
          newVersion = Math.abs(validCheck);
          int result = JOptionPane.showConfirmDialog(
              this, new String[] {
              "The license information entered is an upgrade license to",
              "version " + newVersion + ". To enable the license, please",
              "enter the license key for version " + (newVersion - 1) + " or",
              "or press <Cancel> to stop the MIB Explorer application."},
              "Invalid License",
              JOptionPane.OK_CANCEL_OPTION,
              JOptionPane.ERROR_MESSAGE);
          if (result == JOptionPane.CANCEL_OPTION) {
            System.exit(1);
          }
        } else {
          break;
        }
      }
      else {
        int result = JOptionPane.showConfirmDialog(
            this, new String[] {
            "The entered license cannot be upgraded to version "
            + newVersion + ".",
            "Please enter a license key for version " +
            (Math.abs(validCheck) - 1) + " or",
            "or press <Cancel> to stop the MIB Explorer application."},
            "Invalid License",
            JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.ERROR_MESSAGE);
        if (result == JOptionPane.CANCEL_OPTION) {
          System.exit(1);
        }
      }
      // Every pass that does not break ends with a new entry. Once upgradeType is set, the dialog
      // is titled as an upgrade and later checks pass that type on. Declining exits with status 1.
      LicenseDialog dialog = new LicenseDialog(
          ((upgradeType != null) ? "Unverified upgrade license" :
          "No valid license"),
          this,
          ((upgradeType != null) ? "Upgraded License" : "License"), true);
      dialog.setLocationRelativeTo(this);
      dialog.setVisible(true);
      if (!dialog.isApproved()) {
        dispose();
        System.exit(1);
      }
      licenseData = dialog.getLicense();
      regNumB = dialog.getLicenseKey();
      validCheck = validateLicense(licenseData, regNumB, upgradeType);
    }
    // The BER log panel must exist before the dispatcher that wraps it. The Snmp session below
    // uses that dispatcher for all its traffic.
    this.berLogPanel = new BERLogPanel(Collections.EMPTY_MAP, config, true);
    this.berLogPanel.addMIBObjectListener(this);
    ExplorerMessageDispatcher messageDispatcher = new ExplorerMessageDispatcher(this.berLogPanel);
    // Set before the Snmp session and security models are created.
    SNMP4JSettings.setExtensibilityEnabled(
        config.getBoolean("mibexplorer.BitString", false));

    if (config.get("tree.icons", null) == null) {
      LookAndFeelConfigPanel.setTreeIconConfig(config);
    }
    // Stored as the text "true" or "false".
    System.setProperty("com.taldatec.smi.storeMIBFileName",
                       ""+config.getBoolean("mibexplorer.compile.storeFilename", false));
    // The stored value must name a ReportSecurityLevelStrategy constant. valueOf throws
    // IllegalArgumentException on any other name, which aborts the constructor.
    String reportStrategy = config.get("mibexplorer.ReportStrategy",
            SNMP4JSettings.ReportSecurityLevelStrategy.noAuthNoPrivIfNeeded.toString());
    SNMP4JSettings.setReportSecurityLevelStrategy(
            SNMP4JSettings.ReportSecurityLevelStrategy.valueOf(reportStrategy));

    snmp = new InformDelayingSnmp(this, messageDispatcher);
    messageDispatcher.addMessageProcessingModel(new MPv1());
    messageDispatcher.addMessageProcessingModel(new MPv2c());
    // MPv3 gets the same configured engine ID that USM and TSM receive below, so all three agree
    // on the local engine.
    messageDispatcher.addMessageProcessingModel(
        new MPv3(SNMPv3Settings.getEngineID(config).getValue()));

    requestObserverPanel = new BrowseRequestObserverPanel(this, snmp, true);

    // Log repainting stays off at first; the hide action below turns it off again.
    logPanel = new LogPanel(this, requestObserverPanel, config.properties);
    logPreferencesPanel =
        new LogPreferencesPanel(config, LogAppender.CATEGORIES,
                                new LogAppender(logPanel));

    logPanel.setPreferencesPanel(logPreferencesPanel);

    logPanel.setRepaintEnabled(false);

    LicenseValidator lv = new LicenseValidator(this);
    lv.start();
    // A non-numeric MaxUndoSteps value throws NumberFormatException here. The default is 100
    // steps.
    ChangeManager.setMaximumNumberOfChanges(Integer.valueOf(config.get("mibexplorer.MaxUndoSteps", "100")));
    // Capacity hint only; the map is filled elsewhere.
    Hashtable targets = new Hashtable(5);
    trapProxy = new TrapProxy(config, genTarget, targets,
                              repositoryManager, snmp);
    trapProxy.loadConfig();
    trapReceiverDialog = new TrapReceiverDialog(trapProxy,
        mibRepository, this, config);

    // The trap status is shown as the title of tab index 2. Both methods check the tab count
    // because that tab may not exist yet; getMessage then returns "".
    trapReceiverDialog.setTitle(new StatusBar() {
      public void setMessage(String message) {
        if (tabbedPane.getComponentCount() > 2) {
          tabbedPane.setTitleAt(2, message);
        }
      }
      public String getMessage() {
        if (tabbedPane.getComponentCount() > 2) {
          return tabbedPane.getTitleAt(2);
        }
        return "";
      }
    });
    trapTabbedPanel = new TrapTabbedPanel(config);
    trapTabbedPanel.setTrapPanel(trapReceiverDialog);
    trapReceiverDialog.addMIBObjectListener(this);
    trapProxy.addTrapListener(trapReceiverDialog);

    setPanel = new MIBSetPanel(this);
    setPanel.setRepositoryManager(repositoryManager);
    setPanel.setConfig(config);
    browsePanel =
        new BrowsePanel(requestObserverPanel, snmp, config, mibRepository,
                        ViewSettings.getDisplayFormat(config),
                        true);
    browsePanel.addMIBObjectListener(this);
    browsePanel.setAllEditable(config.getBoolean("mibexplorer.SetReadonly", false));
    preferences =
        new Preferences(config, snmp, trapProxy,
                        mibRepository, repositoryManager);
    // Mappings for the pro edition are loaded before the default protocols are registered on the
    // shared SecurityProtocols instance.
    if (proEdition) {
      SNMPv3Settings.loadSecurityProtocolMappings(config);
    }
    // MD5, SHA and DES are added explicitly after the defaults.
    SecurityProtocols.getInstance().addDefaultProtocols();
    SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthMD5());
    SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthSHA());

    SecurityProtocols.getInstance().addPrivacyProtocol(
        new PrivDES());

    // USM uses the configured engine ID and boot counter. It must be registered before users are
    // added by updateUsers.
    SecurityModels.getInstance().
       addSecurityModel(
         new USM(SecurityProtocols.getInstance(),
                 SNMPv3Settings.getEngineID(config),
                 SNMPv3Settings.getEngineBoots(config)));

    SecurityModels.getInstance().addSecurityModel(
        new TSM(SNMPv3Settings.getEngineID(config), false));

    // Transport mappings are set up before snmp.listen() below.
    preferences.initTransportMappings(this);

    SNMP4JSettings.setNoGetBulk(config.getBoolean("mibexplorer.NoGetBulk", false));

    trapProxy.addTrapListener(this);

    targetConfiguration = new TargetConfiguration(config, snmp);
    // The master password is needed before load() can read the target configuration. Cancelling
    // exits with status 1.
    if (TargetConfiguration.isMasterPasswordNeeded(config)) {
      if (askMasterPassword(false) == JOptionPane.CANCEL_OPTION) {
        dispose();
        System.exit(1);
      }
    }
    targetConfiguration.load();
    updateUsers(targetConfiguration.getUsers());
    // The trap proxy and the BER log panel share the same target table as the PDU tabs.
    trapProxy.setTargets(targetConfiguration.getTargets());
    berLogPanel.setTargets(targetConfiguration.getTargets());

    mainTabs = new PDUTabbedPanel(config, this, this, snmp, mibRepository,
                                  targetConfiguration.getTargets());
    // Optional panels are loaded by reflection. If a class is missing or a constructor does not
    // match exactly, the stack trace is printed and the field stays null. MonitorPanel expects a
    // Hashtable, while ScriptsTab expects a Map.
    if (isGridViewAvailable()) {
      try {
        Class monitorPanelClass = Class.forName("com.taldatec.explorer.monitor.MonitorPanel");
        Constructor c = monitorPanelClass.getConstructor(UserConfigFile.class, JFrame.class, Snmp.class, MIBRepository.class,
                                                       DefaultRepositoryManager.class, Hashtable.class);
        monitorPanel = (MultiTabbedPanel) c.newInstance(config, this, snmp, mibRepository,
                                                           repositoryManager, targetConfiguration.getTargets());
        monitorPanel.setTrapProxy(trapProxy);
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
      try {
        Class scriptsTabClass = Class.forName("com.taldatec.explorer.script.ScriptsTab");
        Constructor c = scriptsTabClass.getConstructor(
            UserConfigFile.class, JFrame.class, Snmp.class, MIBRepository.class,
            DefaultRepositoryManager.class, java.util.Map.class);
        scriptsTab = (MultiTabbedPanel)c.newInstance(config, this, snmp, mibRepository,
                                               repositoryManager, targetConfiguration.getTargets());
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
      try {
        Class tftpPanelClass = Class.forName("com.taldatec.explorer.ftp.TFTPPanel");
        // Needs a public no-argument constructor; setConfig is called right after creation.
        auxPanel = (JPanel) tftpPanelClass.newInstance();
        Method m = tftpPanelClass.getMethod("setConfig", new Class[] {UserConfigFile.class});
        m.invoke(auxPanel, new Object[] { config });
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    centerPanel = null;
    try {
      // A transport failure is only reported; start-up continues with the session not listening.
      snmp.listen();
    }
    catch (IOException ex1) {
      JOptionPane.showMessageDialog(this,
                                    "Failed to initialize transport: " +
                                    ex1.getMessage(),
                                    "SNMP Initialization Error",
                                    JOptionPane.ERROR_MESSAGE);
    }
    if (isGridViewAvailable()) {
      try {
        centerPanel =
            new TopologyPanel(config, mibRepository, snmp,
                              targetConfiguration.getTargets());
        ((TopologyPanel)centerPanel).addGenTargetListener(this);
        // The topology panel also receives traps, so it must implement CommandResponder.
        trapProxy.addTrapListener((CommandResponder)centerPanel);
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    // Select the default target
    selectTarget(targetConfiguration.getCurrentTarget(null), true);
    try {
      // UI build errors are only printed; the frame is still completed below.
      initUI();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

    hideMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // Running GET threads are cancelled and log repainting is paused while the frame is
        // hidden.
        browsePanel.cancelGetThreads();
        setVisible(false);
        logPanel.setRepaintEnabled(false);
        setMessage("Application ready");
      }
    });
    showMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        setVisible(true);
        toFront();
      }
    });

    // Restores the stored layout. A malformed stored number skips every later step in this block,
    // including pack(), without any message.
    try {
      if (Boolean.parseBoolean(
          config.get("mibexplorer.VerticalSplit", "true"))) {
        mainSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
      }
      else {
        mainSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
      }
      mainSplitPane.setDividerLocation(
          Integer.parseInt(config.get("mibexplorer.DividerLocation",
                                      "200")));
      trapReceiverDialog.setDividerLocation(
          Integer.parseInt(config.get("mibexplorer.TrapDividerLocation",
                                      "200")));
      treeSplitPane.setDividerLocation(
          Integer.parseInt(config.get("mibexplorer.DividerLocationTree",
                                      "200")));

      Dimension defaultSize = new Dimension();
      defaultSize.height =
          Integer.parseInt(config.get("mibexplorer.SizeY", "768"));
      defaultSize.height =
          Integer.parseInt(config.get("mibexplorer.SizeY", "768"));
      defaultSize.width =
          Integer.parseInt(config.get("mibexplorer.SizeX", "1024"));
      // contentPanel is created in initUI. The default size is 1024 x 768.
      contentPanel.setPreferredSize(defaultSize);

      SortLabel sortLabel = (SortLabel)dataSource.getTableColumnLabel(0);
      // Sorts the module column in the -1 direction on start-up.
      sortLabel.setDirection(-1);
      tableSorter.sort();

      pack();
      // Runs after pack() so the panel has its real size.
      berLogPanel.initDividerLocations();
    }
    catch (Exception ex) {
    }

    // update view
    boolean resolveOIDs = isResolveOIDs();
    // OIDs are shown raw only when name resolution is off.
    browsePanel.setDisplayOID(!resolveOIDs);
    trapReceiverDialog.setDisplayOID(!resolveOIDs);
    boolean alarmPersistency = isAlarmPersistency();
    if (alarmPersistency) {
      File persistentNotificationsFile =
          new File(config.get("mibexplorer.NotificationHistoryPath", ""));
      // A missing history file only produces a status message. A load error is shown and logged,
      // but start-up continues.
      if (!persistentNotificationsFile.exists()) {
        setMessage("Notification history could not be loaded because " +
                   persistentNotificationsFile.getPath() + " does not exist!");
      }
      else {
        try {
          trapTabbedPanel.loadTrapHistoryXML(persistentNotificationsFile);
          setMessage("Notification history loaded");
        }
        catch (Exception ex) {
          setMessage("Could not load notification history: "+ex.getMessage());
          logger.error("Could not load notification history: "+ex.getMessage(), ex);
        }
      }
    }

    refreshTargets();
    updateTimerButtons();

    // The selection listener handles one node at a time.
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.addTreeSelectionListener(this);

    // Tree nodes can be dragged as copy or move; the frame itself accepts copy drops.
    dragSource.createDefaultDragGestureRecognizer(tree,
        DnDConstants.ACTION_COPY_OR_MOVE, this);
    setPanel.addMIBModuleListener(this);

    new DropTarget(this, DnDConstants.ACTION_COPY, this);
    // The MIB module table is filled off the event thread so the window can appear first.
    final Thread loadThread = new Thread(new ConfiguredMIBsLoader(this));

    // A final copy of the key is needed for the lambdas below, because regNumB is reassigned in
    // the license loop.
    final byte[] regNumBf = regNumB;

    exportTrapsMenuItem.addActionListener((ev) -> {
      runUpdateCheck(config, regNumBf, false);
    });
    // The start-up check passes true, while the menu action above passes false.
    final Thread checkThread =
        new Thread(() -> runUpdateCheck(config, regNumBf, true));
    // Runs after the constructor returns and after events already queued. Both background threads
    // start only once debug mode and the start component have been set.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        checkInstallation(MIBExplorerFrame.this, config);
        openRepository(MIBExplorerFrame.this);
        selectStartComponent();
        loadThread.start();
        checkThread.start();
      }
    });
  }

  /**
   * Gives the MIB tree the keyboard focus, so the user starts in the tree.
   */
  private void selectStartComponent() {
    tree.requestFocusInWindow();
  }

  private void runUpdateCheck(final UserConfigFile config,
                              byte[] keyValue,
                              boolean isSilent) {
    final JARUpdater.UpdateChecker checker =
        new JARUpdater.UpdateChecker(this,
            config.get("update.url",
                "https://updates.vendor.example"),
            9,
            titlePrefix.trim(),
            "mxp",
            keyValue,
            "5.0.9",
            SystemIdGenerator.generateSystemID(),
            this::trySaveSettings,
            null,
            isSilent ? config.get("update.check.ignore", null) : null
        );
    checker.setProcessResult(() -> {
      boolean isSilent_ = isSilent;
      JARUpdater.UpdateChecker checker_ = checker;
      MIBExplorerFrame frame = this;

      // The ignored version is stored so later silent checks skip it.
      if (checker_.getCheckResult() == JARUpdater.CheckResult.updateIgnored) {
        frame.config.put("update.check.ignore",
            checker_.getUpdateResult()
                .getUpdateVersion()
                .getVersion());
      } else if(checker_.getCheckResult() == JARUpdater.CheckResult.updated){
        // The backup path is kept so a later check that installs nothing can offer to delete it.
        String backupFile = JARUpdater.getUpdateBackupFilePath(
            checker_.getUpdateResult().getCurrentJarPath(), checker_.getCurrentVersion());
        System.out.println("Update backup file is: " + backupFile);
        frame.config.put("update.backup.file", backupFile);
      } else { // not updated - check if backup file exists and ask to delete it
        String bakFilePath;
        File backupFile;
        if (null != (bakFilePath = frame.config.get("update.backup.file", null)) &&
            (backupFile = new File(bakFilePath)).exists()) {
          int answer = JOptionPane.showConfirmDialog(frame,
              new String[]{
                  "From the previous update, the following backup JAR ",
                  "'" + bakFilePath + "'",
                  " is no longer needed to run this application.",
                  "Delete that backup file now? (No = Stop asking)"
              },
              "Delete Backup JAR?", JOptionPane.YES_NO_CANCEL_OPTION,
              JOptionPane.QUESTION_MESSAGE);

          // Yes forgets the path only if the delete worked, so a failed delete is asked about
          // again. No forgets it without deleting. Cancel keeps it, so the question returns next
          // time.
          if (answer == JOptionPane.YES_OPTION) {
            if(backupFile.delete()) {
              frame.config.remove("update.backup.file");
              JOptionPane.showMessageDialog(frame,
                  "File '" + bakFilePath + "' deleted successfully.", "Backup File Deleted",
                  JOptionPane.INFORMATION_MESSAGE);
            }
          } else if (answer == JOptionPane.NO_OPTION) {
            frame.config.remove("update.backup.file");
          }
        }
      }

      // Silent checks show no result dialogs. Results other than upToDate and errorOnUpdateCheck
      // show none here either.
      if (!isSilent_ ) {
        switch (checker_.getCheckResult()) {
          case upToDate:
            JOptionPane.showMessageDialog(frame,
                "Your MIB Explorer version is up-to-date!",
                "Update Check OK",
                JOptionPane.INFORMATION_MESSAGE);
            break;
          case errorOnUpdateCheck:
            // A status of 400 or more means the server answered with an error. Anything lower is
            // reported as a failed connection, hinting at proxy settings.
            if (checker_.getUpdateResult().getStatusCode() >= 400) {
              JOptionPane.showMessageDialog(frame,
                  new String[]{
                      "Update server responded with an HTTP error: " +
                          checker_.getUpdateResult().getStatusCode() + ".",
                      "Please try again later or contact Example Vendor using " +
                          "support@vendor.example",
                  },
                  "Update Check Failed with Server Error",
                  JOptionPane.ERROR_MESSAGE);
            } else {
              JOptionPane.showMessageDialog(frame,
                  new String[]{
                      "The update check could not be executed successfully,",
                      "please check the proxy settings and try again!",
                  },
                  "Update Check Failed",
                  JOptionPane.ERROR_MESSAGE);
            }
            break;
        }
      }
    });
    // The result handler is set before run, so it is in place when the check ends.
    checker.run();
  }
  /**
   * Returns the local copy first, then the online one. If the install path is not set, the local
   * URL holds the text "null".
   */
  public static String[] buildHelpURLs(UserConfigFile config, String url) {
    String installDir = config.get("mibexplorer.installer.installedPath", null);
    return new String[] {
        "file://" + installDir + File.separator + "doc" + File.separator + "help" +
            File.separator + url,
        "https://www.vendor.example/help/mxp/5.0/" + url
    };
  }

  public static String[] buildApiHelpURLs(UserConfigFile config, String url) {
    String installDir = config.get("mibexplorer.installer.installedPath", null);
    return new String[] {
        "file://" + installDir + File.separator + "doc" + File.separator + "api" +
            File.separator + url,
        "https://www.vendor.example/api/mxp/5.0/" + url
    };
  }

  void showHelp(String[] helpUrls) {
    helpViewer =
        new HelpViewerFactory().create("MIB Explorer Help",
        config.getInteger("mibexplorer.HelpPosX", 50),
        config.getInteger("mibexplorer.HelpPosY", 50),
        config.getInteger("mibexplorer.HelpSizeX", 950),
        config.getInteger("mibexplorer.HelpSizeY", 750),
        helpUrls == null ? new String[]{"index.htm"} : helpUrls,
          config.getBoolean("help.browser.external", false)
            ? HelpViewerFactory.ViewerType.external
            : HelpViewerFactory.ViewerType.bestFit
        );
  }



  /**
   * Shows the master password dialog until a usable password is entered or the dialog is
   * dismissed. With reenter false it checks the entered password against the stored one. With
   * reenter true it sets a new one. Returns only OK_OPTION or CANCEL_OPTION.
   */
  private int askMasterPassword(boolean reenter) throws HeadlessException {
    final JPanel innerPanel = new JPanel();
    innerPanel.setLayout(new GridBagLayout());
    final PasswordPanel password1 = new PasswordPanel("Master Password:");
    PasswordPanel password2 = null;
    innerPanel.add(password1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 0));
    if (reenter) {
      password2 = new PasswordPanel("Master Password (reenter): ");
      innerPanel.add(password2, new GridBagConstraints(0, 1, 1, 1,
          0.0, 0.0,
          GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
          new Insets(0, 0, 0, 0), 0, 0));
    }
      int result = 0;
      JOptionPane confirmation;
      JDialog dialog;
      do {
        confirmation =
            new JOptionPane(innerPanel,
                JOptionPane.PLAIN_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION);
        dialog =
            confirmation.createDialog(this,
                reenter ? "Master Password Change" : "MIB Explorer - Enter Master Password");
        dialog.addWindowFocusListener(new WindowAdapter() {
          @Override
          public final void windowGainedFocus(WindowEvent e) {
            password1.gainedFocus();
          }
        });
        dialog.setVisible(true);
        if (confirmation.getValue() != null && confirmation.getValue().equals(JOptionPane.OK_OPTION)) {
          // check password2
          if (reenter) {
            String password1String = new String(password1.getPassword());
            if (!password1String.equals(new String(password2.getPassword()))) {
              JOptionPane.showConfirmDialog(this, "The entered passwords differ. " +
                  "Please try again.", "Passwords Differ", JOptionPane.YES_NO_OPTION,
                  JOptionPane.ERROR_MESSAGE);
              result = 1;
              continue;
            } else {
              result = 0;
              if (password1String.length() == 0) { // confirm password unset
                if (JOptionPane.showConfirmDialog(this, "Do you really want to unset the " +
                    "master password?\n" +
                    "(Passphrases will not be encrypted in config file anymore!)",
                    "Confirm Master Password Deactivation", JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE) != JOptionPane.CANCEL_OPTION) {
                  this.config.setMasterKey(null);
                  return JOptionPane.OK_OPTION;
                }
                continue;
              } else {
                this.config.setMasterKey(password1String.getBytes());
              }
            }
          } else {
            String password1String = new String(password1.getPassword());
            // The key goes into config before it is checked, because isMasterPasswordCorrect reads
            // it from config. getBytes uses the platform default charset.
            this.config.setMasterKey(password1String.getBytes());
          }
          // Only an existing password is verified. A reentered one is new, so matching both fields
          // is its only check.
          if (!reenter && !TargetConfiguration.isMasterPasswordCorrect(
                this.targetConfiguration.getPropertyEncrypter(),
                this.config)) {
            result = 1;
            JOptionPane.showMessageDialog(this, "Entered password is wrong! Please try again.",
                "Wrong Password", JOptionPane.ERROR_MESSAGE);
            try {
              // Each wrong entry delays the next attempt by two seconds.
              Thread.sleep(2000);
            } catch (InterruptedException ignored) {
            }
          } else {
            result = 0;
            if (!TargetConfiguration.isMasterPasswordValid(this.config)) {
              JOptionPane.showMessageDialog(this,
                  "Password must be at least 8 characters long",
                  "Unsecure Password", JOptionPane.WARNING_MESSAGE);
            }
          }
        } else {
          // Cancel, or closing the dialog without OK, leaves the loop at once.
          return JOptionPane.CANCEL_OPTION;
        }
      } while (result != 0 || !TargetConfiguration.isMasterPasswordValid(this.config));
      return JOptionPane.OK_OPTION;
  }

    /**
     * This builds every menu, toolbar, tab and split pane of the window and wires their actions.
     * Statements depend on order: icons are loaded before use, popup and menu items are configured
     * before they are added, and tabs are added before their indices are used.
     */
    private void initUI() throws Exception {
        // The renderer receives the configuration before the tree is given its model and renderer
        // below.
        treeCellRenderer.setConfig(config);
        // JTree shows renderer tooltips only after it is registered with the shared
        // ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(tree);
        URL imageURL = Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/Open16.gif");
        openIcon = new ImageIcon(imageURL);
        imageURL =
                Thread.currentThread().getContextClassLoader().getResource(
                        "toolbarButtonGraphics/general/Save16.gif");
        ImageIcon saveIcon = new ImageIcon(imageURL);
        imageURL =
                Thread.currentThread().getContextClassLoader().getResource(
                        "toolbarButtonGraphics/general/Export16.gif");
        exportIcon = new ImageIcon(imageURL);
        imageURL =
                Thread.currentThread().getContextClassLoader().getResource(
                        "toolbarButtonGraphics/general/Import16.gif");
        importIcon = new ImageIcon(imageURL);
        imageURL =
                Thread.currentThread().getContextClassLoader().getResource(
                        "toolbarButtonGraphics/general/Cut16.gif");
        ImageIcon cutIcon =
                new ImageIcon(imageURL);
        imageURL =
                Thread.currentThread().getContextClassLoader().getResource(
                        "toolbarButtonGraphics/general/Paste16.gif");
        ImageIcon pasteIcon =
                new ImageIcon(imageURL);
        imageURL =
                Thread.currentThread().getContextClassLoader().getResource(
                        "toolbarButtonGraphics/general/Copy16.gif");
        ImageIcon copyIcon =
                new ImageIcon(imageURL);
        imageURL =
                Thread.currentThread().getContextClassLoader().getResource(
                        "toolbarButtonGraphics/general/Remove16.gif");
        ImageIcon removeIcon =
                new ImageIcon(imageURL);
        imageURL =
                Thread.currentThread().getContextClassLoader().getResource(
                        "toolbarButtonGraphics/general/Preferences16.gif");
        preferencesIcon =
                new ImageIcon(imageURL);
        imageURL =
                Thread.currentThread().getContextClassLoader().getResource(
                        "toolbarButtonGraphics/general/New16.gif");
        ImageIcon newIcon =
                new ImageIcon(imageURL);
        imageURL =
                Thread.currentThread().getContextClassLoader().getResource(
                        "toolbarButtonGraphics/general/Find16.gif");
        findIcon =
                new ImageIcon(imageURL);
        imageURL =
                Thread.currentThread().getContextClassLoader().getResource(
                        "toolbarButtonGraphics/general/FindAgain16.gif");
        findAgainIcon =
                new ImageIcon(imageURL);
        imageURL =
                Thread.currentThread().getContextClassLoader().getResource(
                        "toolbarButtonGraphics/media/Play16.gif");
        ImageIcon playIcon =
                new ImageIcon(imageURL);
        imageURL =
                Thread.currentThread().getContextClassLoader().getResource(
                        "toolbarButtonGraphics/general/Information16.gif");
        ImageIcon infoIcon =
                new ImageIcon(imageURL);
        imageURL =
                Thread.currentThread().getContextClassLoader().getResource(
                        "toolbarButtonGraphics/general/Zoom16.gif");
        ImageIcon zoomIcon =
                new ImageIcon(imageURL);
        imageURL =
                Thread.currentThread().getContextClassLoader().getResource(
                        "toolbarButtonGraphics/general/Edit16.gif");
        editIcon =
                new ImageIcon(imageURL);

        imageURL =
                Thread.currentThread().getContextClassLoader().getResource(
                        "toolbarButtonGraphics/general/Refresh16.gif");
        refreshIcon =
                new ImageIcon(imageURL);

        imageURL = Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/Add16.gif");
        addIcon = new ImageIcon(imageURL);

        imageURL =
                Thread.currentThread().getContextClassLoader().getResource(
                        "toolbarButtonGraphics/general/Delete16.gif");
        deleteIcon =
                new ImageIcon(imageURL);

        imageURL =
                Thread.currentThread().getContextClassLoader().getResource(
                        "toolbarButtonGraphics/general/Stop16.gif");
        ImageIcon stopIcon =
                new ImageIcon(imageURL);
        imageURL =
                Thread.currentThread().getContextClassLoader().getResource(
                        "toolbarButtonGraphics/development/War16.gif");
        snapshotsIcon =
                new ImageIcon(imageURL);
        imageURL =
                Thread.currentThread().getContextClassLoader().getResource(
                        "toolbarButtonGraphics/development/WarAdd16.gif");
        ImageIcon warAddIcon =
                new ImageIcon(imageURL);
        // The cast relies on the frame's default content pane, which JRootPane creates as a
        // JPanel. Installing a content pane of another type before this line would throw
        // ClassCastException.
        contentPanel = (JPanel) this.getContentPane();
        contentPanel.setLayout(borderLayout);
        // 632x400 is only the initial frame size.
        setSize(new Dimension(632, 400));
        // The same isGridViewAvailable flag also decides whether the grid and multi-target items,
        // snapshots, key change entries and the Tools menu are added. The title suffix matches
        // that feature set.
        setTitle(" MIB Explorer" + (!isGridViewAvailable() ? " Lite" : " Pro"));
        fileMenu.setMnemonic('F');
        fileMenu.setText("File");
        exitMenuItem.setMnemonic('x');
        exitMenuItem.setIcon(image16);
        exitMenuItem.setText("Exit");
        exitMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                fileExit_actionPerformed(ae);
            }
        });

        installItem.setText("Install...");
        installItem.setIcon(imageInstall16);
        installItem.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent ae) {
		            // The installer reads its settings under the "mibexplorer.installer." prefix
		            // and loads "install.jar" through the context class loader.
		            JARInstaller installer = new JARInstaller(config, "mibexplorer.installer.",
						Thread.currentThread().getContextClassLoader(),
						"install.jar");
		            chooseInstallDirectory(installer);
	            }
	        });

        helpMenu.setMnemonic('H');
        helpMenu.setText("Help");
        aboutItem.setIcon(imageAbout16);
        aboutItem.setMnemonic('A');
        aboutItem.setText("About");
        aboutItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                helpAbout_actionPerformed(ae);
            }
        });
        masterPasswordMenuItem.setIcon(imageHome16);
        masterPasswordMenuItem.setMnemonic('M');
        masterPasswordMenuItem.setText("Master Password...");
        masterPasswordMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editPreferences(MIBExplorerFrame.this, e);
            }
        });
        setRepositoryMenuItem.setIcon(imageHome16);
        setRepositoryMenuItem.setMnemonic('R');
        setRepositoryMenuItem.setText("Set Repository...");
        // Several accelerators share a letter and differ only by modifier: Ctrl+O/Alt+O,
        // Ctrl+S/Alt+S, Ctrl+C/Alt+C and Ctrl+N/Alt+N. Changing a modifier here can collide with
        // another item.
        setRepositoryMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,
                InputEvent.CTRL_DOWN_MASK, false));
        setRepositoryMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onChooseRepository(MIBExplorerFrame.this, e);
            }
        });
        compileMenuItem.setIcon(imageImport16);
        compileMenuItem.setToolTipText("Compile a MIB from a text file into the MIB repository and open it");
        compileMenuItem.setMnemonic('I');
        compileMenuItem.setText("Import MIB File...");
        compileMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I,
                InputEvent.ALT_DOWN_MASK, false));
        compileMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCompileAction(e);
            }
        });
        openCloseMIBMenuItem.setIcon(imageOpen16);
        openCloseMIBMenuItem.setToolTipText("Open MIB(s) from MIB Repository");
        openCloseMIBMenuItem.setMnemonic('O');
        openCloseMIBMenuItem.setText("Open/Close MIB...");
        openCloseMIBMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
                InputEvent.CTRL_DOWN_MASK));
        openCloseMIBMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showModulesDialog();
            }
        });
        tree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(final MouseEvent e) {
                treeMouseClicked(MIBExplorerFrame.this, e);
            }

            // Press and release are both forwarded because which of the two is the popup trigger
            // differs between platforms.
            public void mousePressed(MouseEvent e) {
                showPopupMenuNode(e);
            }

            public void mouseReleased(MouseEvent e) {
                showPopupMenuNode(e);
            }
        });
        // Pressing Enter on a tree node opens the node's context popup at that row, the keyboard
        // equivalent of a right click.
        tree.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == '\n') {
                    Object node = getSelectedUserObject();
                    if (node == null) return;
                    if (node instanceof MIBObject) {
                        MIBObject obj = (MIBObject) node;
                        // setSelected fires the item listener on toggleBookmarkMenuItem only when the
                        // state actually changes. Since the new state mirrors the bookmarks map,
                        // that listener just re-puts or removes the same OID key.
                        toggleBookmarkMenuItem.setSelected((bookmarks.get(obj.getOid()) != null));
                    }
                    DefaultMutableTreeNode currentNode = getSelectedNode();
                    // This assumes a node is selected whenever getSelectedUserObject returned
                    // non-null above.
                    TreePath path = new TreePath(currentNode.getPath());
                    Rectangle r = tree.getPathBounds(path);
                    // getPathBounds returns null when the row is not currently displayed. In that
                    // case there is no point to anchor the popup to, so Enter does nothing.
                    if (r == null) return;
                    updateMenuItems(node);
                    // The popup opens at the centre of the selected row, so keyboard users get the
                    // same menu as a right click.
                    popupMenu.show(ke.getComponent(), (int) r.getCenterX(),
                            (int) r.getCenterY());
                }
            }
        });
        tree.setEditable(false);
        tree.setModel(treeModel);
        tree.setCellRenderer(treeCellRenderer);
        // Setting the tooltip text to null unregisters the detail pane from the ToolTipManager.
        detailPane.setToolTipText(null);
        detailPane.setEditable(false);
        detailPane.addHyperlinkListener(this);
        // The popup find action is bound to the detail pane, and the key listener lets typing in
        // the pane start the popup search.
        popupFindAction = new JTextComponentFindAction(false);
        PopupFindAction.installActions(detailPane, new Action[]{
            popupFindAction
        });
        detailPane.addKeyListener(new PopupSearchKeyListener(popupFindAction));
        closeMenuItem.setIcon(image16);
        closeMenuItem.setText("License Agreement");
        closeMenuItem.setMnemonic(KeyEvent.VK_A);
        closeMenuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The license text is read in chunks sized by available() and decoded with the
                // platform default charset. The loop stops when no more bytes are reported or a
                // read returns nothing.
                InputStream is = MIBExplorerFrame.class.getResourceAsStream("LICENSE.properties");
                StringBuffer buf = new StringBuffer();
                try {
                    while (is.available() > 0) {
                        byte[] bytes = new byte[is.available()];
                        int len = is.read(bytes);
                        if (len <= 0) {
                            break;
                        }
                        buf.append(new String(bytes, 0, len));
                    }
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
                JTextArea text = new JTextArea(buf.toString());
                text.setEditable(false);
                JScrollPane pane = new JScrollPane();
                // A fixed 800x600 preferred size gives the license text a scrollable viewport, so
                // the dialog does not grow to fit the whole text.
                pane.setPreferredSize(new Dimension(800, 600));
                pane.getViewport().add(text);
                String[] options = { "Close" };
                // With a custom options array, the single "Close" button replaces the standard
                // yes/no buttons. The dialog is only for reading.
                JOptionPane.showOptionDialog(MIBExplorerFrame.this, pane, "License Agreement",
                        JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE,
                        null, options, options[0]);
            }
        });
        licenseMenuItem.setIcon(image16);
        licenseMenuItem.setText("License...");
        licenseMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showLicenseDialog();
            }
        });
        importButton.setIcon(importIcon);
        importButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCompileAction(e);
            }
        });
        importButton.setToolTipText("Import and Load a MIB Module from SMI Text File");
        preferencesButton.setIcon(preferencesIcon);
        preferencesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onEditPreferencesAction(e);
            }
        });
        preferencesButton.setToolTipText("Edit Preferences");
        findButton.setIcon(findIcon);
        findButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onSearchAction(e);
            }
        });
        findButton.setToolTipText("Find MIB Object");

        findNextButton.setIcon(findAgainIcon);
        findNextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onFindNextAction(e);
            }
        });
        findNextButton.setToolTipText("Find Next MIB Object");

        openCloseButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                showModulesDialog();
            }

        });
        mainEditMenu.setMnemonic('E');
        mainEditMenu.setText("Edit");
        keyChangeMenu.setMnemonic('K');
        keyChangeMenu.setText("Key Change");
        multiTargetMenu.setText("Multi Target");
        multiTargetMenu.setMnemonic('M');
        toolsMenu.setMnemonic('T');
        toolsMenu.setText("Tools");
        preferencesMenuItem.setIcon(imagePreferences16);
        preferencesMenuItem.setMnemonic('P');
        preferencesMenuItem.setText("Preferences...");
        preferencesMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editPreferences();
            }
        });
        targetsMenuItem.setIcon(imageProperties16);
        targetsMenuItem.setMnemonic('A');
        targetsMenuItem.setText("Targets...");
        targetsMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                configureTargets();
            }
        });
        searchMenuItem.setIcon(imageFind16);
        searchMenuItem.setMnemonic('F');
        searchMenuItem.setText("Find...");
        // InputEvent.CTRL_MASK binds Ctrl+F like the other
        // Ctrl accelerators.
        searchMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F,
                                      InputEvent.CTRL_MASK));
        searchMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openSearchDialog();
            }
        });
        findAgainMenuItem.setIcon(imageFindAgain16);
        findAgainMenuItem.setToolTipText("Find Next MIB Object");
        findAgainMenuItem.setMnemonic('A');
        findAgainMenuItem.setText("Find Again");
        findAgainMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
        findAgainMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                findNext(e);
            }
        });

        refreshButton.setIcon(refreshIcon);
        refreshButton.setToolTipText("Refresh MIB Tree");
        refreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refresh();
            }
        });
        refreshMenuItem.setText("Refresh");
        refreshMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refresh();
            }
        });
        compileMIBsMenuItem.setIcon(imageAdd16);
        compileMIBsMenuItem.setToolTipText("Compile all MIB files in a directory tree into the MIB repository - existing MIBs will be updated");
        compileMIBsMenuItem.setMnemonic('C');
        compileMIBsMenuItem.setText("Compile MIBs...");
        compileMIBsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
                InputEvent.ALT_DOWN_MASK, false));
        compileMIBsMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                compileMIBs();
            }
        });
        compileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                compileMIBs();
            }
        });

        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteMIBs();
            }
        });
        popupSetMenuItem.setIcon(imageEdit16);
        popupSetMenuItem.setMnemonic('S');
        popupSetMenuItem.setToolTipText("Set or Create an Instance");
        popupSetMenuItem.setText("Set...");
        popupSetMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Set from the popup works on selectedPath, while the toolbar button and Set
                // Instance item use getSelectedNode. Both do nothing when there is no selection.
                if (selectedPath != null) {
                    set((DefaultMutableTreeNode) selectedPath.getLastPathComponent());
                }
            }
        });
        tableMenuItem.setIcon(imageTable16);
        tableMenuItem.setMnemonic('T');
        tableMenuItem.setToolTipText("Show Table View");
        tableMenuItem.setText("Table...");
        tableMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showTableView();
            }
        });
        popupMultiTableMenuItem.setIcon(imageTable16);
        popupMultiTableMenuItem.setMnemonic('M');
        popupMultiTableMenuItem.setToolTipText("Show Table View for Multiple Targets");
        popupMultiTableMenuItem.setText("Table(*)...");
        popupMultiTableMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showTableViewForTargets();
            }
        });
        popupGridMenuItem.setIcon(imageGrid16);
        popupGridMenuItem.setMnemonic('G');
        popupGridMenuItem.setToolTipText("Show Grid View");
        popupGridMenuItem.setText("Grid...");
        popupGridMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showGridTableView();
            }
        });
        popupGetMenuItem.setIcon(imagePlay16);
        popupGetMenuItem.setMnemonic('G');
        popupGetMenuItem.setToolTipText("Display Instances for this Subtree");
        popupGetMenuItem.setText("Get");
        popupGetMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browseSelectedChildren();
            }
        });
        popupBrowseMenuItem.setIcon(imageBrowse16);
        popupBrowseMenuItem.setMnemonic('B');
        popupBrowseMenuItem.setToolTipText("Browse Instances for This Subtree");
        popupBrowseMenuItem.setText("Browse...");
        popupBrowseMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browseSelectedSubtree();
            }
        });
        popupWalkMenuItem.setIcon(imageWalk16);
        popupWalkMenuItem.setMnemonic('B');
        popupWalkMenuItem.setToolTipText("Walk agent MIB starting from this node");
        popupWalkMenuItem.setText("Walk...");
        popupWalkMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browseSelectedNodeWithStep();
            }
        });
        toolsMenu.setMnemonic('T');
        toolsMenu.setText("Tools");
        targetComboBox.addItemListener(this);
        statusLabel.setText("Target:");
        targetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                configureTargets();
            }
        });
        table.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Only double clicks act. Single clicks are left to the table's own selection
                // handling.
                if (e.getClickCount() != 2) {
                    return;
                }

                JCCellPosition cell = table.XYToCell(e.getX(), e.getY());
                // A null cell or a row of -1 means the click did not land on a module row, so
                // nothing happens.
                if (cell == null || cell.row == -1) {
                    return;
                }
                // Column 0 of each row holds the MIBModule object itself, not its display text.
                MIBModule module = (MIBModule)
                        table.getDataView().getTableDataItem(cell.row, 0);
                if (module == null) {
                    return;
                }
                // Shift+double-click collapses the tree nodes of every object this module imports,
                // and does not open the module. Each imported name is looked up in its source
                // module, and names the repository cannot resolve are skipped.
                if ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0) {
                    Vector importsVector = module.getImportsVector();
                    Enumeration mibImports = importsVector.elements();
                    while (mibImports.hasMoreElements()) {
                        MIBImport mibImport = (MIBImport)mibImports.nextElement();
                        for (int i = 0; i < mibImport.getImportsVector().size(); i++) {
                            String object = (String) mibImport.getImportsVector().elementAt(i);
                            MIBObject importedObject = mibRepository.getObject(mibImport.getSource(), object);
                            if (importedObject != null) {
                                collapseObjects(importedObject, module.getModuleID());
                            }
                        }
                    }
                    return;
                }
                // A plain double-click expands all of the module's objects and then shows the
                // module itself.
                expandUserObjects(module.objects());
                viewUserObject(module);
            }
        });
        nodeInfoMenuItem.setIcon(imageInfo16);
        nodeInfoMenuItem.setMnemonic('N');
        nodeInfoMenuItem.setText("Node Info...");
        nodeInfoMenuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                showInfoDialog();
            }
        });
        duplicateOidsMenuItem.setText("Duplicate OIDs...");
        duplicateOidsMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                StandardDialog dialog = new StandardDialog(MIBExplorerFrame.this,
                        "Duplicate OIDs", true, false);
                dialog.setCenterPanel(new AliasMIBObjectsPanel(mibRepository));
                dialog.setLocationRelativeTo(MIBExplorerFrame.this);
                dialog.setVisible(true);
            }
        });

        reformatMenuItem.setText("Reformat VB...");
        reformatMenuItem.setMnemonic('R');
        reformatMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showReformatDialog(MIBExplorerFrame.this, e);
            }
        });
        toolPanel.setLayout(borderLayout2);
        exportMIBsMenuItem.setIcon(imageExport16);
        exportMIBsMenuItem.setToolTipText("Export MIB(s) as Formatted Text or HTML File(s)");
        exportMIBsMenuItem.setMnemonic('E');
        exportMIBsMenuItem.setText("Export MIBs...");
        exportMIBsMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exportMIBs();
            }
        });
        editUsmUserMenuItem.setIcon(image16);
        editUsmUserMenuItem.setToolTipText("Create or Modify USM Users");
        editUsmUserMenuItem.setMnemonic('M');
        editUsmUserMenuItem.setText("Create/Modify USM User...");
        editUsmUserMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPasswordWizard();
            }
        });
        setInstanceMenuItem.setIcon(imageEdit16);
        setInstanceMenuItem.setMnemonic('S');
        setInstanceMenuItem.setText("Set Instance...");
        setInstanceMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
                ActionEvent.CTRL_MASK, false));
        setInstanceMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DefaultMutableTreeNode node = getSelectedNode();
                if (node != null) {
                    set(node);
                }
            }
        });
        usmKeyChangeMenuItem.setToolTipText("Delete an USM User");
        usmKeyChangeMenuItem.setMnemonic('U');
        usmKeyChangeMenuItem.setText("USM Key Change...");
        usmKeyChangeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                changeUsmKey();
            }
        });
        dhKeyChangeMenuItem.setToolTipText("Diffie Hellman Key Change");
        dhKeyChangeMenuItem.setMnemonic('D');
        dhKeyChangeMenuItem.setText("DH Key Change...");
        dhKeyChangeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                startKeyExchange(MIBExplorerFrame.this, e);
            }
        });
        dhKickstartMenuItem.setToolTipText("Diffie Hellman Key Kick Start (deploys keys to agent)");
        dhKickstartMenuItem.setMnemonic('S');
        dhKickstartMenuItem.setText("DH Kick Start...");
        dhKickstartMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showKickstartDialog(e);
            }
        });
        URL bookmarkURL = Thread.currentThread().getContextClassLoader().getResource(
                                              "toolbarButtonGraphics/general/Bookmarks16.gif");
        bookmarksButton.setIcon(new ImageIcon(bookmarkURL));
        bookmarksButton.setToolTipText("Edit Bookmarks");
        bookmarksButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editBookmarks();
            }
        });

        popupBookmarksMenu.setIcon(imageBookmarks16);
        popupBookmarksMenu.setMnemonic('M');
        popupBookmarksMenu.setText("Bookmarks");
        previousBookmarkMenuItem.setMnemonic('P');
        previousBookmarkMenuItem.setText("Previous");
        previousBookmarkMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectPredecessorAtContext();
            }
        });
        nextBookmarkMenuItem.setMnemonic('N');
        nextBookmarkMenuItem.setText("Next");
        nextBookmarkMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectSuccessorAtContext();
            }
        });
        toggleBookmarkMenuItem.setText("Toggle");
        toggleBookmarkMenuItem.setMnemonic('T');
        toggleBookmarkMenuItem.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
				// Only the node at selectedPath is toggled, and only if its user object is a
				// MIBObject. Category or module nodes are ignored.
				if (selectedPath != null) {
					DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
					if (currentNode.getUserObject() != null && (currentNode.getUserObject() instanceof MIBObject)) {
						MIBObject obj = (MIBObject)currentNode.getUserObject();
						if (itemEvent.getStateChange() == ItemEvent.DESELECTED) {
							// Bookmarks are keyed by OID with the printable OID as the value.
							// Deselecting removes the key, and any other state change stores it
							// again.
							bookmarks.remove(obj.getOid());
						} else {
							bookmarks.put(obj.getOid(), obj.getPrintableOid());
						}
					}
				}
            }
        });
        bookmarksMenu.setMnemonic('B');
        bookmarksMenu.setText("Bookmarks");
        bookmarkCheckItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,
                InputEvent.CTRL_DOWN_MASK));
        bookmarkCheckItem.setMnemonic(KeyEvent.VK_M);
        bookmarkCheckItem.setIcon(image16);
        bookmarkCheckItem.setText("Bookmarked");
        bookmarkCheckItem.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                Object o = getSelectedUserObject();
                if (o == null) return;
                if (o instanceof MIBObject) {
                    MIBObject obj = (MIBObject) o;
                    if (e.getStateChange() == ItemEvent.DESELECTED) {
                        bookmarks.remove(obj.getOid());
                    }
                    else {
                        bookmarks.put(obj.getOid(), obj.getPrintableOid());
                    }
                    // After the map changes, the object is selected again by OID.
                    selectUserObject(obj.getOid());
                }
            }
        });
        previousItem.setIcon(imageUp16);
        previousItem.setText("Previous");
        previousItem.setMnemonic(KeyEvent.VK_P);
        previousItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
                InputEvent.CTRL_DOWN_MASK));
        previousItem.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectPredecessor();
            }
        });
        nextItem.setIcon(imageDown16);
        nextItem.setText("Next");
        nextItem.setMnemonic(KeyEvent.VK_N);
        nextItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
                InputEvent.CTRL_DOWN_MASK));
        nextItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectSuccessor();
            }
        });
        editBookmarksMenuItem.setIcon(imageBookmarks16);
        editBookmarksMenuItem.setText("Edit...");
        editBookmarksMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editBookmarks();
            }
        });
        exportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onExportMIBs(e);
            }
        });
        setButton.setIcon(editIcon);
        setButton.setToolTipText("Set the Value of a MIB Object Instance");
        setButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DefaultMutableTreeNode node = getSelectedNode();
                if (node != null) {
                   set(node);
                }
            }
        });
        editBrowseMenuItem.setIcon(imageBrowse16);
        editBrowseMenuItem.setToolTipText("Browse this Subtree in the \"Browse\" Tab");
        editBrowseMenuItem.setMnemonic('B');
        editBrowseMenuItem.setText("Browse");
        editBrowseMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B,
                InputEvent.CTRL_DOWN_MASK, false));
        editBrowseMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browseSelectedMIBObject();
            }
        });
        editWalkMenuItem.setIcon(imageWalk16);
        editWalkMenuItem.setToolTipText("Walk from this node in the \"Browse\" Tab");
        editWalkMenuItem.setMnemonic('B');
        editWalkMenuItem.setText("Browse");
        editWalkMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,
                InputEvent.CTRL_DOWN_MASK, false));
        editWalkMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                reBrowseSelectedNode();
            }
        });
        deleteMIBMenuItem.setIcon(imageDelete16);
        deleteMIBMenuItem.setToolTipText("Delete a MIB (incl. Dependencies) from the MIB Repository");
        deleteMIBMenuItem.setText("Delete MIB...");
        deleteMIBMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteMIBs();
            }
        });
        mibSetsMenu.setMnemonic('M');
        mibSetsMenu.setText("MIB Sets");
        discoverMenuItem.setIcon(image16);
        discoverMenuItem.setToolTipText("Determine All MIBs in the MIB Repository at Least Partially Supported By Current Target");
        discoverMenuItem.setMnemonic('D');
        discoverMenuItem.setText("Determine Target's MIB Set...");
        discoverMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D,
                InputEvent.ALT_DOWN_MASK, false));
        discoverMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                discoverMIBSet();
            }
        });
        loadTargetMIBSetMenuItem.setIcon(image16);
        loadTargetMIBSetMenuItem.setToolTipText("Loads the MIB Set Previously Associated With This Target");
        loadTargetMIBSetMenuItem.setMnemonic('L');
        loadTargetMIBSetMenuItem.setText("Load MIB Set for Target");
        loadTargetMIBSetMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,
                KeyEvent.ALT_MASK, false));
        loadTargetMIBSetMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadTargetMIBSet();
            }
        });
        openMIBSetMenuItem.setIcon(imageOpen16);
        openMIBSetMenuItem.setToolTipText("Open the Selected Set of MIBs");
        openMIBSetMenuItem.setMnemonic('O');
        openMIBSetMenuItem.setText("Open MIB Set...");
        openMIBSetMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
                KeyEvent.ALT_MASK, false));
        openMIBSetMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadMIBSet();
            }
        });
        saveMIBSetMenuItem.setIcon(imageSaveAs16);
        saveMIBSetMenuItem.setToolTipText("Save Opened MIBs as MIB Set");
        saveMIBSetMenuItem.setMnemonic('S');
        saveMIBSetMenuItem.setText("Save MIB Set as...");
        saveMIBSetMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
                KeyEvent.ALT_MASK, false));
        saveMIBSetMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveMIBSet();
            }
        });
        newMIBSetMenuItem.setIcon(imageNew16);
        newMIBSetMenuItem.setToolTipText("Create a New MIB Set by Selecting MIBs from the MIB Repository");
        newMIBSetMenuItem.setMnemonic('N');
        newMIBSetMenuItem.setText("New MIB Set...");
        newMIBSetMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
                KeyEvent.ALT_MASK, false));
        newMIBSetMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The MIB Sets tab is brought to front before the new set is started, so the set
                // being created is visible.
                bottomTabs.setSelectedComponent(setPanel);
                new ActionEvent(MIBExplorerFrame.this, 0, null);
                setPanel.newMIBSet();
            }
        });
        exportBrowsedMenuItem.setIcon(imageSaveAs16);
        exportBrowsedMenuItem.setToolTipText("Export Browsed Variables to a Text File");
        exportBrowsedMenuItem.setMnemonic('B');
        exportBrowsedMenuItem.setText("Export Browsed Variables...");
        exportBrowsedMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exportBrowsedVariables();
            }
        });
        editCopyOidMenuItem.setIcon(imageCopy16);
        editCopyOidMenuItem.setMnemonic('C');
        editCopyOidMenuItem.setText("Copy OID");
        editCopyOidMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
                ActionEvent.CTRL_MASK, false));
        editCopyOidMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                copyOID();
            }
        });
        popupCopyOidMenuItem.setIcon(imageCopy16);
        popupCopyOidMenuItem.setMnemonic('C');
        popupCopyOidMenuItem.setText("Copy OID");
        popupCopyOidMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                copyOID();
            }
        });
        copyNameMenuItem.setIcon(imageCopy16);
        copyNameMenuItem.setMnemonic('C');
        copyNameMenuItem.setText("Copy Name");
        copyNameMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                copyObjectName();
            }
        });
        subtreeMenu.setIcon(image16);
        subtreeMenu.setMnemonic('U');
        subtreeMenu.setText("Subtree");
        clearSubtreeMenuItem.setToolTipText("Remove All Instances in this Subtree from View");
        clearSubtreeMenuItem.setMnemonic('C');
        clearSubtreeMenuItem.setText("Clear");
        clearSubtreeMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jMenuItemClear_actionPerformed(e);
            }
        });
        dumpMenuItem.setToolTipText("Dump sub-tree into a text file");
        dumpMenuItem.setMnemonic('D');
        dumpMenuItem.setText("Dump...");
        dumpMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exportSubtree();
            }
        });
        expandAllMenuItem.setMnemonic('E');
        expandAllMenuItem.setText("Expand All");
        expandAllMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (selectedPath != null) {
                    DefaultMutableTreeNode startNode = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
                    TreeUtils.expandAll(tree, startNode);
                }
            }
        });
        collapseAllMenuItem.setMnemonic('O');
        collapseAllMenuItem.setText("Collapse All");
        collapseAllMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (selectedPath != null) {
                    DefaultMutableTreeNode startNode= (DefaultMutableTreeNode)selectedPath.getLastPathComponent();
                    TreeUtils.collapsAll(tree, startNode);
                }
            }
        });
        exportTrapsMenuItem.setMnemonic('U');
        exportTrapsMenuItem.setEnabled(true);
        exportTrapsMenuItem.setText("Check for Updates...");
        contentsMenuItem.setIcon(imageHelp16);
        contentsMenuItem.setMnemonic('C');
        contentsMenuItem.setEnabled(true);
        contentsMenuItem.setText("Contents...");
        contentsMenuItem.addActionListener(new HelpContentsListener(this));
        apiDocsMenuItem.setEnabled(true);
        apiDocsMenuItem.setToolTipText("Scripting API Documentation");
        apiDocsMenuItem.setText("API Docs");
        apiDocsMenuItem.setIcon(imageContextualHelp16);
        apiDocsMenuItem.setMnemonic('T');
        apiDocsMenuItem.addActionListener(new ApiDocsListener(this));
        hideAbsentMenuItem.setToolTipText("Hide Nodes Not Implemented by this Target");
        hideAbsentMenuItem.setMnemonic('H');
        hideAbsentMenuItem.setText("Hide Absent");
        hideAbsentMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (selectedPath != null) {
                    DefaultMutableTreeNode startNode = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
                    hideAbsent(startNode);
                }
            }
        });
        editTableMenuItem.setMnemonic('T');
        editTableMenuItem.setIcon(imageTable16);
        editTableMenuItem.setText("Table...");
        editTableMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T,
                ActionEvent.CTRL_MASK, false));
        editTableMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onTableViewAction(e);
            }
        });
        editMultiTableMenuItem.setIcon(imageTable16);
        editMultiTableMenuItem.setText("Table(*)...");
        editMultiTableMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2,
                ActionEvent.CTRL_MASK, false));
        editMultiTableMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onTargetsTableViewAction(e);
            }
        });
        editGetMenuItem.setIcon(imagePlay16);
        editGetMenuItem.setMnemonic('G');
        editGetMenuItem.setText("Get");
        editGetMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G,
                ActionEvent.CTRL_MASK, false));
        editGetMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browseSelectedChildren();
            }
        });
        backButton.setToolTipText("Go Back to Last Visited Node");
        backButton.setIcon(imageBack24);
        backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onBackAction(e);
            }
        });
        forwardButton.setIcon(imageForward24);
        forwardButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onForwardAction(e);
            }
        });
        forwardButton.setToolTipText("Go Forward to the Node Visited Next");
        targetsButton.setIcon(imageProperties16);
        targetsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                configureTargets();
            }
        });
        targetsButton.setToolTipText("Configure Targets");
        backMenuItem.setMnemonic('B');
        backMenuItem.setIcon(imageBack16);
        backMenuItem.setText("Back");
        backMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, KeyEvent.CTRL_MASK, false));
        backMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                navigateBack();
            }
        });
        forwardMenuItem.setMnemonic('F');
        forwardMenuItem.setIcon(imageForward16);
        forwardMenuItem.setText("Forward");
        // Forward is Ctrl+Shift+Backspace, the Back accelerator plus Shift.
        forwardMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK, false));
        forwardMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                navigateForward();
            }
        });
        // All Windows starts disabled and is not enabled anywhere in this method.
        allWindowsMenuItem.setEnabled(false);
        windowsMenu.setMnemonic('W');
        windowsMenu.setText("Windows");
        allWindowsMenuItem.setMnemonic('W');
        allWindowsMenuItem.setText("All Windows...");
        allWindowsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showWindowList();
            }
        });
        editMIBFileMenuItem.setMnemonic('M');
        editMIBFileMenuItem.setIcon(imageEdit16);
        editMIBFileMenuItem.setText("Edit MIB File...");
        editMIBFileMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
		JFileChooser fc = new JFileChooser();
		fc.setSelectedFile(new File(config.get(
			"mibexplorer.MIBListPath", "")));
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int ret = fc.showOpenDialog(MIBExplorerFrame.this);
		if (ret == JFileChooser.APPROVE_OPTION) {
			// The chosen path is stored before the editor opens, so the next Edit MIB File dialog
			// starts from it.
			config.put("mibexplorer.MIBListPath", fc.getSelectedFile().getPath());
			File mibFile = fc.getSelectedFile();
			final SmiEditorDialog dialog = new SmiEditorDialog(
							MIBExplorerFrame.this,
							config.getInteger(
		"mibexplorer.smi.editor.with", 1000),
							config.getInteger(
		"mibexplorer.smi.editor.height", 700),
							mibFile);
			dialog.setConfig(config);
			SmiCompiler.Strictness strictness = (config.getBoolean(
							"mibexplorer.compile.leniently",
							false)) ? SmiCompiler.Strictness.lenient :
							SmiCompiler.Strictness.standard;
			// The editor's importer compiles into the same repositoryManager and mibRepository
			// that the frame browses.
			final SmiManagerBridge importer =
				new SmiManagerBridge(repositoryManager,
									mibRepository);
			dialog.setImporter(importer);
			dialog.setTitle(mibFile.getName());
			dialog.setLocationRelativeTo(MIBExplorerFrame.this);
			// Background checks in the editor are on unless
			// "mibexplorer.smi.editor.background.check" is set to false.
			dialog.setBackgroundChecksEnabled(
				config.getBoolean(
					"mibexplorer.smi.editor.background.check",
					true));
			Runnable gui = new SmiEditorLauncher(MIBExplorerFrame.this, dialog, importer);
			// Showing the dialog is deferred with invokeLater, so this action listener returns
			// before the editor becomes visible.
			SwingUtilities.invokeLater(gui);

		}
            }
        });
        compileNewMIBsMenuItem.setIcon(imageNew16);
        compileNewMIBsMenuItem.setToolTipText("Compile MIBs from a Directory or ZIP File to the MIB repository - existing MIBs will not be changed");
        compileNewMIBsMenuItem.setMnemonic('N');
        compileNewMIBsMenuItem.setText("Compile New MIBs...");
        compileNewMIBsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MibListImporter mibListImporter =
                        new MibListImporter(MIBExplorerFrame.this, SmiCompiler.OverwriteMode.overwriteIfNewer);
                // chooseFiles returning false, for example on cancel, means no import is started.
                if (mibListImporter.chooseFiles()) {
                    mibListImporter.start();
                }
            }
        });
        searchRepositoryMenuItem.setMnemonic('S');
        searchRepositoryMenuItem.setText("Search MIB Repository...");
        searchRepositoryMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                searchRepository();
            }
        });
        extractSmiMenuItem.setMnemonic('E');
        extractSmiMenuItem.setText("Extract SMI from RFC...");
        extractSmiMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Both paths are read from the configuration on the event thread before the worker
                // starts. An empty result comes from a missing key.
                final String input = config.get("mibexplorer.tools.rfc2smi.source.path", "");
                final String output = config.get("mibexplorer.tools.rfc2smi.target.path", "");
                Runnable rfc2smi = new Rfc2SmiTask(MIBExplorerFrame.this, input, output);
                // Extraction runs on its own thread so the event dispatch thread keeps processing
                // input while it works.
                Thread t = new Thread (rfc2smi);
                t.start();
            }
        });
        gridMenuItem.setText("Grid...");
        gridMenuItem.setIcon(imageGrid16);
        gridMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                 onRefreshEvent(evt);
            }
        });
        snapshotsMenu.setMnemonic('S');
        snapshotsMenu.setIcon(snapshotsIcon);
        snapshotsMenu.setText("Snapshots...");
        saveTreeSnapshotMenuItem.setMnemonic('T');
        saveTreeSnapshotMenuItem.setText("Save from Tree...");
        saveTreeSnapshotMenuItem.setIcon(imageSaveAs16);
        saveTreeSnapshotMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveTreeSnapshot();
            }
        });
        saveBrowseSnapshotMenuItem.setMnemonic('B');
        saveBrowseSnapshotMenuItem.setText("Save from Browse Tab...");
        saveBrowseSnapshotMenuItem.setIcon(imageSaveAs16);
        saveBrowseSnapshotMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveBrowseSnapshot();
            }
        });
        openSnapshotMenuItem.setMnemonic('O');
        openSnapshotMenuItem.setText("Open...");
        openSnapshotMenuItem.setIcon(imageOpen16);
        openSnapshotMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openSnapshot();
            }
        });
        compareSnapshotsMenuItem.setMnemonic('C');
        compareSnapshotsMenuItem.setText("Compare...");
        compareSnapshotsMenuItem.setIcon(imageCompareSnapshots16);
        compareSnapshotsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openSnapshotCompare();
            }
        });

        popupMenu.add(popupBrowseMenuItem);
        popupMenu.add(popupWalkMenuItem);
        popupMenu.addSeparator();
        popupMenu.add(popupGetMenuItem);
        popupMenu.add(tableMenuItem);
        // Multi-target table and grid items are added to the popup only when the grid view is
        // available. The same check gates the matching Edit menu items below.
        if (isGridViewAvailable()) {
            popupMenu.add(popupMultiTableMenuItem);
            popupMenu.add(popupGridMenuItem);
        }
        popupMenu.add(popupSetMenuItem);
        popupMenu.addSeparator();
        treeSplitPane.setOneTouchExpandable(true);
        popupMenu.add(subtreeMenu);
        popupMenu.addSeparator();
        popupMenu.add(popupCopyOidMenuItem);
        popupMenu.add(copyNameMenuItem);
        popupMenu.add(nodeInfoMenuItem);
        popupMenu.add(popupBookmarksMenu);
        openCloseButton.setIcon(openIcon);
        openCloseButton.setToolTipText("Open or Close MIB module(s)");
        exportButton.setIcon(exportIcon);
        exportButton.setToolTipText("Export MIBs as Text or HTML Files");
        deleteButton.setIcon(deleteIcon);
        deleteButton.setToolTipText("Delete a MIB module from the MIB repository");
        compileButton.setIcon(addIcon);
        compileButton.setToolTipText("Compile MIBs Into the MIB Repository");
        // The tree is built after the popup menu is filled and before the toolbars are laid out.
        buildTree();
        mainToolBar.setName("MIB Explorer Main Tool Bar");
        auxToolBar.setName("MIB Explorer Target Tool Bar");
        secondaryToolBar.setName("Search Toolbar");
        mainToolBar.add(openCloseButton);
        mainToolBar.addSeparator();
        mainToolBar.add(compileButton, null);
        mainToolBar.add(deleteButton, null);
        mainToolBar.add(importButton, null);
        mainToolBar.add(exportButton, null);
        mainToolBar.addSeparator();
        mainToolBar.add(setButton, null);
        mainToolBar.addSeparator();
        mainToolBar.add(refreshButton, null);
        mainToolBar.addSeparator();
        mainToolBar.add(bookmarksButton, null);
        mainToolBar.addSeparator();
        mainToolBar.add(findButton, null);
        mainToolBar.add(findNextButton, null);
        mainToolBar.add(backButton, null);
        mainToolBar.add(forwardButton, null);
        mainToolBar.addSeparator();
        mainToolBar.add(preferencesButton, null);
        mainToolBar.addSeparator();

        // The instant search panel was created with this frame as its listener, so search input
        // reaches the frame's InstantSearchListener methods.
        secondaryToolBar.add(instantSearchPanel.getPanel());

        // Only the search toolbar can be dragged off. The main toolbar stays fixed at the left of
        // the tool panel.
        secondaryToolBar.setFloatable(true);
        mainToolBar.setFloatable(false);

        ToolBarUtils.setMinimumButtonSize(secondaryToolBar);
        ToolBarUtils.setMinimumButtonSize(mainToolBar);
        ToolBarUtils.setMinimumButtonSize(auxToolBar);

        auxToolBar.add(targetsButton, null);
        auxToolBar.addSeparator();
        auxToolBar.add(statusLabel, null);
        auxToolBar.addSeparator();
        auxToolBar.add(targetComboBox, null);
        auxToolBar.addSeparator();
        auxToolBar.add(targetButton);

        // The Install item is only offered when hasInstallJar reports the jar is available.
        // Otherwise the File menu starts with Set Repository.
        if (hasInstallJar()) {
		fileMenu.add(installItem);
		fileMenu.addSeparator();
        }
        fileMenu.add(setRepositoryMenuItem);
        fileMenu.add(compileMIBsMenuItem);
        fileMenu.add(compileNewMIBsMenuItem);
        fileMenu.add(deleteMIBMenuItem);
        fileMenu.addSeparator();
        fileMenu.add(openCloseMIBMenuItem);
        fileMenu.addSeparator();
        fileMenu.add(compileMenuItem);
        fileMenu.add(exportMIBsMenuItem);
        fileMenu.add(editMIBFileMenuItem);
        fileMenu.addSeparator();
        fileMenu.add(exportBrowsedMenuItem);
        fileMenu.addSeparator();
        if (isGridViewAvailable()) {
            fileMenu.add(snapshotsMenu);
            fileMenu.addSeparator();
        }
        fileMenu.add(exitMenuItem);
        helpMenu.add(contentsMenuItem);
        helpMenu.add(apiDocsMenuItem);
        helpMenu.addSeparator();
        helpMenu.add(exportTrapsMenuItem);
        helpMenu.addSeparator();
        helpMenu.add(licenseMenuItem);
        helpMenu.add(closeMenuItem);
        helpMenu.addSeparator();
        helpMenu.add(aboutItem);
        menuBar.add(fileMenu);
        menuBar.add(mainEditMenu);
        menuBar.add(keyChangeMenu);
        menuBar.add(bookmarksMenu);
        menuBar.add(mibSetsMenu);
        if (isGridViewAvailable()) {
            menuBar.add(toolsMenu);
        }
        menuBar.add(windowsMenu);
        menuBar.add(helpMenu);
        this.setJMenuBar(menuBar);
        // toolPanel uses a BorderLayout. The main bar takes WEST, the target bar CENTER so it
        // absorbs extra width, and the search bar EAST.
        toolPanel.add(mainToolBar, BorderLayout.WEST);
        this.contentPanel.add(toolPanel, BorderLayout.NORTH);
        toolPanel.add(auxToolBar, BorderLayout.CENTER);
        toolPanel.add(secondaryToolBar, BorderLayout.EAST);
        tabbedPane.addTab("Browse", browsePanel);
        tabbedPane.addTab("SMI Definition", detailScrollPane);
        tabbedPane.addTab("Traps", trapTabbedPanel);
        tabbedPane.add(mainTabs, "PDUs");

        // Optional panels get a tab only when they exist. Each one present shifts the Packets tab
        // index by one.
        if (scriptsTab != null) {
            tabbedPane.addTab("Scripts", scriptsTab);
        }
        if (monitorPanel != null) {
            tabbedPane.addTab("Monitors", monitorPanel);
        }
        if (auxPanel != null) {
            tabbedPane.addTab("TFTP", auxPanel);
        }
        if (centerPanel != null) {
            tabbedPane.addTab("Discovery", centerPanel);
        }
        // The index stays -1 when there is no berLogPanel, so no Packets tab exists.
        int packetsTabIndex = -1;
        if (berLogPanel != null) {
            // The tab count before the addTab call becomes the Packets tab's index. With all four
            // optional panels present it is 8 (Browse, SMI Definition, Traps, PDUs, then Scripts,
            // Monitors, TFTP, Discovery). With none of them present it is 4.
            packetsTabIndex = tabbedPane.getTabCount();
            // The tab icon starts from the "capture.default" setting (false if absent). The
            // capturing listener below keeps it in sync afterwards.
            tabbedPane.addTab("Packets", getIcon(config.getBoolean("capture.default", false)), berLogPanel);
        }
        tabbedPane.add("Log", logPanel);
        tabbedPane.setTabPlacement(SwingConstants.BOTTOM);
        // Index 1 is "SMI Definition", because "Browse" was added first at index 0. Changing the
        // addTab order above changes which tab opens first.
        tabbedPane.setSelectedIndex(1);
        tabbedPane.addChangeListener(this);
        // This final copy exists so the anonymous listener below can read the index. The local
        // packetsTabIndex is reassigned above, so it cannot be captured directly.
        final int _packetsTabIndex = packetsTabIndex;
        // The listener writes to the tab index saved before the Packets tab was added. That index
        // is only valid while no tab is inserted before it. Adding or reordering tabs above this
        // point without moving the capture would update the wrong tab's icon.
        berLogPanel.addCapturingListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ev) {
                tabbedPane.setIconAt(_packetsTabIndex, getIcon(ev.getStateChange() == ItemEvent.SELECTED));
                tabbedPane.revalidate();
                tabbedPane.repaint();
            }
        });
        treeScrollPane.getViewport().setAutoscrolls(true);
        treeScrollPane.setAutoscrolls(true);
        tree.setAutoscrolls(true);
        treeScrollPane.getViewport().add(tree, null);
        treeSplitPane.setRightComponent(treeScrollPane);
        mainSplitPane.setRightComponent(tabbedPane);
        mainSplitPane.setOneTouchExpandable(true);
        contentPanel.add(mainSplitPane, BorderLayout.CENTER);
        contentPanel.add(requestObserverPanel, BorderLayout.SOUTH);
        // "top" and "left" are the JSplitPane constraints for the first component. The tree pane
        // sits left of or above the tabs, and the module and set tabs sit left of the tree.
        mainSplitPane.add(treeSplitPane, "top");
        treeSplitPane.add(bottomTabs, "left");

        detailScrollPane.getViewport().add(detailPane, null);

        if (isGridViewAvailable()) {
            keyChangeMenu.add(usmKeyChangeMenuItem);
            keyChangeMenu.add(dhKeyChangeMenuItem);
            keyChangeMenu.addSeparator();
            keyChangeMenu.add(dhKickstartMenuItem);
            keyChangeMenu.addSeparator();
            keyChangeMenu.add(multiTargetMenu);
            multiTargetMenu.add(editUsmUserMenuItem);
        }
        mainEditMenu.add(editBrowseMenuItem);
        mainEditMenu.add(editWalkMenuItem);
        mainEditMenu.add(editGetMenuItem);
        mainEditMenu.add(setInstanceMenuItem);
        mainEditMenu.add(editTableMenuItem);
        if (isGridViewAvailable()) {
            mainEditMenu.add(editMultiTableMenuItem);
            mainEditMenu.add(gridMenuItem);
        }
        mainEditMenu.addSeparator();
        mainEditMenu.add(editCopyOidMenuItem);
        mainEditMenu.addSeparator();
        mainEditMenu.add(searchMenuItem);
        mainEditMenu.add(findAgainMenuItem);
        mainEditMenu.addSeparator();
        mainEditMenu.add(backMenuItem);
        mainEditMenu.add(forwardMenuItem);
        mainEditMenu.addSeparator();
        mainEditMenu.add(masterPasswordMenuItem);
        mainEditMenu.add(targetsMenuItem);
        mainEditMenu.add(preferencesMenuItem);
        toolsMenu.add(reformatMenuItem);
        toolsMenu.add(duplicateOidsMenuItem);
        toolsMenu.add(searchRepositoryMenuItem);
        toolsMenu.add(extractSmiMenuItem);
        popupBookmarksMenu.add(toggleBookmarkMenuItem);
        popupBookmarksMenu.add(previousBookmarkMenuItem);
        popupBookmarksMenu.add(nextBookmarkMenuItem);
        bookmarksMenu.add(editBookmarksMenuItem);
        bookmarksMenu.addSeparator();
        bookmarksMenu.add(bookmarkCheckItem);
        bookmarksMenu.addSeparator();
        bookmarksMenu.add(previousItem);
        bookmarksMenu.add(nextItem);
        mibSetsMenu.add(newMIBSetMenuItem);
        mibSetsMenu.add(openMIBSetMenuItem);
        mibSetsMenu.add(saveMIBSetMenuItem);
        mibSetsMenu.addSeparator();
        mibSetsMenu.add(discoverMenuItem);
        mibSetsMenu.add(loadTargetMIBSetMenuItem);
        subtreeMenu.add(clearSubtreeMenuItem);
        subtreeMenu.add(expandAllMenuItem);
        subtreeMenu.add(collapseAllMenuItem);
        subtreeMenu.addSeparator();
        subtreeMenu.add(hideAbsentMenuItem);
        subtreeMenu.addSeparator();
        subtreeMenu.add(dumpMenuItem);
        // Back and Forward are fully set up at this point, so their initial enabled state can be
        // computed.
        updateNavigationButtons();
        windowsMenu.add(allWindowsMenuItem);
        snapshotsMenu.add(saveTreeSnapshotMenuItem);
        snapshotsMenu.add(saveBrowseSnapshotMenuItem);
        snapshotsMenu.add(openSnapshotMenuItem);
        snapshotsMenu.add(compareSnapshotsMenuItem);
        // The "Modules" tab holds the module table whose double-click handling is above. The "MIB
        // Sets" tab holds setPanel, which the New MIB Set action switches to.
        bottomTabs.add(table, "Modules");
        bottomTabs.add(setPanel, "MIB Sets");
        windowsMenu.addSeparator();
        windowsMenu.addSeparator();

        // The instant search history is restored from the "mibexplorer.SearchExpression"
        // configuration array.
        instantSearchPanel.setSearchHistory(config.getArray("mibexplorer.SearchExpression"));
    }


    /**
     * Leaves get importIcon; other nodes get null.
     */
    private Icon getIcon(boolean leaf) {
        if (leaf) return importIcon;
        return null;
    }

    @Override
    public final void valueChanged(TreeSelectionEvent e) {
        // A null lead path means the selection was cleared. Actions are disabled, but selectedPath
        // keeps the previous node.
        TreePath newLeadSelectionPath;
        if ((newLeadSelectionPath = e.getNewLeadSelectionPath()) == null) {
            updateSelectionActions(null);
            return;
        }
        DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) newLeadSelectionPath.getLastPathComponent();
        // Rebuilt from the node's own path to the root, not taken from the event.
        selectedPath = new TreePath(currentNode.getPath());
        Object userObject = currentNode.getUserObject();
        // The visit is recorded before the details are shown and before the navigation buttons are
        // refreshed below.
        addVisitedNode(userObject);
        showNodeDetails(detailPane, detailScrollPane, userObject);
        updateSelectionActions(userObject);
        lastMatchNode = currentNode;
        setMessage("");
        updateNavigationButtons();
    }

    /**
     * Navigation history is reset for every event, even for the actions ignored below. The module
     * list is copied into a new Vector so the removals below do not touch the event's own list.
     */
    @Override
    public final void moduleEvent(MIBModuleEvent new_event) {
        resetNavigation();
        Vector changedModules = new Vector(new_event.getModules());
        switch (new_event.getAction()) {
            // Keeps only the modules not yet in the repository, so loadMIBs sees just the new
            // ones.
            case MIBModuleEvent.ADD: {
                changedModules.removeAll(mibRepository.getModuleNames());
                break;
            }
            // Removes every loaded module that is not in the event's list, then keeps only the
            // listed modules still missing. When nothing is missing, the tree is rebuilt in place
            // instead of loading.
            case MIBModuleEvent.SET: {
                Vector oldModuleNames = mibRepository.getModuleNames();
                oldModuleNames.removeAll(changedModules);
                Enumeration en = oldModuleNames.elements();
                while (en.hasMoreElements()) {
                    mibRepository.removeModule((String) en.nextElement());
                }
                changedModules.removeAll(mibRepository.getModuleNames());
                if (changedModules.size() == 0) {
                    mibRepository.structureChanged();
                    // Expanded user objects are captured before buildTree so the same objects can
                    // be expanded again in the new tree.
                    List expandedNodes = getExpandedUserObjects();
                    buildTree();
                    showNodeDetails(detailPane, detailScrollPane, null);
                    for (Object expandedNode : expandedNodes) {
                        expandUserObject(expandedNode);
                    }
                    bottomTabs.setSelectedComponent(table);
                    return;
                }
                break;
            }
            default: {
                return;
            }
        }
        loadMIBs(changedModules);
    }

    /**
     * Selects one row in the module table for each module that defines the object. Textual
     * conventions are looked up by name, all others by OID. The first column holds the MIBModule
     * of each row.
     */
    private void selectRowsFor(MIBObject mibObject) {
        table.getSelectionModel().clearSelection();
        MIBObject[] objects;
        if (mibObject instanceof MIBTextualConvention) {
            objects = mibRepository.getObjectsByName(mibObject.getName());
        } else {
            objects = mibRepository.getObjectsByOid(mibObject.getOid());
        }
        // The selection is already cleared, so an unknown object leaves no table row selected.
        if (objects == null) return;
        Vector<JCCellRange> selection = new Vector<>(objects.length + 1);
        MIBModule mibModule;
        // Ends as the row of the last matched module, and that row is scrolled into view. With
        // matches at rows 4 and 9, both are selected and row 9 is shown. Without a match, row 1 is
        // shown.
        int first = 1;
        for (int i = 0; i < objects.length; i++) {
            if ((mibModule = mibRepository.getModule(objects[i].getModuleID())) != null) {
                for (int j = 0; j < table.getDataView().getNumRows(); j++) {
                    if (table.getDataView().getTableDataItem(j, 0).equals(mibModule)) {
                        selection.addElement(new JCCellRange(j, 0, j, 0));
                        first = j;
                        break;
                    }
                }
            }
        }
        table.setSelectedCells(selection);
        table.makeRowVisible(first);
    }

    /**
     * Null or anything other than a MIBObject empties the pane. Old search highlights are removed
     * first so they never land on the new text.
     */
    private void showNodeDetails(JEditorPane detailPane, JScrollPane detailScrollPane, Object detailObj) {
        try {
            detailPane.getHighlighter().removeAllHighlights();
            if (detailObj == null || !(detailObj instanceof MIBObject)) {
                detailPane.setText("");
                detailScrollPane.getViewport().remove(detailPane);
                detailScrollPane.getViewport().add(detailPane);
                return;
            }
            selectRowsFor((MIBObject) detailObj);
            MIBModule mibModule = mibRepository.getModule(((MIBObject) detailObj).getModuleID());
            // Falls back to SMI version 2 when the object's module is not in the repository.
            int smiVersion = 2;
            if (mibModule != null) smiVersion = mibModule.getSMIVersion();
            String smi;
            // mibexplorer.ColoredSMI defaults to true and picks the first toSMI argument: SMI_COLORED
            // when true, SMI_PLAIN when false.
            if (Boolean.valueOf(config.get("mibexplorer.ColoredSMI", "true"))) {
                smi = ((MIBObject) detailObj).toSMI(MIBObject.SMI_COLORED | MIBObject.SMI_HTML | MIBObject.SMI_LINKS,
                        smiVersion,
                        mibRepository, "\n");
            } else {
                smi = ((MIBObject) detailObj).toSMI(MIBObject.SMI_PLAIN | MIBObject.SMI_HTML | MIBObject.SMI_LINKS,
                        smiVersion,
                        mibRepository, "\n");
            }
            detailPane.setText("<body link=\"#808080\"><pre><font size=\"" +
                    config.get("mibexplorer.NodeViewFontSize", "2") +
                    "\">" + ShowHtmlDialog.replaceTabs(smi) +
                    "</font></pre></body>");
            detailScrollPane.getViewport().remove(detailPane);
            detailScrollPane.getViewport().add(detailPane);
            // Moves the view to the top of the new text before the current search matches are
            // highlighted.
            detailPane.setCaretPosition(0);
            SmiEditorPanel.highlightMatches(searchRegex, detailPane);
        } catch (Exception pe) {
        }
    }

    /**
     * <p>jMenuItemClear_actionPerformed.</p>
     *
     * @param e a {@link java.awt.event.ActionEvent} object.
     */
    public final void jMenuItemClear_actionPerformed(ActionEvent e) {
        // Does nothing without a selected path.
        DefaultMutableTreeNode node;
        if (selectedPath != null) {
            if ((node = (DefaultMutableTreeNode) selectedPath.getLastPathComponent()) != null) {
                removeInstances(node);
            }
        }
    }

    /**
     * Same result as persistSettings: false means a panel vetoed the save.
     */
    private boolean trySaveSettings() {
        return persistSettings();
    }

    /**
     * Saves everything the user may lose on exit. Any tab panel whose saveAll returns false vetoes
     * the save before a single config key is written, and the caller then keeps the window open.
     * The extra, monitor and scripts panels may be absent and are skipped when null.
     */
    private boolean persistSettings() {
        if (!mainTabs.saveAll()) {
            return false;
        }
        if (extraTabs != null && !extraTabs.saveAll()) {
            return false;
        }
        if (monitorPanel != null && !monitorPanel.saveAll()) {
            return false;
        }
        if (scriptsTab != null && !scriptsTab.saveAll()) {
            return false;
        }
        Iterator j = mibRepository.modulesIterator();
        MIBModule mibModule;
        // Module names go under consecutive keys starting at mibexplorer.MIB0, and the first
        // unused key gets an empty value as the end marker. With three loaded modules, MIB0 to
        // MIB2 hold names and MIB3 is "".
        int i = 0;
        while (j.hasNext()) {
            mibModule = (MIBModule) j.next();
            config.put("mibexplorer.MIB" + i++, mibModule.getModuleName());
        }
        // The active target key is written only when a target is selected; otherwise the value
        // already in the config stays.
        if (targetComboBox.getSelectedItem() != null)
            config.put("mibexplorer.ActiveTarget",
                    ((GenTarget) targetComboBox.getSelectedItem()).getName());
        // A null component here throws NullPointerException. That ends only the remaining puts of
        // this block, prints the stack trace, and saving continues with the tree state, MIB sets
        // and the file write.
        try {
            config.put("mibexplorer.MIB" + i, "");
            config.put("mibexplorer.DividerLocation", "" + mainSplitPane.getDividerLocation());
            config.put("mibexplorer.TrapDividerLocation", "" + trapReceiverDialog.getDividerLocation());
            config.put("mibexplorer.DividerLocationTree", "" + treeSplitPane.getDividerLocation());
            config.put("mibexplorer.SizeX", "" + contentPanel.getWidth());
            config.put("mibexplorer.SizeY", "" + contentPanel.getHeight());
            config.put("mibexplorer.TrapSizeX", "" + trapReceiverDialog.getWidth());
            config.put("mibexplorer.TrapSizeY", "" + trapReceiverDialog.getHeight());
            saveHelpState(config);
            config.putArray("mibexplorer.SearchExpression",
                    instantSearchPanel.getSearchHistory());
        } catch (NullPointerException pe) {
            pe.printStackTrace();
        }
        saveTreeState();
        setPanel.saveMIBSets();
        config.write();

        return true;
    }

    /**
     * <p>fileExit_actionPerformed.</p>
     *
     * @param e a {@link java.awt.event.ActionEvent} object.
     */
    public final void fileExit_actionPerformed(ActionEvent e) {
        // A vetoed save aborts the exit, so nothing below runs.
        if (!persistSettings()) {
            return;
        }
        String saveFilePath;
        if (isAlarmPersistency()) {
            saveFilePath = config.get("mibexplorer.NotificationHistoryPath", null);
            if (saveFilePath != null) {
                File outFile = new File(saveFilePath);
                // Retries until the history is written or the user picks Cancel. If the user
                // closes the file chooser without approving, the next pass tries the same file
                // again.
                do {
                    try {
                        trapTabbedPanel.saveTrapHistoryXML(outFile);
                        // Records the path that was actually written, which may be a file picked
                        // after a failure.
                        config.put("mibexplorer.NotificationHistoryPath", outFile.getPath());
                        break;
                    } catch (IOException io) {
                        int answer =
                                JOptionPane.showConfirmDialog(this, new String[]{
                                                "Failed to write notification history to '" + saveFilePath + "': ",
                                                io.getMessage(),
                                                "Press OK to specify a different file, or ",
                                                "Cancel to exit without saving."},
                                        "IO Error", JOptionPane.OK_CANCEL_OPTION,
                                        JOptionPane.ERROR_MESSAGE);
                        if (answer == JOptionPane.OK_OPTION) {
                            fileChooser.setFileFilter(TrapReceiverSettings.TRAP_HISTORY_FILTER);
                            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                            if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                                outFile = fileChooser.getSelectedFile();
                            }
                        } else {
                            break;
                        }
                    }
                } while (true);


            }
        }
        // Written a second time because the notification persistency key is put after the write in
        // persistSettings.
        config.write();
        System.exit(0);
    }

    /**
     * <p>saveHelpState.</p>
     *
     * @param config a {@link com.taldatec.util.UserConfigFile} object.
     */
    public final void saveHelpState(UserConfigFile config) {
        if (helpViewer != null && helpViewer.isInitialized()) {
            if (helpViewer.getLocation() != null && helpViewer.getSize() != null) {
                config.put("mibexplorer.HelpSizeX", "" + (int) helpViewer.getSize().getWidth());
                config.put("mibexplorer.HelpSizeY", "" + (int) helpViewer.getSize().getHeight());
                config.put("mibexplorer.HelpPosX", "" + (int) helpViewer.getLocation().getX());
                config.put("mibexplorer.HelpPosY", "" + (int) helpViewer.getLocation().getY());
            }
        }
    }

    /**
     * <p>helpAbout_actionPerformed.</p>
     *
     * @param e a {@link java.awt.event.ActionEvent} object.
     */
    public final void helpAbout_actionPerformed(ActionEvent e) {
        StandardDialog dialog = new StandardDialog(this, "About", true, false);
        AboutPanel aboutPanel = new AboutPanel();
        aboutPanel.setLicense(getLicenseTitle());
        aboutPanel.setVersion(getVersion());
        dialog.setCenterPanel(aboutPanel);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /**
     * <p>Returns the program version.</p>
     */
    public static String getVersion() {
        return "5.0.9";
    }


    /**
     * Sets up the tree pop-up for the clicked object, in three cases: object types, instances, and
     * anything else.
     */
    private void updateMenuItems(Object detailObj) {
        if (detailObj instanceof MIBObjectType) {
            popupCopyOidMenuItem.setEnabled(true);
            copyNameMenuItem.setEnabled(true);
            MIBObjectType objType = (MIBObjectType) detailObj;
            if (popupSetMenuItem != null) {
                // ACCESS[1] counts only when the mibexplorer set-readonly option is on, the same
                // rule the set-value actions use.
                popupSetMenuItem.setEnabled(SMI.isAccessible(objType.getAccess()) &&
                        (!objType.getAccess().equals(SMI.ACCESS[1]) ||
                                MIBExplorerConfig.isSetReadonly(config)));
            }
            popupBrowseMenuItem.setEnabled(true);
            popupWalkMenuItem.setEnabled(true);
            nodeInfoMenuItem.setEnabled(true);
            popupGetMenuItem.setEnabled(true);
            editGetMenuItem.setEnabled(true);
            toggleBookmarkMenuItem.setEnabled(true);
            // Table-related items need the object type to have a table entry in the repository.
            boolean inTable = mibRepository.getTableEntry(objType) != null;
            tableMenuItem.setEnabled(inTable);
            popupGridMenuItem.setEnabled(inTable);
            editTableMenuItem.setEnabled(inTable);
            editMultiTableMenuItem.setEnabled(inTable);
            tableEntryMenuItem.setEnabled(inTable);
            dumpMenuItem.setEnabled(true);
        } else if (detailObj instanceof MIBInstance) {
            popupCopyOidMenuItem.setEnabled(true);
            copyNameMenuItem.setEnabled(false);
            MIBObjectType objectType = null;
            if (((MIBInstance) detailObj).getObjectClass() instanceof MIBObjectType) {
                objectType = (MIBObjectType) ((MIBInstance) detailObj).getObjectClass();
            }
            if (objectType != null) {
                popupSetMenuItem.setEnabled(!objectType.getAccess().equals(SMI.ACCESS[1]) ||
                        MIBExplorerConfig.isSetReadonly(config));
            } else {
                popupSetMenuItem.setEnabled(false);
            }

            popupGetMenuItem.setEnabled(false);
            editGetMenuItem.setEnabled(false);
            editTableMenuItem.setEnabled(false);
            editMultiTableMenuItem.setEnabled(false);
            tableEntryMenuItem.setEnabled(false);
            popupBrowseMenuItem.setEnabled(false);
            popupWalkMenuItem.setEnabled(false);
            nodeInfoMenuItem.setEnabled(false);
            toggleBookmarkMenuItem.setEnabled(false);
            tableMenuItem.setEnabled(false);
            dumpMenuItem.setEnabled(false);
        } else {
            popupCopyOidMenuItem.setEnabled(detailObj instanceof MIBObject);
            copyNameMenuItem.setEnabled(detailObj instanceof MIBObject ||
                    detailObj instanceof MIBTextualConvention);
            toggleBookmarkMenuItem.setEnabled(true);
            popupGetMenuItem.setEnabled(true);
            editGetMenuItem.setEnabled(true);
            popupSetMenuItem.setEnabled(false);
            popupBrowseMenuItem.setEnabled(true);
            popupWalkMenuItem.setEnabled(true);
            nodeInfoMenuItem.setEnabled(!(detailObj instanceof MIBTextualConvention));
            tableEntryMenuItem.setEnabled(false);
            popupGridMenuItem.setEnabled(false);
            if (detailObj instanceof MIBObject) {
                // Table view, expand and collapse need at least one direct child that is an
                // accessible object type. The hasDescendants test spares fetching the children of
                // leaves.
                boolean hasChildren = false;
                if (mibRepository.hasDescendants((MIBObject) detailObj) &&
                        !hasChildren) {
                    Vector ch = mibRepository.getChildren((MIBObject) detailObj);
                    MIBObject o;
                    hasChildren = false;
                    for (Iterator it = ch.iterator(); (!hasChildren) && it.hasNext(); ) {
                        o = (MIBObject) it.next();
                        if (o instanceof MIBObjectType &&
                                SMI.isAccessible(((MIBObjectType) o).getAccess())) {
                            hasChildren = true;
                        }
                    }
                }
                tableMenuItem.setEnabled(hasChildren);
                editTableMenuItem.setEnabled(hasChildren);
                editMultiTableMenuItem.setEnabled(hasChildren);
                dumpMenuItem.setEnabled(true);
            } else {
                tableMenuItem.setEnabled(false);
                editTableMenuItem.setEnabled(false);
                editMultiTableMenuItem.setEnabled(false);
                dumpMenuItem.setEnabled(false);
            }
        }
    }

    /**
     * Sets up menu and toolbar actions for the current selection. Null or an unknown object type
     * disables everything except help.
     */
    private void updateSelectionActions(Object o) {
        if (o == null || (!(o instanceof MIBObject) && !(o instanceof MIBInstance))) {
            popupBrowseMenuItem.setEnabled(false);
            popupWalkMenuItem.setEnabled(false);
            editBrowseMenuItem.setEnabled(false);
            editWalkMenuItem.setEnabled(false);
            previousItem.setEnabled(false);
            bookmarkCheckItem.setEnabled(false);
            helpMenuItem.setEnabled(true);
            setInstanceMenuItem.setEnabled(false);
            editTableMenuItem.setEnabled(false);
            editMultiTableMenuItem.setEnabled(false);
            tableEntryMenuItem.setEnabled(false);
            editGetMenuItem.setEnabled(false);
            setButton.setEnabled(false);
            selectionMenuItem.setEnabled(false);
            return;
        } else {
            selectionMenuItem.setEnabled(true);
            if (o instanceof MIBObject && ((MIBObject) o).getOid() != null) {
                editTableMenuItem.setEnabled(mibRepository.hasDescendants((MIBObject) o));
                // Collapse is always enabled exactly when expand is.
                editMultiTableMenuItem.setEnabled(editTableMenuItem.isEnabled());
                boolean inTable = mibRepository.getTableEntry((MIBObject) o) != null;
                tableEntryMenuItem.setEnabled(inTable);
                editGetMenuItem.setEnabled(true);
            } else {
                editTableMenuItem.setEnabled(false);
                editMultiTableMenuItem.setEnabled(editTableMenuItem.isEnabled());
                tableEntryMenuItem.setEnabled(false);
                editGetMenuItem.setEnabled(false);
            }
            MIBObjectType objectType = null;
            if (o instanceof MIBObjectType) {
                objectType = (MIBObjectType) o;
            } else if (o instanceof MIBInstance &&
                    ((MIBInstance) o).getObjectClass() instanceof MIBObjectType) {
                objectType = (MIBObjectType) ((MIBInstance) o).getObjectClass();
            }
            if (objectType != null) {
                // Set is offered when access is known, is neither ACCESS[0] nor ACCESS[5], and is
                // ACCESS[1] only with mibexplorer.SetReadonly enabled (default false).
                boolean isSetEnabled =
                        objectType.getAccess() != null &&
                                !objectType.getAccess().equals(SMI.ACCESS[0]) &&
                                !objectType.getAccess().equals(SMI.ACCESS[5]) &&
                                ((!objectType.getAccess().equals(SMI.ACCESS[1])) ||
                                        config.getBoolean("mibexplorer.SetReadonly", false));
                setInstanceMenuItem.setEnabled(isSetEnabled);
                setButton.setEnabled(isSetEnabled);
            } else {
                setButton.setEnabled(false);
                setInstanceMenuItem.setEnabled(false);
            }
            popupBrowseMenuItem.setEnabled(true);
            editBrowseMenuItem.setEnabled(true);
            popupWalkMenuItem.setEnabled(true);
            editWalkMenuItem.setEnabled(true);
            previousItem.setEnabled(true);
            bookmarkCheckItem.setEnabled(o instanceof MIBObject);
            helpMenuItem.setEnabled(true);
            // The bookmark check mark reflects whether the object's OID is a key in bookmarks. For
            // instances it keeps its previous state but is disabled.
            if (o instanceof MIBObject) {
                bookmarkCheckItem.setSelected(bookmarks.get(((MIBObject) o).getOid()) != null);
            }
        }
    }

    /**
     * <p>showPopupMenuNode.</p>
     *
     * @param e a {@link java.awt.event.MouseEvent} object.
     */
    public final void showPopupMenuNode(MouseEvent e) {
        TreePath p;
        if ((p = tree.getPathForLocation(e.getX(), e.getY())) != null) {
            // Opens on the platform popup trigger or when the modifiers equal BUTTON3_MASK
            // exactly, so a right click with another modifier held does not count unless it is the
            // trigger. Only selectedPath changes, not the tree selection, so pop-up actions apply
            // to the clicked node.
            if (e.isPopupTrigger() ||
                    e.getModifiers() == InputEvent.BUTTON3_MASK) {
                selectedPath = p;
                Object selected =
                        ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject();
                if (selected instanceof MIBObject) {
                    boolean inBookmarks = bookmarks.get(((MIBObject) selected).getOid()) != null;
                    toggleBookmarkMenuItem.setSelected(inBookmarks);
                }
                updateMenuItems(selected);
                popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    /**
     * Only targets of type usmKey or usmUser are accepted. The existing target names are handed to
     * the dialog.
     */
    final void changeUsmKey() {
        if (genTarget.getTargetType() != GenTarget.TargetType.usmKey &&
                genTarget.getTargetType() != GenTarget.TargetType.usmUser) {
            JOptionPane.showMessageDialog(this, "USM Key Change can only be run on targets with 'SNMPv3 /direct' or " +
                            "'SNMPv3 /USM' configuration!",
                    "Wrong Protocol Version",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        UsmKeyChangeDialog keyChangeDialog = new UsmKeyChangeDialog(snmp, genTarget, targetConfiguration.getTargets().keySet());
        GenTarget newTarget = keyChangeDialog.runUsmKeyChange(this);
        if (newTarget != null) {
            targetConfiguration.updateTarget(newTarget);
            refreshTargets();
            // The current target is replaced and reselected only when the changed target has the
            // same name; otherwise the current target stays as it is.
            if (newTarget.getName() != null &&
                    newTarget.getName().equals(genTarget.getName())) {
                genTarget = newTarget;
                selectTarget(genTarget, false);
            }
        }
    }

    /**
     * Acts only when the selected node holds a MIBObject.
     */
    final void selectPredecessorAtContext() {
        if ((selectedPath != null) &&
                (((DefaultMutableTreeNode) selectedPath.getLastPathComponent()).
                        getUserObject() != null) &&
                (((DefaultMutableTreeNode) selectedPath.getLastPathComponent()).
                        getUserObject() instanceof MIBObject)) {
            selectAdjacent((MIBObject) ((DefaultMutableTreeNode) selectedPath.
                    getLastPathComponent()).getUserObject(), false);
        }
    }

    final void editBookmarks() {
        BookmarkEditor bookmarkEditor;
        bookmarkEditor = new BookmarkEditor(this, mibRepository, bookmarks);
        bookmarkEditor.setLocationRelativeTo(this);
        bookmarkEditor.setPreferredSize(MIBExplorerConfig.getStandardDialogDimension(config));
        bookmarkEditor.setVisible(true);
        MIBObject mibObject;
        if (bookmarkEditor.getResult() == JOptionPane.OK_OPTION) {
            tree.repaint();
            ObjectID selectedBookmark = bookmarkEditor.getSelectedBookmark();
            // Jumps only when the chosen bookmark still resolves to an object in the repository.
            if (selectedBookmark != null && (mibObject = mibRepository.getObject(selectedBookmark)) != null) {
                selectObjectID(mibObject.getOid());
            }
        }

    }

	public final boolean compareWithLoadedMIBs( 
			List<String> mibSet)
	{
		// Order-insensitive check against column 0 of the modules table. The sizes must match and
		// every table entry must appear in mibSet.
		if (dataSource.getNumRows() != mibSet.size()) {
			return false;
		}
		for (int i=0; i<dataSource.getNumRows(); i++) {
			if (!mibSet.contains(
				dataSource.getTableDataItem(i, 0).toString())) {
				return false;
			}
		}
		return true;
	}

    final void selectPredecessor()
	{
	Enumeration  e;
	MIBObject mibObject = null;
	// With nothing selected, the start is the first object by name. A selected instance is mapped
	// to its object class. Other node types, such as textual conventions, do nothing.
	Object userObject = getSelectedUserObject();
	if (userObject == null) {
	    e = mibRepository.objectsByName();
	    if (e.hasMoreElements()) {
		mibObject = (MIBObject)e.nextElement();
	    }
	}
	else {
	    if (userObject instanceof MIBObject) {
		mibObject = (MIBObject) userObject;
	    }
	    else if (userObject instanceof MIBInstance) {
		mibObject = ((MIBInstance)userObject).getObjectClass();
	    }
	}
	
	if (mibObject != null) {
	    selectAdjacent(mibObject, false);
	}
    }
    
    public final Object getSelectedUserObject()
	{
	TreePath selPath = tree.getSelectionPath();
	if (selPath == null) {
	    return null;
	}
	DefaultMutableTreeNode 
	    node = (DefaultMutableTreeNode) selPath.getLastPathComponent();
	return node.getUserObject();
    }
    
    public final DefaultMutableTreeNode getSelectedNode()
	{
	TreePath selPath = tree.getSelectionPath();
	if (selPath == null) {
	    return null;
	}
	DefaultMutableTreeNode 
	    node = (DefaultMutableTreeNode) selPath.getLastPathComponent();
	return node;
    }
    
    final void selectSuccessor()
	{
	Enumeration  e;
	MIBObject mibObject = null;
	Object userObject = getSelectedUserObject();
	if (userObject == null) {
	    e = mibRepository.objects();
	    if (e.hasMoreElements()) {
		mibObject = (MIBObject)e.nextElement();
	    }
	}
	else {
	    if (userObject instanceof MIBObject) {
		mibObject = (MIBObject) userObject;
	    }
	    else if (userObject instanceof MIBInstance) {
		mibObject = ((MIBInstance)userObject).getObjectClass();
	    }
	}
	
	if (mibObject != null) {
	    selectAdjacent(mibObject, true);
	}
    }
    
    final void selectSuccessorAtContext()
	{
	// This uses the popup's context path, not the tree selection. Only MIBObject nodes move.
	if (selectedPath != null) {
	    DefaultMutableTreeNode node = 
		(DefaultMutableTreeNode)selectedPath.getLastPathComponent();
	    if ((node.getUserObject() != null) &&
		(node.getUserObject() instanceof MIBObject)) {
		selectAdjacent((MIBObject)node.getUserObject(), true);
	    }
	}
    }
    
    // Selects the next (successor == true) or previous bookmarked object
    // relative to the given object.
    private void selectAdjacent(MIBObject mibObject, boolean successor)
	{
	if (successor) {
	    String objectID = mibObject.getPrintableOid();
	    // tailMap includes the object's own OID. The loop below skips the bookmark equal to the
	    // current object and any bookmark whose object is not in the repository, until one
	    // resolves.
	    SortedMap<ObjectID, String> tail = 
		bookmarks.tailMap(mibObject.getOid());
	    if (tail.size() > 0) {
		Iterator<String> it = tail.values().iterator();
		MIBObject nextObject = null;
		while (it.hasNext() && (nextObject == null)) {
		    String oid = it.next();
		    if (oid.equals(objectID)) {
			if (it.hasNext()) {
			    Object nextOid = it.next();
			    nextObject = mibRepository.getObject(
					new ObjectID(nextOid.toString()));
			}
			else {
			    setMessage("Successor bookmark not found!");
			    return;
			}
		    } else {
		    	nextObject = mibRepository.getObject(new ObjectID(oid));
		    }
		}
	    	if (nextObject == null) {
	    		setMessage("Successor bookmark not found!");
	    	}
		else {
		    selectObjectID(nextObject.getOid());
		}
	    }
	else {
	    	setMessage("Successor bookmark not found!");
	    }
	}
	else {
	    // headMap excludes the given OID. The loop walks backwards one bookmark at a time and
	    // skips bookmarks whose object is not loaded. It stops at the first bookmark that resolves
	    // or when none are left.
	    ObjectID oid = mibObject.getOid();
	    boolean foundPred = false;
	    while (!foundPred) {
		SortedMap<ObjectID, String> head = 
		    bookmarks.headMap(oid);
		if (head.size() == 0) {
		    break;
		}
		oid = head.lastKey();
		mibObject = mibRepository.getObject(oid);
		foundPred = (mibObject != null);
	    }
	    if (foundPred) {
	    	selectObjectID(mibObject.getOid());
	    }
    	else {
    		setMessage("Predecessor bookmark not found!");
	    }
	}
    }
    
    @Override
    protected final void processWindowEvent(WindowEvent e)
	{
	// Closing goes only through the exit action; if a panel vetoes the save, the window stays open.
	if (e.getID() == WindowEvent.WINDOW_CLOSING) {
	    fileExit_actionPerformed(null);
	    return;
	}
	super.processWindowEvent(e);
    }
    
    protected final Vector getConfiguredModules()
	{
	return getConfiguredModules(config);
    }
    
    // Reads the numbered module entries until the first missing or empty one.
    public static Vector getConfiguredModules(UserConfigFile ucf)
	{
	Vector v = new Vector();
	int i = 0;
	String moduleName;
	// Keys are read as mibexplorer.MIB0, mibexplorer.MIB1, and so on. A missing or empty entry
	// ends the list. If MIB2 is absent, MIB3 and later are ignored.
	moduleName = ucf.get("mibexplorer.MIB"+i++, null);
	while ((moduleName != null) && (moduleName.length() > 0)) {
	    v.addElement(moduleName);
	    moduleName = ucf.get("mibexplorer.MIB"+i++, null);
	}
	return v;
    }
    
    protected final void reload()
	{
	final ProgressWatcher progressWatcher = 
	    new ProgressWatcher(this,"Verifying MIB modules...");
	// Verification runs off the event dispatch thread. If it throws, the repository directory is
	// reported as invalid instead of a result being shown.
	Thread t = new Thread (new Runnable() {     
		public void run () {
		    try {
			String[] lines = repositoryManager.verifyRepository(
			    progressWatcher);
			if ((lines == null) || (lines.length <= 0)) {
			    setMessage("MIB repository '" +
				       repositoryManager.getRepositoryDirectory() +
				       "' is valid");
			}
			else {
			    // Each line starts with "<module>: ", and the export needs the module names.
			    Vector modules = new Vector();
			    for (int i = 0; i < lines.length; i++) {
				String module = lines[i].substring(0, lines[i].indexOf(':'));
				if (!modules.contains(module)) {
				    modules.addElement(module);
				}
			    }
			    exportCorruptedModules((String[])modules.toArray(new String[0]));
			}
		    }
		    catch (Exception ex) {
			showInvalidRepositoryDirectory(
			    repositoryManager.getRepositoryDirectory().
			    getAbsolutePath());
		    }
		    progressWatcher.close();
		}
	    });
	t.start();
    }
    
    /**
     * Depth-first insertion. i keeps each child in the order getChildren returns.
     */
    private void addObjectNodes(DefaultMutableTreeNode superNode, Vector v)
	{
	int i = 0;
	Enumeration e = v.elements();
	while (e.hasMoreElements()) {
	    MIBObject mibObject = (MIBObject)e.nextElement();
	    DefaultMutableTreeNode node = 
		new DefaultMutableTreeNode(mibObject);
	    treeModel.insertNodeInto(node, superNode, i);
	    addObjectNodes(node, mibRepository.getChildren(mibObject));
	    i++;
	}
    }
    
    private void addTextualConventionNodes()
	{
	Enumeration e = mibRepository.getTextualConventions().elements();
	while (e.hasMoreElements()) {
	    MIBTextualConvention textualConvention = (MIBTextualConvention)
		e.nextElement();
	    DefaultMutableTreeNode node = 
		new DefaultMutableTreeNode(textualConvention);
	    treeModel.insertNodeInto(node, currentNode, currentNode.getChildCount());
	}
    }
    
    public final void updateModulesTable()
	{
	// The sort mapping is reset before rows are deleted, so it never refers to removed rows. The
	// final sort sets display order regardless of where rows were appended.
	table.resetSortedRows();
	dataSource.deleteRows(0, dataSource.getNumRows());
	Iterator it = mibRepository.modulesIterator();
	while (it.hasNext()) {
	    Vector row = new Vector(1);
	    row.addElement(it.next());
	    dataSource.addRow(Integer.MAX_VALUE, null, row);
	}
	tableSorter.sort();
    }
    
    public final void buildTree() 
	{
	updateModulesTable();
	updateSelectionActions(null);
	if (rootNode != null) {
	    rootNode.removeAllChildren();
	}
	rootNode = new DefaultMutableTreeNode("root");
	treeModel = new DefaultTreeModel(rootNode, false);
	tree.setModel(treeModel);
	tree.treeDidChange();
	// currentNode must point at the Textual-Conventions node before addTextualConventionNodes
	// runs, because that method appends to currentNode. Objects are inserted first, so they are
	// the root's first child.
	currentNode = new DefaultMutableTreeNode(new String("Textual-Conventions"));
	objectsNode = new DefaultMutableTreeNode(new String("Objects"));
	treeModel.insertNodeInto(objectsNode, rootNode, rootNode.getChildCount());
	treeModel.insertNodeInto(currentNode, rootNode, rootNode.getChildCount());
	
	// Walk the top-level subtrees, jumping to the next peer after each one.
	OrderedMapIterator e = mibRepository.find(new ObjectID("0"));
	while (e.hasMoreElements()) {
	    MIBObject mibObject = (MIBObject)((Pair) e.nextElement()).second;
	    // Only single-arc OIDs become top-level nodes. Their descendants are added recursively,
	    // and nextPeer then jumps past that whole subtree, so no object is inserted twice.
	    if (mibObject.getOid().size() == 1) {
		DefaultMutableTreeNode node = 
		    new DefaultMutableTreeNode(mibObject);
		treeModel.insertNodeInto(node, objectsNode, objectsNode.getChildCount());
		addObjectNodes(node, mibRepository.getChildren(mibObject));
		
		try {
		    e = mibRepository.find(mibObject.getOid().nextPeer());
		}
		catch (ObjectIDFormatException ex) {
		    ex.printStackTrace();
		    break;
		}
	    }
	}
	
	addTextualConventionNodes();
	treeModel.reload();
    }
    
    private void runTask()
	{
	RepositoryChooser repositoryChooser;
	repositoryChooser = new RepositoryChooser(this);
	repositoryChooser.run();
    }
	
    protected final int myCenterX(Dimension d)
	{
	Dimension size = getSize();
	Point         location = getLocation ();
	// For example, a frame 800 wide at x=100 and a dialog 200 wide give (800-200)/2+100 = 400.
	return (size.width - d.width) / 2 + location.x;
    }
    
    protected final int myCenterY(Dimension d)
	{
	Dimension size = getSize();
	Point         location = getLocation ();
	return (size.height - d.height) / 2 + location.y;
    }
    
    public final JFrame getFrame()
	{
	return this;
    }
    
    private void compileModules()
	{
	// The status and detail pane are cleared first. The importer then runs later on the event
	// dispatch thread.
	setMessage(" ");
	showNodeDetails(detailPane, detailScrollPane, null);
	SwingUtilities.invokeLater(
			 new MibFileImporter(this, 
			        config.getBoolean("mibexplorer.compile.leniently", false)));
    }
   
	public final void loadMIBs(List<String> mibs) {
		loadMIBs(mibs, true);
	}

	public final void loadMIBs(final List<String> mibs, final boolean withTreeRefresh) {
		// An empty list still refreshes the view, so clearing all modules updates the display.
		if (mibs.size() == 0) {
			setMessage("No MIB modules loaded");
			refresh();
			return;
    }
		// Loading blocks on worker futures and on invokeAndWait. From the event dispatch thread it
		// moves to a new thread and returns at once. From any other thread it runs in the caller
		// and returns only when loading is done.
		if (SwingUtilities.isEventDispatchThread()) {
      Thread t = new Thread(new Runnable() {
        public void run() {
					loadMibList(mibs, withTreeRefresh);
        }
      });
      t.start();
    } else {
			loadMibList(mibs, withTreeRefresh);
    }
  }

	private void loadMibList(final List<String> modules, final boolean refreshTree) {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		new ConcurrentHashMap<>();

		// Split the module list into one partition per CPU and load them in parallel.
		int cpuCount = Runtime.getRuntime().availableProcessors();
		// Partitioning, for example: 10 modules on 4 CPUs gives listSize 2 and partitions of 2, 2,
		// 2 and 4, so the last partition takes the remainder. With fewer modules than CPUs,
		// listSize is 0 and the last partition holds every module. The partitions are subList
		// views of modules, so the caller must not change that list until loading ends.
		ExecutorService executorService = Executors.newFixedThreadPool(cpuCount);
    List<List> partitionedQueue = new ArrayList<>(cpuCount);
		int startIndex = 0;
		int listSize = modules.size() / cpuCount;
		for (int i = 0; i < cpuCount - 1; i++) {
			partitionedQueue.add(modules.subList(startIndex, startIndex + listSize));
			startIndex += listSize;
		}
		partitionedQueue.add(modules.subList(startIndex, modules.size()));
		final ProgressMonitor pm = new ProgressMonitor(this, "Loading...", "", 0, modules.size());
		final AtomicInteger modulesLoaded = new AtomicInteger(0);
		final Collection<Future<?>> futures = new LinkedList<>();
		for (final List<String> modulesPartition : partitionedQueue) {
			Future<?> f = executorService.submit(new ModuleReloadTask(modulesPartition, modulesLoaded, pm));
			futures.add(f);
		}
		executorService.shutdown();
		// Waits for every partition before going on. A failed partition is printed and skipped, so
		// the status message below still counts all requested modules.
		for (Future future : futures) {
			try {
				future.get();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    if (modules.size() > 1) {
			setMessage("Loaded " + modules.size() + " MIB modules");
    } else {
			setMessage("Loaded " + modules.size() + " MIB module");
    }
  	// The repository structure is marked changed only after all partitions are done, so the tree
  	// refresh below sees the complete set.
  	mibRepository.structureChanged();
		try {
			// Closing the monitor and refreshing touch Swing, so they run on the event dispatch
			// thread. This method waits for them. It must therefore never run on that thread
			// itself, or invokeAndWait would throw.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					pm.close();
					if (refreshTree) {
						rebuildTree(MIBExplorerFrame.this);
					}
				}
			});
		} catch (InvocationTargetException ex) {
		} catch (InterruptedException ex) {
		}
	}

	public final void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
		    JEditorPane pane = (JEditorPane) e.getSource();
		    if (e instanceof HTMLFrameHyperlinkEvent) {
				HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent) e;
				HTMLDocument doc = (HTMLDocument) pane.getDocument();
				doc.processHTMLFrameHyperlinkEvent(evt);
		    } else {
				try {
		            String desc = e.getDescription();
		            if ((desc != null) && (desc.length() > 1)) {
						// A description of "#sysDescr" yields "sysDescr". Without '#', indexOf
						// returns -1, so the whole description is used. Length 1 (a lone "#") is
						// ignored.
						String name = desc.substring(desc.indexOf('#')+1);
						MIBObject mibObject = mibRepository.getObject(name);
						if (mibObject != null) {
							selectObjectName(mibObject.getName());
						}
						else {
							selectObjectName(name);
						}
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
		    }
		}
	}
    
    public final StatusBar getStatusBar()
	{
	return requestObserverPanel;
    }
    
    final String getLicenseTitle()
	{
	String licenseDescription = "";
	// Codes not listed leave the description empty. A type of -1 counts as temporary only when an
	// expiry date is set. Example title: "MIB Explorer Pro 5.x - Site License, no expiration".
	switch (licenseType) {
	case 0:
	    licenseDescription = "Beta Test License";
	    break;
	case 16:
	    licenseDescription = "Evaluation License";
	    break;
	case -1:
	    if (licenseExpiry != null) {
		licenseDescription = "Temporary License";
	    }
	    else {
		licenseDescription = "User License";
	    }
	    break;
	case -2:
	    licenseDescription = "Site License";
	    break;
	case -3:
	    licenseDescription = "Personal License";
	    break;
	default:
	}
	
	String expiryDescription;
	if (licenseExpiry == null) {
	    expiryDescription = "no expiration";
	}
	else {
	    expiryDescription = "expires " + DateFormat.getDateInstance(
		DateFormat.MEDIUM).format(licenseExpiry.getTime());
	}
	return titlePrefix + ((hasValidMode()) ? "Pro " : "Lite ") + 
	    "5.x - " + licenseDescription + ", " + expiryDescription;
    }
    
    final void showLicenseDialog()
	{
	LicenseDialog dlg = new LicenseDialog(getLicenseTitle(), 
					      this, 
					      "License Information", 
					      true);
	dlg.setLocationRelativeTo(this);
	dlg.setVisible(true);
	
	if (!dlg.isApproved()) {
	    return;
	}
	// A result of zero or less is treated as invalid.
	if (validateLicense(dlg.getLicense(), dlg.getLicenseKey(), null) <= 0) {
	    JOptionPane.showMessageDialog(this, 
					  new String[]{
			"The entered License information is invalid!",
			  }, 
					  "Invalid License", 
					  JOptionPane.ERROR_MESSAGE);
	}
    }
    
    final void showModulesDialog()
	{
	try {
	    ModuleInfo[] moduleInfos = 
		repositoryManager.getModuleInfos();
	    Hashtable<String, ModuleInfo[]> loadedModules = 
		new Hashtable<String, ModuleInfo[]>();
	    
	    Iterator loadedIt = mibRepository.modulesIterator();
	    // Each loaded module name maps to the full moduleInfos array. The dialog gets one entry
	    // per loaded module.
	    while (loadedIt.hasNext()) {
		loadedModules.put(((MIBModule)loadedIt.next()).getModuleName(),
		    moduleInfos);
	    }
	    ModulesSelectionDialog dlg =
		new ModulesSelectionDialog(
		    moduleInfos,
		    loadedModules,
		    this,
		    "Load MIBs",
		    true);
	    JCTablePopupFindAction tableFindAction = new JCTablePopupFindAction(false);
	    PopupFindAction.installActions(dlg.getShufflePanel().getLeftTable(), 
					   new Action[]{
		new ComboBoxPopupFindAction(false),
		tableFindAction });
	    dlg.getShufflePanel().getLeftTable().addKeyListener(
		new PopupSearchKeyListener(tableFindAction));
	    dlg.setLocationRelativeTo(this);
	    dlg.setVisible(true);
	    Vector v = dlg.getModules();
	    // A null result leaves the repository unchanged. Otherwise obsolete modules are removed
	    // before the chosen list is loaded.
	    if (v != null) {
		Vector obsolete = dlg.getObsoleteModules();
		Enumeration it = obsolete.elements();
		while (it.hasMoreElements()) {
		    String module = it.nextElement().toString();
		    mibRepository.removeModule(module);
		}
		loadMIBs(v);
	    }
	}
	catch (IOException ex) {
	    JOptionPane.showMessageDialog(this,
					  "Invalid MIB Repository: " + ex.getMessage(),
					  "MIB Repository Error",
					  JOptionPane.ERROR_MESSAGE);
	}
    }
    
    final void onCompileAction(ActionEvent e)
	{
	compileModules();
    }
    
    final void onEditPreferencesAction(ActionEvent e)
	{
	editPreferences();
    }
    
    final void onSearchAction(ActionEvent e)
	{
	openSearchDialog();
    }
    
    final void onFindNextAction(ActionEvent e)
	{
	findNext(e);
    }
    
    private void copyToClipboard(String s)
	{
	StringSelection ss = new StringSelection(s);
	SecurityManager sm = System.getSecurityManager();
	// When a security manager is installed, clipboard permission is checked first. On denial
	// nothing is copied. This frame is the owner and gets lostOwnership callbacks.
	if (sm != null) {
	    try {
		sm.checkPermission(new AWTPermission("accessClipboard"));
		clipboard.setContents(ss, this);
	    }
	    catch (SecurityException se) {
	    }
	} else {
	    clipboard.setContents(ss, this);
	}
    }

    private void selectTarget(GenTarget target, boolean skipAutoLoad) {
        // Every panel gets the new target before the menu state is updated and before any MIB set
        // is loaded.
        targetConfiguration.setSelectedTarget(target);
        genTarget = target;
        mainTabs.setTarget(genTarget);
        if (scriptsTab != null) {
            ((ToolPanelPlugin)scriptsTab).setTarget(genTarget);
        }
        if (monitorPanel != null) {
            ((ToolPanelPlugin)monitorPanel).setTarget(genTarget);
        }
        if (auxPanel != null) {
            ((ToolPanelPlugin)auxPanel).setTarget(genTarget);
        }
        updateMenuState();
        List<String> mibSet;
        // Auto-loading is on unless mibexplorer.AutoLoadMIBSet is set to something other than
        // "true", and it needs a non-blank MIB set name on the target.
        if ((!skipAutoLoad) && (Boolean.valueOf(config.get("mibexplorer.AutoLoadMIBSet",
                       "true")).booleanValue()) && (genTarget.getMIBSet() != null)
                && (genTarget.getMIBSet().trim().length() > 0)) {
            if ((mibSet = setPanel.getMIBSet(genTarget.getMIBSet())) != null) {
                if (!compareWithLoadedMIBs(mibSet)) {
                    // Loading stops only on an explicit No. Closing the dialog continues loading.
                    // Returning here also skips the protocol support check below.
                    if (JOptionPane.showConfirmDialog(this,
                            new String[] {
                                "The MIB set associated with the selected target",
                                "does not match the currently loaded MIB modules.",
                                "Continue loading the target's MIB set?"}, "Confirm MIB Load",
                                                      JOptionPane.YES_NO_OPTION,
                                                      JOptionPane.QUESTION_MESSAGE) ==
                        JOptionPane.NO_OPTION) {
                        return;
                    }
                }
                moduleEvent(new MIBModuleEvent(this, mibSet, 3));
            }
        }
        Runnable checkSupport = new Runnable() {
            public final void run() {
                checkProtocolSupport(target);
            }
        };
        // The protocol check is queued on the event thread, so it runs after the current event,
        // including any MIB load started above.
        SwingUtilities.invokeLater(checkSupport);
    }

    final void refreshTargets() {
        // The listener is removed while the combo box is refilled and reselected, so these changes
        // do not come back to this frame as item events; it is added again at the end.
        targetComboBox.removeItemListener(this);
        targetComboBox.removeAllItems();
        Object[] targetIdentifiers = targetConfiguration.getTargetIdentifiers();
        for (int i = 0; i < targetIdentifiers.length; i++) {
            targetComboBox.addItem(targetIdentifiers[i]);
            // The combo box index is set only for the identifier equal to the current target. With
            // no current target, no index is set explicitly.
            if ((genTarget != null) && (genTarget.equals(targetIdentifiers[i]))) {
                targetComboBox.setSelectedIndex(i);
                mainTabs.setTarget(genTarget);
                if (monitorPanel != null) {
                    ((ToolPanelPlugin)monitorPanel).setTarget(genTarget);
                }
                if (centerPanel != null) {
                    ((ToolPanelPlugin)centerPanel).setTarget(genTarget);
                }
            }
        }
        mainTabs.setTargets(targetConfiguration.getTargets());
        trapProxy.setTargets(targetConfiguration.getTargets());
        trapProxy.setDefaultTarget(genTarget);
        if (monitorPanel != null) {
            ((ToolPanelPlugin)monitorPanel).setTargets(targetConfiguration.getTargets());
        }
        if (centerPanel != null) {
            ((ToolPanelPlugin)centerPanel).setTargets(targetConfiguration.getTargets());
        }
        if (scriptsTab != null) {
            ((ToolPanelPlugin)scriptsTab).setTarget(genTarget);
            ((ToolPanelPlugin)scriptsTab).setTargets(targetConfiguration.getTargets());
        }
        targetComboBox.addItemListener(this);
        berLogPanel.setTargets(targetConfiguration.getTargets());
        updateMenuState();
    }


    final void editPreferences() {
        // Help is shown while the preferences dialog is open and hidden again afterwards.
        showHelp(buildHelpURLs(config, "MIB_Explorer/MIB_Explorer_Manual/Preferences.htm"));
        // Trap receiver and browse settings are applied again only when the edit reports a change.
        if (preferences.edit(this, helpViewer)) {
            trapReceiverDialog.updateConfig();
            browsePanel.setAllEditable(config.getBoolean(
                "mibexplorer.SetReadonly", false));
        }
        saveHelpState(config);
        showHelp(null);
    }

    final void openSearchDialog() {
        StandardDialog searchDialog = new StandardDialog(this, "Find MIB Object", true);
        searchPanel = new SearchPanel();
        searchPanel.setSearchCategories(searchCategories);
        searchPanel.setSearchConfig(Integer.parseInt(config.get(
            "mibexplorer.SearchOptions", "0")));
        searchPanel.setIgnoreCase(Boolean.valueOf(config.get(
            "mibexplorer.SearchModifier", "false")).booleanValue());
        searchPanel.setSearchExpressions(config.getArray(
            "mibexplorer.SearchExpression"));
        searchDialog.setCenterPanel(searchPanel);
        searchDialog.setOKButtonText("Search");
        searchDialog.setLocationRelativeTo(this);
        searchDialog.setVisible(true);
        // Only a result of 0 stores the options and runs a search. Any other result leaves the
        // previous search state as it was.
        if (searchDialog.getResult() == StandardDialog.BUTTON_OK) {
            // Options and expressions are stored before the expression is compiled, so an invalid
            // expression still goes into the saved history.
            config.put("mibexplorer.SearchOptions",
                       "" + searchPanel.getSearchConfig());
            config.put("mibexplorer.SearchModifier",
                       "" + searchPanel.isIgnoreCase());
            config.putArray("mibexplorer.SearchExpression",
                            searchPanel.getSearchExpressions());
            searchRegex = new Regex();
            String expr = searchPanel.getSearchExpression();
            instantSearchPanel.setText(expr);
            instantSearchPanel.setMatchCase(!searchPanel.isIgnoreCase());
            if (searchPanel.isIgnoreCase()) {
                // The inline (?i) flag is added only to the compiled pattern. The instant search
                // panel gets the raw text and handles case through setMatchCase.
                expr = "(?i)" + expr;
            }
            try {
                searchRegex.compile(expr);
            }
            catch (ParseException pex) {
                JOptionPane.showMessageDialog(this,
                                              new String[] {
                                              "The given regular expression is invalid: ",
                                              pex.getMessage()},
                                              "Illegal Regular Expression",
                                              JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Starts at the root with next false, so the root node itself can be the first match.
            lastMatchNode = findMatchFrom(rootNode, searchRegex,
                                          searchPanel.getSearchOptions(),
                                          false, true);
            showSearchResult(true, searchRegex);
        }
    }

    // options: 0 = all, 1 = OIDs, 2 = names, 3 = descriptions, 4 = instance values
    private DefaultMutableTreeNode findMatch(DefaultMutableTreeNode node,
                                             Regex r, boolean[] options) {
        MIBObject object;
        MIBInstance instance;
        MIBModule module;
        // Checks run in a fixed order (SMI text, name, OID, description) and the first hit
        // returns. Instances are matched only on their display value. The options array is indexed
        // up to 4.
        Object o = node.getUserObject();
        if (o instanceof MIBObject) {
            object = (MIBObject)o;
            if (options[0] && ((module =
                                           mibRepository.getModule(object.
                getModuleID())) != null)) {
                // The full SMI text is matched only when the object's module is in the repository.
                // Lines are joined with "\n".
                if (r.match(object.toSMI(MIBObject.SMI_PLAIN, module.getSMIVersion(), mibRepository,
                                         "\n"))) {
                    return node;
                }
            }
            if ((options[0] || options[2]) &&
                (object.getName() != null)) {
                if (r.match(object.getName())) {
                    return node;
                }
            }
            if ((options[0] || options[1]) &&
                (object.getOid() != null)) {
                if (r.match(object.getOid().toString())) {
                    return node;
                }
            }
            if ((options[0] || options[3]) &&
                (object.getDescription() != null)) {
                if (r.match(object.getDescription())) {
                    return node;
                }
            }
        }
        else if (o instanceof MIBInstance) {
            instance = (MIBInstance)o;
            if (options[0] || options[4]) {
                if (r.match(instance.getDisplayValue().toString())) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first node after (or at) the given node whose user object matches, or null when
     * the end of the tree is reached. Forward search covers the node's subtree, then later
     * siblings, then later siblings of each ancestor.
     */
    private DefaultMutableTreeNode findMatchFrom(DefaultMutableTreeNode node,
                                                 Regex r, boolean[] options,
                                                 boolean next,
                                                 boolean forward) {
        Enumeration enm;
        DefaultMutableTreeNode parent;
        DefaultMutableTreeNode previousNode;
        DefaultMutableTreeNode nextNode;
        DefaultMutableTreeNode childNode;
        // With next false the start node is tested first and returned if it matches; with next
        // true the loop always runs once, so the start node itself is skipped and the search
        // continues after it.
        while ((next) || (findMatch(node, r, options) == null)) {
            previousNode = node;
            node = null;
            enm = (forward)
                ? previousNode.depthFirstEnumeration()
                : new DepthFirstReverseEnumeration(previousNode, !next);
            // getFirstChild throws NoSuchElementException on a leaf, which ends this walk down the
            // first-child chain.
            if (forward) {
                try {
                    childNode = (DefaultMutableTreeNode)previousNode.
                        getFirstChild();
                    while (childNode != null) {
                        if (findMatch(childNode, r, options) != null) {
                            node = childNode;
                            return node;
                        }
                        childNode = (DefaultMutableTreeNode)childNode.
                            getFirstChild();
                    }
                }
                catch (NoSuchElementException nsee) {
                    // reached a leaf
                }
            }
            while (enm.hasMoreElements()) {
                parent = (DefaultMutableTreeNode)enm.nextElement();
                // depthFirstEnumeration is postorder, so the start node is yielded last within its
                // own subtree; on a "next" search it is skipped here so the previous match is not
                // found again.
                if ((!next) || (!parent.equals(previousNode))) {
                    try {
                        // Here an exception thrown while matching a node counts as no match, and
                        // the search goes on.
                        node = findMatch(parent, r, options);
                    }
                    catch (Exception ex) {
                        node = null;
                    }
                    if (node != null) {
                        return node;
                    }
                }
            }
            // A backward search makes a single pass over the reverse enumeration and never climbs
            // to ancestors, so anything it does not yield is not searched.
            if (!forward) {
                return null;
            }
            parent = (DefaultMutableTreeNode)previousNode.getParent();
            childNode = null;
            // Climbs toward the root until some ancestor level has a child after the node just
            // left. If every level is exhausted, the search ends with null instead of wrapping to
            // the top.
            while ((childNode == null) && (parent != null)) {
                childNode = (DefaultMutableTreeNode)parent.getChildAfter(
                    previousNode);
                nextNode = parent;
                previousNode = nextNode;
                parent = (DefaultMutableTreeNode)nextNode.getParent();
            }
            if (childNode == null) {
                return null;
            }
            else {
                node = childNode;
            }
            // Once a new starting node has been found, the loop condition tests that node itself
            // before searching below it.
            next = false;
        }
        return node;
    }

    final void findNext(ActionEvent e) {
        if (searchRegex == null) {
            openSearchDialog();
            return;
        }
        // With no previous match (for example after the end of the MIB was reached), the search
        // restarts from the current tree selection. With no selection, nothing happens.
        if (lastMatchNode == null) {
            TreePath path;
            if ((path = tree.getSelectionPath()) == null) {
                return;
            }
            lastMatchNode = (DefaultMutableTreeNode)path.getLastPathComponent();
        }
        // next is true so the node found last time is not reported again.
        lastMatchNode = findMatchFrom(lastMatchNode, searchRegex,
                                      (searchPanel != null) ? searchPanel.getSearchOptions() :
                                          new boolean[] {true, false, false, false},
                                      true, true);
        showSearchResult(true, searchRegex);
    }


    private boolean selectMatch(DefaultMutableTreeNode lastMatchNode, Regex r) {
        int lastMatchRow;
        TreePath lastMatchPath = new TreePath(lastMatchNode.getPath());
        tree.getSelectionModel().setSelectionPath(lastMatchPath);
        // The selection is set on the model only. getRowForPath returns -1 when an ancestor is
        // collapsed, and then there is no scrolling and no highlighting.
        if ((lastMatchRow = tree.getRowForPath(lastMatchPath)) >= 0) {
            tree.scrollRowToVisible(lastMatchRow);
            SmiEditorPanel.highlightMatches(r, detailPane);
            return true;
        }
        return false;
    }

    private void showSearchResult(boolean showEnd, Regex r) {
        if (lastMatchNode != null) {
            selectMatch(lastMatchNode, r);
        }
        else if (showEnd) {
            JOptionPane.showMessageDialog(this,
                new String[] {
                "End of MIB reached!"}, "Search Result",
                JOptionPane.INFORMATION_MESSAGE);
        }
    }

    public final void dragGestureRecognized(DragGestureEvent dge) {
        // Drags started with button 3 are ignored.
        if ((dge.getTriggerEvent().getModifiers() & InputEvent.BUTTON3_MASK) > 0) {
            return;
        }
        Point p = dge.getDragOrigin();
        TreePath path;
        if ((path = tree.getPathForLocation(p.x, p.y)) == null) {
            return;
        }
        DefaultMutableTreeNode selectedNode;
        if ((selectedNode =
             (DefaultMutableTreeNode)path.getLastPathComponent())
            == null) {
            return;
        }
        Object draggedObject = selectedNode.getUserObject();
        // Only nodes that hold a MIBObject or a MIBInstance can be dragged.
        if ((path == null) ||
            ((!(draggedObject instanceof MIBObject)) &&
            (!(draggedObject instanceof MIBInstance)))) {
            return;
        }
        updateSelectionActions(draggedObject);
        DraggableTreeNode dtn =
            new DraggableTreeNode((DefaultMutableTreeNode)path.
                                  getLastPathComponent());
        // Starts a copy drag. This frame is the drag source listener, and its callbacks below do
        // nothing.
        dge.startDrag(DragSource.DefaultCopyDrop, dtn, this);
    }

    public final void dragEnter(DragSourceDragEvent dsde) {}

    public final void dragOver(DragSourceDragEvent dsde) {}

    public final void dropActionChanged(DragSourceDragEvent dsde) {}

    public final void dragExit(DragSourceEvent dse) {}

    public final void dragDropEnd(DragSourceDropEvent dsde) {}


    final List<Object> getExpandedUserObjects() {
        List<Object> result = new ArrayList<Object>();
        // Returns an empty list when no tree has been built.
        if (rootNode != null) {
            Enumeration enm =
                rootNode.depthFirstEnumeration();
            DefaultMutableTreeNode node;
            while (enm.hasMoreElements()) {
                node = (DefaultMutableTreeNode)enm.nextElement();
                if (tree.isExpanded(new TreePath(node.getPath()))) {
                    result.add(node.getUserObject());
                }
            }
        }
        return result;
    }

    public final void expandUserObject(Object o) {
        Enumeration enm =
            rootNode.depthFirstEnumeration();
        DefaultMutableTreeNode node;
        Object object;
        while (enm.hasMoreElements()) {
            node = (DefaultMutableTreeNode)enm.nextElement();
            // Besides equals, a MIBObject also matches another MIBObject with the same OID. Every
            // matching node is expanded, not only the first.
            if (((object = node.getUserObject()).equals(o)) ||
                ((object instanceof MIBObject) && (o instanceof MIBObject) &&
                 (((MIBObject)object).getOid().equals(((MIBObject)o).getOid())))) {
                tree.expandPath(new TreePath(node.getPath()));
            }
        }
    }

    public final void viewUserObject(Object o) {
        Enumeration enm =
            rootNode.depthFirstEnumeration();
        DefaultMutableTreeNode node;
        int row;
        while (enm.hasMoreElements()) {
            node = (DefaultMutableTreeNode)enm.nextElement();
            if (node.getUserObject().equals(o)) {
                // Scrolls to each matching node in turn, so the last match decides the final view.
                TreePath path = new TreePath(node.getPath());
                row = tree.getRowForPath(path);
                tree.scrollRowToVisible(row);
            }
        }
    }

    public final void collapseUserObject(Object o) {
        Enumeration enm =
            rootNode.breadthFirstEnumeration();
        // Every node holding the object is collapsed.
        DefaultMutableTreeNode node;
        while (enm.hasMoreElements()) {
            node = (DefaultMutableTreeNode)enm.nextElement();
            if (node.getUserObject().equals(o)) {
                tree.collapsePath(new TreePath(node.getPath()));
            }
        }
    }

    public final boolean selectUserObject(Object o) {
        Enumeration enm =
            rootNode.depthFirstEnumeration();
        DefaultMutableTreeNode node;
        while (enm.hasMoreElements()) {
            node = (DefaultMutableTreeNode)enm.nextElement();
            if (node.getUserObject().equals(o)) {
                TreePath path = new TreePath(node.getPath());
                tree.setSelectionPath(path);
                tree.scrollPathToVisible(path);
                return true;
            }
        }
        return false;
    }

    public final boolean selectObjectID(ObjectID oid) {
        Enumeration enm =
            rootNode.depthFirstEnumeration();
        DefaultMutableTreeNode node;
        ObjectID objectID = null;
        Object object;
        while (enm.hasMoreElements()) {
            node = (DefaultMutableTreeNode)enm.nextElement();
            object = node.getUserObject();
            if (object instanceof MIBObject) {
                objectID = ((MIBObject)object).getOid();
            }
            else if (object instanceof MIBInstance) {
                if (((MIBInstance)object).getOid() != null) {
                    // An instance is compared only when its OID has the same length as the
                    // requested one. Instances without an OID are skipped.
                    if (((MIBInstance)object).getOid().size() ==
                        oid.size()) {
                        objectID = new ObjectID(((MIBInstance)object).
                            getOid().getValue());
                    }
                    else {
                        continue;
                    }
                }
                else {
                    continue;
                }
            }
            else {
                continue;
            }
            if (oid.equals(objectID)) {
                TreePath path = new TreePath(node.getPath());
                tree.setSelectionPath(path);
                tree.scrollPathToVisible(path);
                return true;
            }
        }
        return false;
    }

    /**
     * Case-sensitive exact name match. Only the first MIBObject found is selected.
     */
    public final void selectObjectName(String name) {
        Enumeration enm =
            rootNode.depthFirstEnumeration();
        DefaultMutableTreeNode node;
        Object object;
        while (enm.hasMoreElements()) {
            node = (DefaultMutableTreeNode)enm.nextElement();
            if ((object = node.getUserObject()) instanceof MIBObject) {
                if (name.equals(((MIBObject)object).getName())) {
                    TreePath path = new TreePath(node.getPath());
                    tree.setSelectionPath(path);
                    tree.scrollPathToVisible(path);
                    return;
                }
            }
            else {
                continue;
            }
        }
    }

    public final void refresh() {
        List<String> changedFiles = new LinkedList<String>();
        List<String> removedFiles = new LinkedList<String>();
        boolean refreshed =
            repositoryManager.refresh(mibRepository, changedFiles,
                                      removedFiles, false);
        // Selection is saved by row number and restored by row number. In a rebuilt tree it lands
        // on whatever now occupies those rows.
        int[] rows = tree.getSelectionRows();
        // Expanded nodes are saved as user objects, not paths, because buildTree replaces the
        // nodes.
        List expanded = getExpandedUserObjects();
        buildTree();
        Iterator iter = expanded.iterator();
        Object o;
        while (iter.hasNext()) {
            o = iter.next();
            expandUserObject(o);
        }
        tree.setSelectionRows(rows);
        showRepositoryChanges(changedFiles, removedFiles, refreshed);
    }

    private void showRepositoryChanges(List<String> changedFiles,
                                       List<String> removedFiles,
                                       boolean refreshed) throws
        HeadlessException {
        String sout;
        String expr;
        if (refreshed) {
            sout =
                changedFiles.toString();
            // Strips the brackets from List.toString: [A, B] gives "A, B", and with removed [C]
            // the text becomes "A, B (C)".
            expr = sout.substring(1, sout.length() - 1);
            if (removedFiles.size() > 0) {
                sout =
                    removedFiles.toString();
                expr += " (" + sout.substring(1, sout.length() - 1) + ")";
            }
            List<String> lines = new ArrayList<String>(Arrays.asList(
                new String[] {
                "The following MIB modules have been updated (removed)",
                "because they changed in the MIB repository:"}));
            lines.addAll(
                Arrays.asList(ListFormatter.formatList(expr, ", ",
                130)));
            JOptionPane.showMessageDialog(this, lines.toArray(new String[0]),
                "MIB Repository Changed",
                JOptionPane.INFORMATION_MESSAGE);
        }
    }

    final void compileMIBs() {
        // Imports overwrite existing modules. The import starts only if a file was chosen.
        MibListImporter importer = new MibListImporter(this, SmiCompiler.OverwriteMode.overwriteAlways);
        if (importer.chooseFiles()) {
            importer.start();
        }
    }


    protected final ModuleInfo[] getModuleList() {
        // An empty array is returned when the repository manager fails with an IOException.
        ModuleInfo[] result = new ModuleInfo[0];
        MIBModule[] allModules;
        try {
            allModules = repositoryManager.getModules();
            result = new ModuleInfo[allModules.length];
            for (int i = 0; i < allModules.length; i++) {
                result[i] = new ModuleInfo(allModules[i].getModuleName(),
                                           allModules[i].getImportSources());
            }
        }
        catch (IOException iox) {
        }
        return result;
    }


    public final void openMIBSet() {
    }


  /**
   * Notifies this object that it has lost ownership of
   * the clipboard.
   * @param cb the clipboard where this object lost ownership
   * @param t the contents of the clipboard at the time this
   *          object lost ownership
   */
    public final void lostOwnership(Clipboard cb, Transferable t) {
        return;
    }


    /**
     * Locks on the tree root while instance nodes are removed below the given node.
     */
    public final void removeInstances(DefaultMutableTreeNode node) {
        synchronized (node.getRoot()) {
            DefaultMutableTreeNode iNode;
            Vector nodes = new Vector();
            // Parents are collected first and changed afterwards, so the tree is not modified
            // while it is being enumerated.
            Enumeration enm = node.breadthFirstEnumeration();
            while (enm.hasMoreElements()) {
                iNode = (DefaultMutableTreeNode)enm.nextElement();
                if ((iNode.isLeaf()) &&
                    (iNode.getUserObject() instanceof MIBInstance)) {
                    nodes.addElement(iNode.getParent());
                }
            }
            enm = nodes.elements();
            while (enm.hasMoreElements()) {
                iNode = (DefaultMutableTreeNode)enm.nextElement();
                // Every child of such a parent is removed, not only the instance leaves. A parent
                // may appear more than once in the list; the repeat finds it already empty.
                iNode.removeAllChildren();
                treeModel.nodeStructureChanged(iNode);
            }
        }
    }

    /**
     * Requests the instances below the MIB object of the given tree node.
     *
     * @param node a MIBObject tree node which children to browse.
     */
    private void browseChildren(DefaultMutableTreeNode node) {
        // Browsing starts only when isRequestCanceled() reports true, so a new browse is not
        // issued while the observer panel reports otherwise.
        if (!requestObserverPanel.isRequestCanceled()) {
            return;
        }
        // Nodes whose user object is not a MIBObject, such as instance nodes, are ignored.
        Object o = node.getUserObject();
        if (o instanceof MIBObject) {
            // Old instance nodes are removed before the new request, so the response rebuilds the
            // subtree instead of adding to it.
            removeInstances(node);
            PDU request = genTarget.makePDU();
            // A non-columnar object type with no children in the repository is a leaf scalar, so
            // it needs few repetitions.
            if ((o instanceof MIBObjectType) &&
                    ((!((MIBObjectType)o).isColumnarObject() &&
                    (mibRepository.getChildren((MIBObject)o).size() == 0)))) {
                // Capped at 2 even if the configured value is larger; a smaller configured value
                // is still used.
                request.setMaxRepetitions(Math.min(2, getMaxRepetitions()));
            }
            else {
                request.setMaxRepetitions(getMaxRepetitions());
            }
            VariableBinding vb = new VariableBinding();
            // The OID is rebuilt from the string form of the object ID so the request gets an
            // SNMP4J OID.
            vb.setOid(new OID(((MIBObject)o).getObjectID().toString()));
            request.add(vb);
            Target target = genTarget.getTarget();
            // A null target is reported as an engine ID discovery failure, and no request is sent.
            if (target == null) {
                setMessage("Invalid target: Engine ID discovery failed!");
                return;
            }
            ResponseListener responseListener =
                    new ResponseListener(requestObserverPanel,
                    snmp, target, genTarget, mibRepository, tree, treeModel, node,
                    ViewSettings.getDisplayFormat(config));
            // A missing setting gives 0, which is passed on to the listener unchanged.
            responseListener.setMaxInstances(
                    config.getInteger("mibexplorer.tree.maxBrowseInstances", 0));
            requestObserverPanel.request(-91,
                    request, genTarget, target, null, responseListener, null);
        }
    }


    /**
     * Validates a given license key.
     * @param licenseInfo byte
     * @param key byte
     * @param upgrade the expected license type for an upgrade license, or null
     *                for a regular license
     * @return the license level from the key if valid, otherwise 0.
     */
    private int validateLicense(byte[] licenseInfo, byte[] key, Byte
                                upgrade) {
        // The key characters are used as the password for decrypting licenseInfo.
        byte[] decr = Validate.decrypt(licenseInfo,new String(key).toCharArray());
        // Bytes 0 to 6 are read below, so anything shorter than 7 bytes is rejected before any
        // indexing.
        if ((decr == null) || (decr.length < 7)) {
            return 0;
        }
        // Byte 0 must be '1', '0' or 'P'; it is later stored in defaultFlag and decides the title
        // prefix.
        if ((decr[0] != '1') && (decr[0] != '0') && (decr[0] != 'P')) {
            return 0;
        }
        // A regular license (upgrade == null) needs an absolute level of at least 5.
        if ((Math.abs(decr[1]) < 5) && (upgrade  == null)) {
            return 0;
        }
        // An upgrade license needs an absolute level of exactly 4.
        if ((Math.abs(decr[1])+1 != 5) && (upgrade  != null)) {
            return 0;
        }
        // Years are offset from 2000 and months are zero-based in GregorianCalendar, so decr[5] =
        // 1 with decr[6] = 31 gives month index 0, day 31.
        GregorianCalendar expired = new GregorianCalendar(2000+decr[4],
                decr[5]-1, decr[6]);
        GregorianCalendar now = new GregorianCalendar();
        // Month 12 is out of range; the lenient calendar rolls it into January of the next year.
        // The key is rejected whenever the current time is before that point.
        GregorianCalendar expiryDate = new GregorianCalendar(2006, 12, 1);
        if (now.getTime().before(expiryDate.getTime())) {
            return 0;
        }
        // When bytes 4 to 6 are all zero the key has no expiry date and only a dated key can be
        // rejected here as expired.
        if (((decr[4] != 0) || (decr[5] != 0) || (decr[6] != 0)) &&
            ((now.getTime().before(now.getTime())) ||
             (expired.getTime().before(now.getTime())))) {
            return 0; // expired
        }
        else {
            // licenseExpiry stays null for keys without an expiry date.
            if ((decr[4] != 0) || (decr[5] != 0) || (decr[6] != 0)) {
                licenseExpiry = expired;
            }
            else {
                licenseExpiry = null;
            }
        }
        // licenseType and licenseExpiry are already updated when the upgrade check below returns
        // 0.
        licenseType = decr[3];
        if ((upgrade != null) && (licenseType != upgrade.byteValue())) {
            return 0; // wrong upgrade key
        }
        defaultFlag = decr[0];
        // Only keys that passed every check are saved, regular and upgrade keys under separate
        // config names.
        if (upgrade == null) {
            config.put("mibexplorer.License",
                                    Validate.asHexString(licenseInfo));
            config.put("mibexplorer.LicenseKey",
                                    new String(key));
        }
        else {
            config.put("mibexplorer.LicenseUpgrade",
                                    Validate.asHexString(licenseInfo));
            config.put("mibexplorer.LicenseKeyUpgrade",
                                    new String(key));
        }
        // titlePrefix is static, so this changes the prefix for every frame in the JVM.
        if (decr[0] == 'P') {
            titlePrefix = "AGENT++ Suite ";
        }
        // The signed level byte is returned, not its absolute value, so a negative level comes
        // back negative.
        return decr[1];
    }

    /**
     * Shows a modal SetDialog for the node and, if the user approves, sends a request with the
     * entered variable binding.
     */
    public final void set(DefaultMutableTreeNode node) {
        SetDialog dialog = new SetDialog(node, mibRepository,
                                         this, "", true, config.get("mibexplorer.vb.display.mode", null));
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.isApproved()) {
            PDU request = genTarget.makePDU();
            request.add(dialog.getVariableBinding());
            // For an instance node the response is attached to its parent, the object node.
            if (node.getUserObject() instanceof MIBInstance) {
                node = (DefaultMutableTreeNode) node.getParent();
            }
            Target target = genTarget.getTarget();
            ResponseListener responseListener =
                    new ResponseListener(requestObserverPanel,
                    snmp, target, genTarget, mibRepository, tree, treeModel,
                                         node, ViewSettings.getDisplayFormat(config));
            requestObserverPanel.request(-93,
                    request, genTarget, target, null, responseListener, null);
        }
    }

    /**
     * Reads the configured max repetitions, 25 by default; a non-numeric setting throws
     * NumberFormatException.
     */
    public final int getMaxRepetitions() {
        return Integer.valueOf(
                config.get("mibexplorer.MaxRepetitions", "25")).intValue();
    }

    /**
     * Reads the configured maximum number of variable bindings per request, 50 by default; a
     * non-numeric setting throws NumberFormatException.
     */
    public final int getMaxVbs() {
        return Integer.valueOf(
                config.get("mibexplorer.MaxVBS", "50")).intValue();
    }

    private void showEngineIdError() {
        JOptionPane.showMessageDialog(
                this,
                new String[] {
                "Cannot discover authoritative engine ID",
                " of SNMPv3 agent at " + genTarget.getAddress().toString() + "."},
                "SNMPv3 Error",
                JOptionPane.ERROR_MESSAGE);
    }

    private void showAddressError() {
        JOptionPane.showMessageDialog(
                this,
                new String[] {
                "Could not resolve " + genTarget.getAddressType() + " address: ",
                genTarget.getAddressString() + "."},
                "Target Address Error",
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Opens a table view for the selected node against the current target only: a table entry
     * shows its columns, any other MIB object shows its accessible scalars.
     */
    final void showTableView() {
        if (selectedPath != null) {
            DefaultMutableTreeNode node;
            node = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
            // Exceptions while resolving the target are only printed, and the view is still
            // opened.
            try {
                Target target = genTarget.getTarget();
                if (target == null) {
                    showEngineIdError();
                    return;
                }
                if (target.getAddress() == null) {
                    showAddressError();
                    return;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // getTableEntry returns non-null only for objects that belong to a table, which
            // selects the table branch.
            if ((node.getUserObject() != null) &&
                    (node.getUserObject() instanceof MIBObjectType) &&
                    (mibRepository.getTableEntry((MIBObjectType)node.getUserObject()) != null)) {
                MIBObjectType tableEntry = mibRepository.getTableEntry((MIBObjectType)node.getUserObject());
                if (tableEntry == null) {
                    return;
                }
                // Columns of the selected entry come first, and columns of chosen parent or
                // augmenting tables are appended after them.
                Vector vbs = mibRepository.getColumnarObjectsOfTable(tableEntry, true, true);
                Vector tables = mibRepository.getParentTables(tableEntry);
                // The dialog is shown only when parent or augmenting tables exist; with none, only
                // the entry's own columns are used.
                if (tables.size() > 0) {
                    JCVectorDataSource dataSource = new JCVectorDataSource();
                    dataSource.setNumColumns(1);
                    dataSource.setNumRows(0);
                    dataSource.setColumnLabel(0, "Tables         ");
                    for (int i=0; i<tables.size(); i++) {
                        Vector v = new Vector(1);
                        v.addElement(tables.elementAt(i));
                        // Integer.MAX_VALUE as row position appends each table at the end, keeping
                        // the order from getParentTables.
                        dataSource.addRow(Integer.MAX_VALUE, null, v);
                    }
                    JCVectorDataSource right = new JCVectorDataSource();
                    right.setNumColumns(1);
                    right.setNumRows(0);
                    right.setColumnLabel(0, "Tables         ");
                    ShuffleDialog sd = new ShuffleDialog(this,
                                                         "Select Augmenting/Parent Tables of "+
                                                         tableEntry.getName()+" to Show", true, dataSource, right);
                    sd.setLeftTitle("Tables to hide");
                    sd.setRightTitle("Tables to show");
                    sd.setLocationRelativeTo(this);
                    sd.setVisible(true);
                    // On cancel the extra tables are ignored, but the view still opens with the
                    // entry's own columns.
                    if (sd.getResult() == JOptionPane.OK_OPTION) {
                        JCVectorDataSource ds = sd.getRightData();
                        for (int i=0; i<ds.getNumRows(); i++) {
                            MIBObjectType snmpObjectType =
                                    (MIBObjectType) ds.getTableDataItem(i, 0);
                            // The false flag here differs from the true used for the selected
                            // entry's own columns.
                            Vector cols = mibRepository.getColumnarObjectsOfTable(snmpObjectType, false, true);
                            Enumeration e = cols.elements();
                            while (e.hasMoreElements()) {
                                vbs.addElement(e.nextElement());
                            }
                        }
                    }
                }
                Vector titles = MIBTableModel.getTitlesFromNames(
                        tableEntry.getName(), vbs);
                MIBTableModel mtm = new MIBTableModel(mibRepository, vbs,
                        titles, tableEntry.getIndexPart().getIndexStruct(mibRepository));
                MIBTablePanel tableView = new MIBTablePanel(this, tableEntry,
                        tableEntry.getName() + " (" + genTarget.toString() + ")",
                        explorerIcon, snmp, Collections.singletonList(genTarget), mtm,
                        mibRepository, getMaxRepetitions(), getMaxVbs(), true, hasValidMode(), config);
                tableView.setIconImage(explorerIcon);
                tableView.setDisplayOID(!isResolveOIDs());
                tableView.addWindowListener(this);
                tableView.refresh();
            }
            else if ((node.getUserObject() != null) &&
                            (node.getUserObject() instanceof MIBObject)) {
                // All descendants are fetched and then narrowed to leaf scalars.
                Vector children = mibRepository.getDescendants((MIBObject)node.getUserObject());
                if (children.size() == 0) {
                    return;
                }
                // Removed are non-object-types, objects with children, columnar objects and
                // inaccessible objects.
                for (int i=0; i<children.size(); i++) {
                    MIBObject o = (MIBObject)children.elementAt(i);
                    if (!(o instanceof MIBObjectType) ||
                                    ((o instanceof MIBObjectType) &&
                                    ((mibRepository.getChildren((MIBObject)o).size() > 0) ||
                                    (((MIBObjectType)o).isColumnarObject()) ||
                                    (!SMI.isAccessible(((MIBObjectType)o).getAccess()))))) {
                        // i is decremented after remove so the element shifted into this position
                        // is not skipped.
                        children.remove(i);
                        i--;
                    }
                }
                Vector titles = MIBTableModel.getTitlesFromNames("", children);
                // Scalars have no index, so an empty IndexStruct array is passed.
                MIBTableModel mtm = new MIBTableModel(mibRepository, children,
                        titles, new IndexStruct[0]);
                // Max repetitions is 0 for the scalar view, unlike the table view, which gets the
                // configured value.
                MIBTablePanel tableView = new MIBTablePanel(this, (MIBObject)node.getUserObject(),
                        "Scalars of "+((MIBObject)node.getUserObject()).getName() +
                                " (" + genTarget.toString() + ")", explorerIcon, snmp,
                        Collections.singletonList(genTarget), mtm, mibRepository, 0, getMaxVbs(), false,
                        hasValidMode(), config);
                tableView.setIconImage(explorerIcon);
                tableView.setDisplayOID(!isResolveOIDs());
                tableView.addWindowListener(this);
                tableView.refresh();
            }
        }
    }

    /**
     * Same as showTableView, but the user first picks the targets in a modal dialog and the view
     * queries all of them.
     */
    final void showTableViewForTargets() {
        if (selectedPath != null) {
            try {
                Target target = genTarget.getTarget();
                if (target == null) {
                    showEngineIdError();
                    return;
                }
                if (target.getAddress() == null) {
                    showAddressError();
                    return;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            DefaultMutableTreeNode node;
            node = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
            // The current target is preselected by moving it to the selected side.
            SelectTargetsPanel targetSelection = new SelectTargetsPanel(targetConfiguration.getTargets());
            targetSelection.moveTargetL2R(genTarget);
            StandardDialog d = new StandardDialog(this, "Select Targets for Table View", true);
            JPanel p = new JPanel(new BorderLayout());
            p.add(targetSelection, BorderLayout.CENTER);
            d.setCenterPanel(p);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
            // Closing or cancelling the target dialog opens no view.
            if (d.getResult() != JOptionPane.OK_OPTION) {
                return;
            }
            // The title below names only the current target, even when more targets were chosen.
            List targets = targetSelection.getSelectedTargets();
            if ((node.getUserObject() != null) &&
                    (node.getUserObject() instanceof MIBObjectType) &&
                    (mibRepository.getTableEntry((MIBObjectType)node.getUserObject()) != null)) {
                MIBObjectType tableEntry = mibRepository.getTableEntry((MIBObjectType)node.getUserObject());
                if (tableEntry == null) {
                    return;
                }
                Vector vbs = mibRepository.getColumnarObjectsOfTable(tableEntry, true, true);
                Vector tables = mibRepository.getParentTables(tableEntry);
                if (tables.size() > 0) {
                    JCVectorDataSource dataSource = new JCVectorDataSource();
                    dataSource.setNumColumns(1);
                    dataSource.setNumRows(0);
                    dataSource.setColumnLabel(0, "Tables         ");
                    for (int i=0; i<tables.size(); i++) {
                        Vector v = new Vector(1);
                        v.addElement(tables.elementAt(i));
                        dataSource.addRow(Integer.MAX_VALUE, null, v);
                    }
                    JCVectorDataSource right = new JCVectorDataSource();
                    right.setNumColumns(1);
                    right.setNumRows(0);
                    right.setColumnLabel(0, "Tables         ");
                    ShuffleDialog sd = new ShuffleDialog(this,
                                                         "Select Augmenting/Parent Tables of "+
                                                         tableEntry.getName()+" to Show", true, dataSource, right);
                    sd.setLeftTitle("Tables to hide");
                    sd.setRightTitle("Tables to show");
                    sd.setLocationRelativeTo(this);
                    sd.setVisible(true);
                    if (sd.getResult() == JOptionPane.OK_OPTION) {
                        JCVectorDataSource ds = sd.getRightData();
                        for (int i=0; i<ds.getNumRows(); i++) {
                            MIBObjectType snmpObjectType =
                                    (MIBObjectType) ds.getTableDataItem(i, 0);
                            Vector cols = mibRepository.getColumnarObjectsOfTable(snmpObjectType, false, true);
                            Enumeration e = cols.elements();
                            while (e.hasMoreElements()) {
                                vbs.addElement(e.nextElement());
                            }
                        }
                    }
                }
                Vector titles = MIBTableModel.getTitlesFromNames(
                        tableEntry.getName(), vbs);
                MIBTableModel mtm = new MIBTableModel(mibRepository, vbs,
                        titles, tableEntry.getIndexPart().getIndexStruct(mibRepository));
                MIBTablePanel tableView = new MIBTablePanel(this, tableEntry,
                        tableEntry.getName() + " (" + genTarget.toString() + ")",
                        explorerIcon, snmp, targets, mtm, mibRepository, getMaxRepetitions(), getMaxVbs(), true,
                        hasValidMode(), config);
                tableView.setIconImage(explorerIcon);
                tableView.setDisplayOID(!isResolveOIDs());
                tableView.addWindowListener(this);
                tableView.refresh();
            }
            else if ((node.getUserObject() != null) &&
                            (node.getUserObject() instanceof MIBObject)) {
                Vector children = mibRepository.getDescendants((MIBObject)node.getUserObject());
                if (children.size() == 0) {
                    return;
                }
                for (int i=0; i<children.size(); i++) {
                    MIBObject o = (MIBObject)children.elementAt(i);
                    if (!(o instanceof MIBObjectType) ||
                                    ((o instanceof MIBObjectType) &&
                                    ((mibRepository.getChildren((MIBObject)o).size() > 0) ||
                                    (((MIBObjectType)o).isColumnarObject()) ||
                                    (!SMI.isAccessible(((MIBObjectType)o).getAccess()))))) {
                        children.remove(i);
                        i--;
                    }
                }
                Vector titles = MIBTableModel.getTitlesFromNames("", children);
                MIBTableModel mtm = new MIBTableModel(mibRepository, children,
                        titles, new IndexStruct[0]);
                MIBTablePanel tableView = new MIBTablePanel(this, (MIBObject)node.getUserObject(),
                        "Scalars of "+((MIBObject)node.getUserObject()).getName() +
                                " (" + genTarget.toString() + ")", explorerIcon, snmp, targets, mtm,
                                                            mibRepository, 0, getMaxVbs(), false, hasValidMode(), config);
                tableView.setIconImage(explorerIcon);
                tableView.setDisplayOID(!isResolveOIDs());
                tableView.addWindowListener(this);
                tableView.refresh();
            }
        }
    }

   final void showGridTableView() 
    {
      // The look-and-feel check comes before the selection checks, so Nimbus always gets the
      // message.
      if(UIManager.getLookAndFeel().getID().equals("Nimbus")) 
      {
         JOptionPane.showMessageDialog(this, 
            "The Grid Table View is not support with the Nimbus Look&Feel.", 
            "Not Supported", JOptionPane.INFORMATION_MESSAGE);
         return;
      }
      
      // Returns silently when nothing is selected or the grid view is unavailable.
      if ((selectedPath == null) || (!isGridViewAvailable())) { return; }
      
      DefaultMutableTreeNode node =
            (DefaultMutableTreeNode)selectedPath.getLastPathComponent();
      
      
      // A missing target shows the engine ID error and aborts. Any exception from the target
      // lookup is only printed, and the grid view is still built.
      try {
         Target target;
         if((target = genTarget.getTarget()) == null) {
            showEngineIdError();
            return;
         }
         if(target.getAddress() == null) {
            showAddressError();
            return;
         }
      } 
      catch (Exception e) {
    	  e.printStackTrace();
      } 
      if (node.getUserObject() != null) {
         if (node.getUserObject() instanceof MIBObjectType) {
           // Only MIBObjectType nodes that resolve to a table entry open a grid window; other
           // nodes do nothing.
           if (mibRepository.getTableEntry((MIBObjectType) node.getUserObject()) != null)
           {
              MIBObjectType tableEntry = mibRepository.getTableEntry((MIBObjectType) node.getUserObject());
              
              if (tableEntry == null) {
                return;
              }

              Vector list = mibRepository.getParentTables(tableEntry);
              Vector objs = new Vector();
              // The selected table entry is always first in objs; parent or augmenting tables
              // chosen in the dialog follow it.
              objs.add(tableEntry);
              // The shuffle dialog appears only when parent tables exist. All of them start on the
              // hide side and the show side starts empty, so by default none are added.
              if (list.size() > 0) {
                JCVectorDataSource leftData = new JCVectorDataSource();
                leftData.setNumColumns(1);
                leftData.setNumRows(0);
                leftData.setColumnLabel(0, "Tables         ");
                for (int i=0; i<list.size(); i++) {
                  Vector v1 = new Vector(1);
                  v1.add(list.get(i));
                  leftData.addRow(Integer.MAX_VALUE, null, v1);
                }
                JCVectorDataSource rightData = new JCVectorDataSource();
                rightData.setNumColumns(1);
                rightData.setNumRows(0);
                rightData.setColumnLabel(0, "Tables");
                ShuffleDialog sd = new ShuffleDialog(this, "Select Augmenting/Parent Tables of "+tableEntry.getName()+
                                                     " to Show", true, leftData, rightData);
                sd.setLeftTitle("Tables to hide");
                sd.setRightTitle("Tables to show");
                sd.setLocationRelativeTo(this);
                sd.pack();
                sd.repaint();
                sd.setVisible(true);
                // Only a result of 0 adds the tables moved to the show side; any other result
                // keeps just the entry itself.
                if (sd.getResult() == StandardDialog.BUTTON_OK) {
                  JCVectorDataSource ds = sd.getRightData();
                  for (int i=0; i<ds.getNumRows(); i++) {
                    objs.add((MIBObjectType)ds.getTableDataItem(i, 0));
                  }
                }
              }
              // Each grid window gets its own observer panel with multi-request enabled, separate
              // from the frame's requestObserverPanel.
              RequestObserverPanel rop = new RequestObserverPanel(snmp);
              rop.setMultiRequestEnabled(true);
              MIBTreeData treeData = new MIBTreeData(snmp, genTarget, mibRepository, objs, rop);
              StandardFrame f = new StandardFrame(false);
              f.addWindowListener(this);
              f.setDefaultButton(true);
              MIBGridTablePanel panel = new MIBGridTablePanel(f, treeData, config, rop);
              f.setTitle(tableEntry.getName()+" ("+genTarget.toString()+")");
              f.setPanel(panel);
              f.setIconImage(explorerIcon);
              f.setSize(800, 500);
              try {
                // setLocationRelativeTo is looked up by reflection. If that throws, the window is
                // placed 50 pixels right of and below this frame instead, e.g. a frame at (100,
                // 200) puts it at (150, 250).
                Method m = f.getClass().getMethod("setLocationRelativeTo", new Class[] {Component.class});
                m.invoke(f, new Object[] {this});
              }
              catch (Exception e) {
            	  e.printStackTrace();
                Point p = this.getLocation();
                p.setLocation(p.getX()+50, p.getY()+50);
                f.setLocation(p);
              }
              f.setVisible(true);
              // Data is first requested after the window is visible.
              treeData.refresh(null, null);
            }
         }
      }
   }
    
    /**
     * Saves the tree state (expanded paths).
     */
    public final void saveTreeState() {
      // Only MIBObject entries are kept, stored by OID; any other expanded user object is dropped.
      List list = getExpandedUserObjects();
      List list2 = new ArrayList(list.size());
      for(Object o : list) {
         if(o instanceof MIBObject) {
            list2.add(((MIBObject)o).getOid());
         }
      }
      
      config.putArray("mibexplorer.Tree", list2);
      // Bookmarks are stored by their map values. loadTreeState parses each stored string back
      // into an ObjectID, so the values must be OID strings.
      config.putArray("mibexplorer.Bookmarks", new ArrayList(bookmarks.values()));
    }
    
    /**
     * Load the tree state.
     */
    public final void loadTreeState() {
      // Stored OIDs no longer present in the repository are skipped without notice.
      Vector values = config.getArray("mibexplorer.Tree");
      Enumeration elements = values.elements();
      while (elements.hasMoreElements()) {
        String entry = (String)elements.nextElement();
        MIBObject root;
        if ((root = mibRepository.getObject(new ObjectID(entry))) != null) {
          expandUserObject(root);
        }
      }
      Vector bookmarkEntries = config.getArray("mibexplorer.Bookmarks");
      Enumeration elements2 = bookmarkEntries.elements();
      while (elements2.hasMoreElements()) {
        ObjectID oid = new ObjectID((String)elements2.nextElement());
        // Entries are keyed by ObjectID in a TreeMap, so loading the same OID twice leaves one
        // bookmark.
        bookmarks.put(oid, oid.toString());
      }
    }
    
    final void browseSelectedChildren() {
        if (selectedPath != null) {
          browseChildren((DefaultMutableTreeNode)selectedPath.getLastPathComponent());
        }
    }
    
    final void browseSelectedSubtree() {
        if (selectedPath != null) {
          browseNode((DefaultMutableTreeNode)selectedPath.getLastPathComponent());
        }
    }

    /**
     * Same as browseNode, except the third browse argument is false.
     */
    final void browseSelectedNodeWithStep()
    {
       if (selectedPath != null) {
        DefaultMutableTreeNode node =
        (DefaultMutableTreeNode)selectedPath.getLastPathComponent();
        { 
           if((node != null) && (node.getUserObject() instanceof MIBObject)) 
           {
              this.tabbedPane.setSelectedIndex(0);
              ObjectID objId = ((MIBObject)node.getUserObject()).getOid();
              this.browsePanel.browse(this.genTarget, 
                  new OID(objId.toString()), false, 
                  this.getMaxRepetitions(),
                  this.isImmediateRefresh());
           }
        }
     } 
     
    }

    /**
     * Switches to the first tab before browsing; nodes without a MIBObject are ignored.
     */
    private void browseNode(DefaultMutableTreeNode node) {
      if((node != null) && (node.getUserObject() instanceof MIBObject)) {
        this.tabbedPane.setSelectedIndex(0);
        ObjectID objId = ((MIBObject)node.getUserObject()).getOid();
        
        browsePanel.browse(genTarget, 
            new OID(objId.toString()), true, 
            getMaxRepetitions(),
            isImmediateRefresh());
      }
    }    

    /**
     * The size used for centering is clamped to the screen, so an oversized frame lands at the
     * screen edge. Example: a 1920x1080 screen and an 800x500 frame give (560, 290); a
     * 2000-pixel-wide frame gets x = 0.
     */
    public static void centerFrame(JFrame f) {
        // Center this frame or dialog.
        Dimension ds = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dc = f.getSize();
        if (dc.height > ds.height) dc.height = ds.height;
        if (dc.width > ds.width) dc.width = ds.width;
        f.setLocation((ds.width - dc.width) / 2, (ds.height - dc.height) / 2);
    }
    
    /**
     * Without a target, the listed items are disabled and the MIB set, non-localized USM and exit
     * items keep their current state. With a target, setPanel must be non-null.
     */
    private void updateMenuState() {
      if(genTarget == null) {
        discoverMenuItem.setEnabled(false);
        loadTargetMIBSetMenuItem.setEnabled(false);
        popupBrowseMenuItem.setEnabled(false);
        editBrowseMenuItem.setEnabled(false);
        popupWalkMenuItem.setEnabled(false);
        editWalkMenuItem.setEnabled(false);
        popupGetMenuItem.setEnabled(false);
        dhKeyChangeMenuItem.setEnabled(false);
        usmKeyChangeMenuItem.setEnabled(false);
      }
      else {
        discoverMenuItem.setEnabled(true);
        openMIBSetMenuItem.setEnabled(setPanel.getNumSets() > 0);
        // A MIB set counts as specified only when its name is non-null and non-empty.
        boolean mibSetSpecified = ((genTarget.getMIBSet() != null) &&
                                   (genTarget.getMIBSet().length() != 0));
        loadTargetMIBSetMenuItem.setEnabled(mibSetSpecified);
        boolean hasUser = genTarget.isUsmUser();
        dhKeyChangeMenuItem.setEnabled(hasUser);
        usmKeyChangeMenuItem.setEnabled(hasUser);
        boolean enable = genTarget.isUsmNonLocalized();
        usmNonLocalizedMenu.setEnabled(enable);
        editUsmUserMenuItem.setEnabled(enable);
      }
    }
    
    public final void expandUserObjects(Enumeration objects) {
      while (objects.hasMoreElements()) {
        expandUserObject(objects.nextElement());
      }
    }
    
    public final void collapseUserObjects(Enumeration objects) {
      while (objects.hasMoreElements()) {
        collapseUserObject(objects.nextElement());
      }
    }
    
    @Override
    public final void afterSelect(JCSelectEvent e) { }
    
    @Override
    public final void beforeSelect(JCSelectEvent e) { }
    
    @Override
    public final void select(JCSelectEvent e) { }
    
    /**
     * Exactly two values of defaultFlag count as a valid mode; every other value makes the grid
     * view unavailable.
     */
    private boolean hasValidMode() {
      if ((defaultFlag == 0x30) ||
          (defaultFlag == 0x50)) return true;
        return false;
    }
    
    private boolean isGridViewAvailable() {
      return (hasValidMode() && proEdition);
    }
    
    // collapse objects of module only
      public final void collapseObjects(MIBObject pivot, Object moduleID) {
        Vector children = mibRepository.getChildren(pivot);
        Enumeration objects = children.elements();
        MIBObject object;
        while (objects.hasMoreElements()) {
          object = (MIBObject)objects.nextElement();
          if (object.getModuleID().equals(moduleID)) {
            collapseObjects(object, moduleID);
          }
        }
        if (pivot.getModuleID().equals(moduleID)) {
           collapseUserObject(pivot);
        }
      }
    
    // view the first object of the module below pivot
    public final void viewFirstObject(MIBObject pivot, Object moduleID) 
    {
        Vector children = mibRepository.getChildren(pivot);
        Enumeration objects = children.elements();
        MIBObject object;
        while (objects.hasMoreElements()) {
          object = (MIBObject)objects.nextElement();
          if (object.getModuleID().equals(moduleID)) {
            viewUserObject(object);
            return;
          }
          this.viewFirstObject(object, moduleID);
        }
    }
    
    /**
     * Returns without a dialog when nothing is selected, the node has no user object, or it is not
     * a MIBObject or is a textual convention.
     */
    final void showInfoDialog() {
      if ((selectedPath == null) ||
           (selectedPath.getLastPathComponent()  == null) ||
           ((DefaultMutableTreeNode)selectedPath.getLastPathComponent()).getUserObject() == null) { 
         return;
      }
      
      DefaultMutableTreeNode node =
            (DefaultMutableTreeNode)selectedPath.getLastPathComponent();
      
      if ((!(node.getUserObject() instanceof MIBObject)) ||
          (node.getUserObject() instanceof MIBTextualConvention)) { 
        return;
      }
      
      ObjectID oid = ((MIBObject)node.getUserObject()).getOid();
      
      MIBObject[] objs = mibRepository.getObjectsByOid(oid);
      // No dialog appears when no object has this OID. The title uses the first object's printable
      // OID.
      if (objs.length == 0) {
        return;
      }
      StandardDialog d = new StandardDialog(this, "Info on "+objs[0].getPrintableOid(), true, false);
      JTabbedPane tp = new JTabbedPane();
      JPanel centerPanel = new JPanel();
      for (int i=0; i<objs.length; i++) {
        MIBModule module;
        // One tab per module defining this OID; objects whose module cannot be found get no tab.
        if ((module = mibRepository.getModule(objs[i].getModuleID())) != null) {
          MIBObjectInfoPanel mip = new MIBObjectInfoPanel(mibRepository, objs[i]); 
          showNodeDetails(mip.getEditorPane(), mip.getScrollPane(), objs[i]);
          tp.addTab(module.getModuleName(), mip);
        }
      }
      centerPanel.add(tp);

      d.setCenterPanel(centerPanel);
      d.setLocationRelativeTo(this);
      d.setVisible(true);
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
      // Deselection events are ignored.
      if (e.getStateChange() == ItemEvent.SELECTED) {
        if(e.getItem() != null) {
          // The target is reloaded from the configuration by name instead of using the combo item
          // itself.
          this.selectTarget(targetConfiguration.loadTarget(((GenTarget)e.getItem()).getName()), false);
          mainTabs.setTarget(genTarget);
          if(monitorPanel != null) {
        	  ((ToolPanelPlugin)monitorPanel).setTarget(genTarget);
          }
        }
      }
    }
    
    public final void setMessage(String msg) {
        requestObserverPanel.setMessage(msg);
    }
    
    public final String getMessage() {
        return requestObserverPanel.getMessage();
    }

    public final void updateTimerButtons() {
        requestObserverPanel.updateTimerButtons();
    }
    
    /**
     * Imports the requested MIB file into the internal repository.
     * @param parent the calling object
     * @param importFile File
     * @param importMode int, 2 adds the modules leniently
     * @return ModuleInfo[]
     * @throws SMIParseException
     * @throws IOException
     */
    public final ModuleInfo[] importMIB(Object parent,
                                  File importFile, int importMode) throws
        SMIParseException, IOException
    {
       ModuleInfo[] moduleInfos;
       // Mode 2 adds leniently; any other value uses strict addModules.
       if (importMode == 2) {
          
          moduleInfos = repositoryManager.addModulesLeniently(importFile);
       }
       else {
          moduleInfos = repositoryManager.addModules(importFile);
       }
       // Modules are loaded one at a time, each in a single-element list, with a status message
       // per module. An empty result loads nothing.
       for (int i=0; i<moduleInfos.length; i++) {
          String moduleID = moduleInfos[i].moduleName;
         List modules = new ArrayList();
          modules.add(moduleID);
          this.loadMIBs(modules, true);
          setMessage("Loaded " + moduleID); 
       }
       return moduleInfos;
    }
    
    /**
     * Export MIB modules into various formats.
     */
    final void exportMIBs()
    {
       String[] fileList;
       // If the module names cannot be read, the error goes to the status line and no dialog
       // opens.
       try {
          fileList = repositoryManager.getModuleNames();
       }
       catch (IOException e) {
          this.setMessage(e.getMessage());
          return;
       }
       Vector files = new Vector(Arrays.asList(fileList));
       exportPanel = new ExportPanel(files, ExportPanel.FORMAT_SMI | ExportPanel.FORMAT_XML | ExportPanel.FORMAT_OIDS, 
             this.config.get("mibexplorer.compile.storeFilenameSeparator", "_"));
       StandardDialog dialog = new ExportMIBsDialog(this, this, "Export MIBs", true, true, true);
       exportPanel.setDialog(dialog);
       exportPanel.setExportPath(config.get("mibexplorer.ExportPath", ""));
       // One find action serves both the popup and key input on the selection table.
       JCTablePopupFindAction actionF = new JCTablePopupFindAction(false);
       PopupFindAction.installActions(exportPanel.getSelectionTable(), 
                                      new Action[] { actionF });
       exportPanel.getSelectionTable().addKeyListener(new PopupSearchKeyListener(actionF));
       dialog.setCenterPanel(exportPanel);
       dialog.setLocationRelativeTo(this);
       dialog.setVisible(true);

       // The export runs on a separate ExportThread and starts only for result 0.
       if (dialog.getResult() == StandardDialog.BUTTON_OK) {
          config.put("mibexplorer.ExportPath", exportPanel.getExportPath());
          ExportThread ce;
          (
              ce = new ExportThread(MIBExplorerFrame.this, MIBExplorerFrame.this.requestObserverPanel, 
                                    MIBExplorerFrame.this.config, repositoryManager, exportPanel, 
                                    MIBExplorerFrame.this.getLicenseTitle(), "https://mibtools.example/DTD/SMI-XML-DTD.txt")
             ).start();
       }
    }
    
    final void showPasswordWizard(){
      PasswordWizard wizard = new PasswordWizard(this, snmp, targetConfiguration);
      // init returns false when no USM user with authentication exists; the wizard is then not
      // shown.
      if(!wizard.init()) {
        JOptionPane.showMessageDialog(this, 
            new String[]{"There are no USM users configured with at least",
                         "authentication enabled. Please configure a target",
                         "with such an user with the 'Edit/Targets' menu!"}, 
            "No Appropriate User Configured",
            JOptionPane.ERROR_MESSAGE);
        return;
      }
      wizard.show();
      // The configuration is reloaded after show() returns, so the user list reflects changes made
      // in the wizard.
      targetConfiguration.load();
      updateUsers(targetConfiguration.getUsers());
    }
    
    final void onExportMIBs(ActionEvent e)
    {
       this.exportMIBs();
    }
    
   final void deleteMIBs() 
   {
      // The module scan runs on its own thread so the frame is not blocked while the repository is
      // read. The dialogs are therefore created from this thread.
      Thread queryThread = new Thread(new Runnable() {
         @Override
         public final void run() {
            try {
               ProgressWatcher pw =
                     new ProgressWatcher(MIBExplorerFrame.this,
                                         "Scanning available MIB modules...");
               ModuleInfo[] modules = repositoryManager.
                     getModuleInfos(pw);
               pw.close();
               // A null module list ends the deletion quietly, after the progress watcher is
               // closed.
               if (modules == null) {
                  return;
               }
               MIBDeletionDialog dialog =
                     new MIBDeletionDialog(null, requestObserverPanel,
                                           modules, repositoryManager, MIBExplorerFrame.this,
                                           "Delete MIBs");
               com.taldatec.commons.ui.JCTablePopupFindAction actionF = new com.taldatec.commons.ui.JCTablePopupFindAction(false);
               PopupFindAction.installActions(dialog.getLeftTable(),
                                              new Action[] { actionF });
               dialog.getLeftTable().addKeyListener(new PopupSearchKeyListener(actionF));
               dialog.setLocationRelativeTo(MIBExplorerFrame.this);
               dialog.setVisible(true);
               List deleteModules = dialog.getModules();

               // A null selection removes nothing. Otherwise modules are removed one at a time and
               // the view is refreshed once, after the last removal.
               if (deleteModules != null) {
                  for(Object next : deleteModules) {
                     mibRepository.removeModule((String) next);
                  }
                  refresh();
               }
            }
            catch (IOException ex) {
               JOptionPane.showMessageDialog(MIBExplorerFrame.this,
                     "Invalid MIB Repository: " + ex.getMessage(),
                     "MIB Repository Error",
                     JOptionPane.ERROR_MESSAGE);
            }
         }
      });
      queryThread.start();
    }
   
   final void browseSelectedMIBObject() 
   { 
      this.browseNode(this.getSelectedNode());
   }
    
    final void reBrowseSelectedNode()
    {
      this.browseNode(this.getSelectedNode());
    }
    
      /**
       * Called from the compiler thread, so the dialog is posted to the event dispatch thread
       * instead of being shown directly.
       */
      private void showCompileError(final IOException iox) 
      {
      SwingUtilities.invokeLater(new Runnable() {
         @Override
      public final void run() {
            JOptionPane.showMessageDialog(MIBExplorerFrame.this,
                                          "MIB Compilation failed due to an IO error: "+iox.getMessage(),
                                          "IO Error",
                                          JOptionPane.ERROR_MESSAGE);
         }
      });
   }

      /**
       * Must not be called on the event dispatch thread, because SwingUtilities.invokeAndWait
       * throws an Error there. That Error would only reach the Throwable handler and be printed.
       * Strictness is always standard here.
       */
      private void compileMIBFiles(final JFrame frame, final SmiCompiler.OverwriteMode overwriteMode,
			File[] sourceFiles) {
		final CompilerProgressMonitor monitor = new CompilerProgressMonitor(frame);
		try {
			SmiCompiler.Strictness strictness = SmiCompiler.Strictness.standard;
			final SmiManagerBridge manager = new SmiManagerBridge(repositoryManager, mibRepository);
			final List compilerLogMessages = manager.compile(sourceFiles, monitor,
					SmiCompiler.TargetMode.storeIntoRepositoryAndLoad, overwriteMode, strictness);
			// The progress monitor is closed synchronously on the event thread before the log task
			// is queued, so the log appears only after the monitor is gone.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public final void run() {
					monitor.close();
				}
			});
			SwingUtilities.invokeLater(new CompilerLogTask(frame, manager, overwriteMode, sourceFiles,
					compilerLogMessages));
		} catch (IOException e) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public final void run() {
					monitor.close();
				}
			});
			showCompileError(e);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

    /**
     * <p>Discovers the MIB set of the currently active target.
     */
    final void discoverMIBSet() {
        discoverMenuItem.setEnabled(false);
        DiscoverMIBSet discoverer = new DiscoverMIBSet(this, snmp, genTarget, repositoryManager, mibRepository,
                setPanel, targetConfiguration, discoverMenuItem);
        discoverer.start();
        // The set panel is brought to the front because the discoverer is given that panel to work
        // with.
        bottomTabs.setSelectedComponent(setPanel);
    }

    /**
     * <p>Fire an ModuleEvent with LOAD_SET command.</p>
     */
    final void loadTargetMIBSet() {
        // A target without a MIB set, or with an empty set name, loads nothing and gives no
        // message.
        if ((genTarget == null) || (genTarget.getMIBSet() == null) ||
                (genTarget.getMIBSet().length() <= 0)) {
            return;
        }
        List list = setPanel.getMIBSet(genTarget.getMIBSet());
        // A set name that the set panel does not know yields null, and then nothing is loaded.
        if (list == null) {
            return;
        }
        moduleEvent(new MIBModuleEvent(this, list, 3));
    }

    /**
     * <p>Fire an ModuleEvent with LOAD_SET command.</p>
     */
    final void loadMIBSet() {
        StandardDialog dlg = new StandardDialog(this, "Load MIB Set", true);
        ComboInputPanel cp = new ComboInputPanel("MIB Set:", setPanel.getMIBSetNames());
        cp.setEditable(false);
        if ((genTarget != null) && (genTarget.getMIBSet() != null)) {
            cp.setSelectedValue(genTarget.getMIBSet());
        }
        dlg.setCenterPanel(cp);
        dlg.setLocationRelativeTo(this);
        ComboBoxPopupFindAction cbaction = new ComboBoxPopupFindAction(false);
        // Type-ahead search in the combo box: the find action is installed on it and also driven
        // by the key listener below.
        PopupFindAction.installActions(cp.getComboBox(), new Action[]{
                new ComboBoxPopupFindAction(false), cbaction
        });
        cp.getComboBox().addKeyListener(new PopupSearchKeyListener(cbaction));
        dlg.setVisible(true);
        // Only a dialog result of 0 goes on; any other result leaves the loaded modules unchanged.
        if (dlg.getResult() == StandardDialog.BUTTON_OK) {
            if (cp.getSelectedValue() == null) {
                return;
            }
            List list = setPanel.getMIBSet(cp.getSelectedValue().toString());
            if (list == null) {
                return;
            }
            moduleEvent(new MIBModuleEvent(this, list, 3));
        }
    }

    /**
     * <p>Saves the names of the loaded MIB modules as a MIB set.</p>
     */
    final void saveMIBSet() {
        StandardDialog dlg = new StandardDialog(this, "Save MIB Set", true);
        ComboInputPanel cp = new ComboInputPanel("MIB Set:", setPanel.getMIBSetNames());
        // Editable, unlike the load dialog, so a new set name can be typed in.
        cp.setEditable(true);
        if ((genTarget != null) && (genTarget.getMIBSet() != null)) {
            cp.setSelectedValue(genTarget.getMIBSet());
        }
        dlg.setCenterPanel(cp);
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        if (dlg.getResult() == StandardDialog.BUTTON_OK) {
            // An empty name is not stored as a set.
            if ((cp.getSelectedValue() == null) ||
                    (cp.getSelectedValue().toString().length() == 0)) {
                return;
            }
            if (setPanel.getMIBSet(cp.getSelectedValue().toString()) != null) {
                int confirm;
                // Option 1 is Cancel and is also the default button, so only an explicit Yes
                // replaces the stored set.
                Object[] options = {
                        "Yes", "Cancel"};
                confirm = JOptionPane.showOptionDialog(this,
                        "Overwrite exiting MIB set?",
                        "Confirm Overwrite",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null, options, options[1]);
                if (confirm == 1) {
                    return; // cancel
                }
            }
            // The set holds the names of all modules now in the repository, not the ones that were
            // loaded by an earlier set.
            Vector list = mibRepository.getModuleNames();
            String set = cp.getSelectedValue().toString();
            setPanel.putMIBSet(set, list);
            bottomTabs.setSelectedComponent(setPanel);
            setPanel.selectMIBSet(set);
        }
    }

    final void exportBrowsedVariables() {
        JFileChooser fc = new JFileChooser();
        fc.setSelectedFile(new File(config.get("mibexplorer.ExportBrowsedVariablesPath", "")));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int returnVal = fc.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // The path is stored before the overwrite prompt, so it is remembered even when the
            // overwrite is declined.
            config.put("mibexplorer.ExportBrowsedVariablesPath", fc.getSelectedFile().getPath());
            if (fc.getSelectedFile().exists()) {
                int confirm;
                Object[] options = {
                        "Yes", "No"};
                confirm = JOptionPane.showOptionDialog(this,
                        "File already exists. Overwrite it?",
                        "Confirm Overwrite",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null, options, options[1]);
                if (confirm == 1) {
                    return; // cancel
                }
            }
            try {
                int records = browsePanel.saveToFile(fc.getSelectedFile());
                // Singular wording for exactly one record; 0 and every other count use the plural
                // form.
                if (records == 1) {
                    setMessage("One variable written to " + fc.getSelectedFile().getPath());
                } else {
                    setMessage(records + " variables written to " + fc.getSelectedFile().getPath());
                }
            } catch (IOException e) {
                setMessage("Cannot write file " + fc.getSelectedFile() + ": " + e.getMessage());
            }
        }
    }

    public final boolean isResolveOIDs() {
        // Boolean.valueOf is true only for "true" in any case, so any other stored value turns the
        // option off.
        return Boolean.valueOf(config.get("mibexplorer.ResolveOIDs", "true"));
    }

    public final boolean isAskBeforeOverwrite() {
        return Boolean.valueOf(config.get("mibexplorer.AskBeforeOverwritingFile", "true"));
    }

    public final boolean isImmediateRefresh() {
        return Boolean.valueOf(config.get("mibexplorer.RefreshMode", "false"));
    }

    public final boolean isAlarmPersistency() {
        return Boolean.valueOf(config.get("mibexplorer.NotificationPersistency", "false"));
    }

    /**
     * <p> Copies the selected object's OID to the clipboard.
     */
    final void copyOID() {
        String s = null;
        // When the browse panel has focus, its selection wins over the tree selection.
        if (browsePanel.hasFocus()) {
            s = browsePanel.getSelectedOID();
        } else {
            DefaultMutableTreeNode node = getSelectedNode();

            if ((node != null) && (node.getUserObject() != null)) {
                // Textual conventions have no OID, so nothing is copied for them.
                if (node.getUserObject() instanceof MIBTextualConvention) {
                    return;
                }
                if (node.getUserObject() instanceof MIBObject) {
                    s = ((MIBObject) node.getUserObject()).getPrintableOid();
                } else if (node.getUserObject() instanceof MIBInstance) {
                    s = ((MIBInstance) node.getUserObject()).getOid().toString();
                }
            }
        }
        if (s != null) {
            copyToClipboard(s);
        }
    }

    /**
     * <p>Copies the name of the selected object to the clipboard.
     */
    final void copyObjectName() {
        String s = null;
        if (browsePanel.hasFocus()) {
            // With the browse panel focused, the OID of its selection is copied.
            s = browsePanel.getSelectedOID();
        } else {
            DefaultMutableTreeNode node = getSelectedNode();

            if ((node != null) && (node.getUserObject() != null)) {
                if (node.getUserObject() instanceof MIBTextualConvention) {
                    s = ((MIBTextualConvention) node.getUserObject()).getName();
                }
                if (node.getUserObject() instanceof MIBObject) {
                    s = ((MIBObject) node.getUserObject()).getName();
                } else if (node.getUserObject() instanceof MIBInstance) {
                    s = ((MIBInstance) node.getUserObject()).getOid().toString();
                }
            }
        }
        if (s != null) {
            copyToClipboard(s);
        }
    }

    /**
     * <p>Export the subtree below the selected object into the a text file.
     */
    final void exportSubtree() {
        if (selectedPath != null) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) selectedPath.
                    getLastPathComponent();
            // Only MIB object nodes can be dumped; other nodes are ignored without a message.
            if (!(n.getUserObject() instanceof MIBObject)) {
                return; // no MIBObject
            }
            JFileChooser fc = new JFileChooser();
            fc.setSelectedFile(new File(config.get("mibexplorer.ExportSubtreePath", "")));
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            int returnVal = fc.showSaveDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                config.put("mibexplorer.ExportSubtreePath", fc.getSelectedFile().getPath());
                if (fc.getSelectedFile().exists()) {
                    int confirm;
                    Object[] options = {
                            "Yes", "No"};
                    confirm = JOptionPane.showOptionDialog(this,
                            "File already exists. Overwrite it?",
                            "Confirm Overwrite",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null, options, options[1]);
                    if (confirm == 1) {
                        return; // cancel
                    }
                }
                MIBObject object = (MIBObject) n.getUserObject();
                try (FileOutputStream os = new FileOutputStream(fc.getSelectedFile())) {
                    DumpMIBTree exporter = new DumpMIBInstanceTree(os, mibRepository);
                    // Header lines start with "#", then the module list, a blank line and the
                    // subtree dump follow in that order.
                    os.write(("# Subtree " + object.getName() +
                            " [" + object.getPrintableOid() + "]" +
                            " dumped by " + getLicenseTitle() + "\n" +
                            "\n# Based on the following MIB modules:\n").getBytes());
                    os.write(MIBRepository.buildStringEnumeration(
                            mibRepository.modules(), "#   ").getBytes());
                    os.write("\n\n".getBytes());
                    exporter.printSubtree(n);
                    os.flush();
                    os.close();
                    setMessage("Subtree " + object.getName() + " dumped to " +
                            fc.getSelectedFile().getPath());
                } catch (IOException e) {
                    setMessage("Cannot write file " + fc.getSelectedFile() +
                            ": " + e.getMessage());
                }
            }
        }
    }

    @Override
    public final void processPdu(CommandResponderEvent e) {
        // While the receiver is paused, incoming notifications cause neither beep nor tab switch.
        if (!trapReceiverDialog.isPaused()) {
            if (trapReceiverDialog.isBeepOnTrap()) {
                Toolkit.getDefaultToolkit().beep();
            }
            if (trapReceiverDialog.isBring2FrontOnTrap()) {
                tabbedPane.setSelectedIndex(2);
            }
        }
    }

    @Override
    public final void targetChanged(GenTargetEvent ev) {
        // Type 1 adds the event's target and falls through; every type then rebuilds the target
        // list and selects the current target.
        switch (ev.getType()) {
            case 1:
                targetConfiguration.addTarget(ev.getTarget());
            default:
                break;
        }
        refreshTargets();
        selectTarget(targetConfiguration.getCurrentTarget(null), true);
    }

    /**
     * Removes the instance children shown below a MIB object node and sends a new request for its
     * OID; the response listener works on the same tree node and model.
     */
    public final void hideAbsent(DefaultMutableTreeNode node) {
        Object userObject = node.getUserObject();
        if (userObject instanceof MIBObject) {
            // The old instances are removed before the address check, so an unresolved address
            // still leaves the node without instances.
            removeInstances(node);
            PDU pdu = genTarget.makePDU();
            // Max repetitions is used when the PDU is a GETBULK; 10 applies when no value is
            // configured.
            pdu.setMaxRepetitions(config.getInteger(
                    "mibexplorer.MaxRepetitions", 10));
            VariableBinding vb = new VariableBinding();
            vb.setOid(new OID(((MIBObject) userObject).
                    getObjectID().toString()));
            pdu.add(vb);
            Target target = genTarget.getTarget();
            if (target == null) {
                setMessage("Invalid target: Engine ID discovery failed!");
                return;
            }
            // A target host name that could not be resolved has no address; the request is not
            // sent and only a status message is shown.
            if (target.getAddress() == null) {
                setMessage("Could not resolve " + genTarget.getAddressType() +
                        " address: " + genTarget.getAddressString());
                return;
            }
            requestObserverPanel.request(-91,
                    pdu, genTarget, target, node,
                    new HideResponseListener(requestObserverPanel, snmp, target,
                    genTarget, mibRepository, tree,
                    treeModel, node, ViewSettings.getDisplayFormat(config)),
                    null);
        }
    }

    final void onTableViewAction(ActionEvent evt) {
        showTableView();
    }

    final void onTargetsTableViewAction(ActionEvent evt) {
        showTableViewForTargets();
    }

    @Override
    public final void changedMIBObject(MIBObjectEvent ev) {
        // Only type 0 is handled; the event's success flag is set from whether the OID could be
        // selected in the tree.
        switch (ev.getType()) {
            case MIBObjectEvent.SELECT:
                ev.setSuccess(selectObjectID(ev.getObject().getOid()));
        }
    }

    /**
     * The given vector is kept and used as it is, not copied.
     */
    public final void setVisitedNodes(Vector visited) {
        columnVector = visited;
    }

    public final Vector getVisitedNodes() {
        return columnVector;
    }

    public final void setCurrentNode(int current) {
        columnIndex = current;
    }

    public final int getCurrentNode() {
        return columnIndex;
    }

    /**
     * Records a navigation step; steps after the current position are dropped, as in a browser
     * history.
     */
    public final void addVisitedNode(Object o) {
        // Set while moving back or forward, so that moving through the history does not itself add
        // entries.
        if (busy) {
            return;
        }
        // Any negative index becomes -1, so that the first entry ends up at index 0.
        if (columnIndex < 0) {
            columnIndex = -1;
        }
        columnIndex++;
        // Example: with 5 entries and index 2, the index becomes 3 and entries 3 and 4 are removed
        // before the new one is added.
        while (columnVector.size() > columnIndex) {
            columnVector.removeElementAt(columnIndex);
        }
        // Once the list holds the maximum number of changes, the oldest entry is dropped first.
        if (columnVector.size() >= ChangeManager.getMaximumNumberOfChanges()) {
            columnVector.removeElementAt(0);
        }
        // Held weakly, so the history does not keep removed nodes in memory.
        columnVector.addElement(new WeakReference(o));
    }

    final void onBackAction(ActionEvent evt) {
        navigateBack();
    }

    final void onForwardAction(ActionEvent evt) {
        navigateForward();
    }

    final void configureTargets() {
        showTargetDialog(true);
    }

    /**
     * With load true, the targets are read again from storage first; with false, the edits already
     * in the editor are kept, which is how the dialog is reopened after a failed check.
     */
    private void showTargetDialog(boolean load) {
        showHelp(buildHelpURLs(config, "MIB_Explorer/MIB_Explorer_Manual/Targets.htm"));
        StandardDialog dlg = new TargetConfigurationDialog(this, this,
                "Target Configuration", true, true, false, true);
        SNMPConfig cfg = new SNMPConfig();
        // The MIB set names are handed over before the editor is shown, so a target can be
        // assigned one of the current sets.
        targetConfiguration.setMibSets(setPanel.getMIBSetNames());
        if (load) {
            targetConfiguration.load();
            if (genTarget != null) {
                targetConfiguration.setSelectedTarget(genTarget);
            }
        }
        cfg.setTargetConfiguration(targetConfiguration);
        UserConfiguration uc = new UserConfiguration(config);
        cfg.setUserConfiguration(uc);
        // Changes to users are passed on to the target configuration while the dialog is open.
        uc.addUserConfigurationListener(targetConfiguration);
        // Gives, sorted by name, the targets whose user profile has the given user name; targets
        // with no user or no user name are skipped.
        uc.setUsingTargetsLookup(userName -> {
            TreeSet<String> targetList = new TreeSet<String>();
            Map<String, GenTarget> targets = targetConfiguration.getTargets();
            for (Map.Entry<String, GenTarget> target : targets.entrySet()) {
                if ((target.getValue().getUser() != null) &&
                        (target.getValue().getUser().getName() != null) &&
                        target.getValue().getUser().getName().equals(userName)) {
                    targetList.add(target.getKey());
                }
            }
            return targetList;
        });
        targetConfiguration.updateActiveRowSelection();
        dlg.setCenterPanel(cfg);
        dlg.setLocationRelativeTo(this);
        dlg.disableDefaultButton();
        // The stored size is used, but never below 600 x 400; 800 x 600 applies when none is
        // stored.
        dlg.setPreferredSize(new Dimension(
                Math.max(config.getInteger("mibexplorer.target.editor.width", 800), 600),
                Math.max(config.getInteger("mibexplorer.target.editor.height", 600), 400)));
        dlg.pack();
        dlg.setVisible(true);
        if (dlg.getResult() == StandardDialog.BUTTON_OK) {
            // The size is stored only when the dialog is confirmed.
            config.putInteger("mibexplorer.target.editor.width", dlg.getWidth());
            config.putInteger("mibexplorer.target.editor.height", dlg.getHeight());
            // Users added or removed on the USM Users tab reach the target configuration only on
            // a tab switch, so they are handed on here before saving.
            targetConfiguration.getUsers().clear();
            targetConfiguration.getUsers().putAll(uc.getUsers());
            // Users are checked first; if either check fails, the dialog opens again without
            // reloading, so the entries are not lost.
            if (uc.checkInconsistentUSMUsers() && targetConfiguration.checkTargets()) {
                if (targetConfiguration.save()) {
                    uc.save();
                    applyUserConfiguration(uc);
                    GenTarget target = targetConfiguration.getActiveTarget();
                    if (target != null) {
                        // The active target's address has no transport here when no enabled
                        // mapping matches its address type.
                        TransportMapping tm = snmp.getMessageDispatcher().
                                getTransport(target.getAddress());
                        if (tm == null) {
                            int result = JOptionPane.showConfirmDialog(this,
                                    new String[]{"There is no enabled transport mapping for the active target!",
                                "Do you want to enable the corresponding default transport mapping?"},
                                    "Transport Not Configured",
                                    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                            switch (result) {
                                case JOptionPane.YES_OPTION: {
                                    try {
                                        // Enabling can fail when the port is in use; the error is
                                        // shown and the protocol check below still runs.
                                        preferences.enableTransport(target.getAddressType());
                                    } catch (IOException ex) {
                                        logger.debug("Transport failed to bind port: " + ex.getMessage());
                                        JOptionPane.showMessageDialog(this,
                                                new String[]{"The default transport mapping could not be enabled!",
                                                    "Probably the port is already in use. Please check",
                                                    "the configuration under Edit->Preferences->Transport!"},
                                                "Transport Protocol Initialization Failed",
                                                JOptionPane.ERROR_MESSAGE);
                                    }
                                    break;
                                }
                                // No leaves the transport as it is and returns at once, so the
                                // protocol check, the help state and the config write further down
                                // are not reached in this call.
                                case JOptionPane.NO_OPTION:
                                    return;
                                case JOptionPane.CANCEL_OPTION:
                                default:
                                    // Cancel, or closing the prompt, goes back into the editor
                                    // with the current edits.
                                    showTargetDialog(false);
                            }
                        }
                        checkProtocolSupport(target);
                    }
                } else {
                    showTargetDialog(false);
                }
            } else {
                showTargetDialog(false);
            }
            // Reached only on the confirm path; the help state and the window size are written to
            // the config file together.
            saveHelpState(config);
            config.write();
        } else {
            // On cancel the stored targets are read again, which discards the edits; users are
            // refreshed and applied to match.
            targetConfiguration.load();
            cfg.updateUsers();
            applyUserConfiguration(uc);
        }
        showHelp(null);
    }

    /**
     * Only shows warnings; the target stays selected and in use even when a protocol is not
     * available.
     */
    private void checkProtocolSupport(GenTarget target) throws HeadlessException {
        if (target != null) {
            if (target.getUser() != null) {
                UserProfile up = target.getUser();
                if (up.getUser() != null) {
                    UsmUser u = up.getUser();
                    OID authOID = u.getAuthenticationProtocol();
                    OID privOID = u.getPrivacyProtocol();
                    if (authOID != null) {
                        // The no-auth OID needs no protocol implementation, so it is not looked
                        // up.
                        if (!authOID.equals(SnmpConstants.usmNoAuthProtocol)) {
                            AuthenticationProtocol prot = SecurityProtocols.getInstance().
                                    getAuthenticationProtocol(authOID);
                            // Null means no implementation is registered for that OID; isSupported
                            // false means the runtime cannot provide it.
                            if ((prot == null) || (!prot.isSupported())) {
                                JOptionPane.showMessageDialog(this,
                                        new String[]{
                                            "The authentication protocol of the selected target is not supported by this Java Runtime!",
                                            "Please use another protocol if possible!",
                                            "Requests sent to this target will not be authenticated."},
                                        "Authentication Protocol Not Available",
                                        JOptionPane.WARNING_MESSAGE);
                            }
                        }
                    }
                    if (privOID != null) {
                        // The no-privacy OID needs no protocol implementation, so it is not looked
                        // up.
                        if (!privOID.equals(SnmpConstants.usmNoPrivProtocol)) {
                            PrivacyProtocol prot = SecurityProtocols.getInstance().
                                    getPrivacyProtocol(privOID);
                            if ((prot == null) || (!prot.isSupported())) {
                                JOptionPane.showMessageDialog(this,
                                        new String[]{
                                            "The privacy protocol of the selected target is not supported by this Java Runtime!",
                                            "Please use another protocol if possible!",
                                            "Requests sent to this target will not be encrypted."},
                                        "Privacy Protocol Not Available",
                                        JOptionPane.WARNING_MESSAGE);
                            }
                        }
                    }
                }
            }
        }
    }

    private void applyUserConfiguration(UserConfiguration uc) {
        updateUsers(uc.getUsers());
        // The current target is read again from the configuration before the target list is
        // rebuilt.
        genTarget = targetConfiguration.getCurrentTarget(null);
        refreshTargets();
    }

    /**
     * Replace the USM users by the given user profiles. Principals are also
     * added for the local engine ID.
     *
     * @param profiles Hashtable
     */
    private void updateUsers(Hashtable profiles) {
        UsmUser snmpUserArray[] = new UsmUser[profiles.size()];
        Collection profileCollection = profiles.values();
        Vector principals = new Vector();
        int i = 0;
        for (Iterator it = profileCollection.iterator(); it.hasNext(); ) {
            UserProfile profile = (UserProfile) it.next();
            snmpUserArray[i] = profile.getUser();
            if (profile.isPrincipal()) {
                principals.add(profile);
            }
            i++;
        }
        snmp.getUSM().getUserTable().clear();
        snmp.getUSM().setUsers(snmpUserArray);
        for (int j=0; j<principals.size(); j++) {
            UserProfile profile = (UserProfile)principals.get(j);
            snmp.getUSM().addUser(
                    new OctetString(profile.getName()),
                    new OctetString(snmp.getLocalEngineID()),
                    (UsmUser)profile.getUser().clone()
            );
        }
    }

    /**
     * Update the navigation buttons' enabled states.
     */
    public final void updateNavigationButtons() {
        if ((columnIndex > 0) && (columnVector.size() > 0)) {
            backMenuItem.setEnabled(true);
            backButton.setEnabled(true);
        }
        else {
            backMenuItem.setEnabled(false);
            backButton.setEnabled(false);
        }
        if (columnIndex+1 < columnVector.size()) {
            forwardMenuItem.setEnabled(true);
            forwardButton.setEnabled(true);
        }
        else {
            forwardMenuItem.setEnabled(false);
            forwardButton.setEnabled(false);
        }
    }

    /**
     * Navigate to the next selection in the navigation history.
     */
    final void navigateForward() {
        while (columnIndex+1 < columnVector.size()) {
            columnIndex++;
            if (((WeakReference)columnVector.elementAt(columnIndex)).get() == null) {
                columnVector.removeElementAt(columnIndex--);
                continue;
            }
            Object data = ((WeakReference)columnVector.elementAt(columnIndex)).get();
            busy = true;
            if (!selectUserObject(data)) {
                columnVector.removeElementAt(columnIndex--);
            }
            busy = false;
            break;
        }
        updateNavigationButtons();
    }

    /**
     * Navigate to the previous selection in the navigation history.
     */
    final void navigateBack() {
        while (columnIndex > 0) {
            columnIndex--;
            if (columnIndex >= columnVector.size())
            {
                continue;
            }
            if (((WeakReference)columnVector.elementAt(columnIndex)).get() == null) {
                columnVector.removeElementAt(columnIndex--);
                continue;
            }
            Object data = ((WeakReference)columnVector.elementAt(columnIndex)).get();
            busy = true;
            if (!selectUserObject(data)) {
                columnVector.removeElementAt(columnIndex--);
            }
            busy = false;
            break;
        }
        updateNavigationButtons();
    }

    /**
     * Deletes all previous selections in the navigation history.
     */
    public final void resetNavigation() {
        columnVector.removeAllElements();
        columnIndex = -1;
        updateNavigationButtons();
    }

    /**
     * State change is called when the user selects a different main tab.
     *
     * @param e ChangeEvent
     */
    public final void stateChanged(ChangeEvent e) {
        if (tabbedPane.getSelectedComponent() != null) {
            logPanel.setRepaintEnabled(
                    tabbedPane.getSelectedComponent().equals(logPanel));
        }
    }

    /**
     * Add a window menu entry when a table or tool window is opened.
     *
     * @param e WindowEvent
     */
    public final void windowOpened(WindowEvent e) {
        if (e.getWindow() instanceof MIBTablePanel) {
            final MIBTablePanel tablePanel = (MIBTablePanel)e.getWindow();
            if (dataVectors[0].size() < 10) {
                int i = dataVectors[0].size();
                JMenuItem mi =
                        new JMenuItem(i+" "+tablePanel.getTitle());
                mi.setMnemonic(i+48);
                mi.addActionListener(new ActionListener() {
                    public final void actionPerformed(ActionEvent e) {
                        tablePanel.setState(java.awt.Frame.NORMAL);
                        tablePanel.toFront();
                    }
                });
                windowsMenu.add(mi, i+2);
            }
            dataVectors[0].addElement(tablePanel);
        }
        else if (e.getWindow() instanceof StandardFrame) {
            final StandardFrame window = (StandardFrame)e.getWindow();
            if (window.getPanel() instanceof TabbedControlledPanel) {
                if (dataVectors[1].size() < 10) {
                    int i = dataVectors[1].size();
                    JMenuItem mi =
                            new JMenuItem((char)(i+65)+" "+window.getTitle());
                    mi.setMnemonic(i+65);
                    mi.addActionListener(new ActionListener() {
                        public final void actionPerformed(ActionEvent e) {
                            window.setState(java.awt.Frame.NORMAL);
                            window.toFront();
                        }
                    });
                    windowsMenu.add(mi, i+3+Math.min(dataVectors[0].size(),10));
                }
                dataVectors[1].addElement(window);
            }
            else if (window.getPanel() instanceof MIBGridTablePanel) {
                if (dataVectors[0].size() < 10) {
                    int i = dataVectors[0].size();
                    JMenuItem mi =
                            new JMenuItem(i+" "+window.getTitle());
                    mi.setMnemonic(i+48);
                    mi.addActionListener(new ActionListener() {
                        public final void actionPerformed(ActionEvent e) {
                            window.setState(java.awt.Frame.NORMAL);
                            window.toFront();
                        }
                    });
                    windowsMenu.add(mi, i+2);
                }
                dataVectors[0].addElement(window);
            }
        }
        if ((dataVectors[0].size() != 0) || (dataVectors[1].size() != 0) ||
                (standaloneFrame != null))
        {
            allWindowsMenuItem.setEnabled(true);
        }
    }

    /**
     * A closing window is handled like a closed one.
     *
     * @param event WindowEvent
     */
    public final void windowClosing(WindowEvent event) {
        windowClosed(event);
    }

    /**
     * A table or tool window was closed -> remove listener and menu entry.
     *
     * @param e WindowEvent
     */
    public final void windowClosed(WindowEvent e) {
        e.getWindow().removeWindowListener(this);
        if (e.getWindow() instanceof MIBTablePanel) {
            MIBTablePanel window = (MIBTablePanel)e.getWindow();
            window.stopTimer();
            removeWindowMenuEntry(window);
        }
        else if (e.getWindow() instanceof StandardFrame) {
            final StandardFrame window = (StandardFrame)e.getWindow();
            if (window.getPanel() instanceof TabbedControlledPanel) {
                int pos = -1;
                for (int i=0; i<dataVectors[1].size(); i++) {
                    if (dataVectors[1].elementAt(i).equals(e.getWindow())) {
                        pos = i;
                        break;
                    }
                }
                dataVectors[1].remove(e.getWindow());
                if (pos >= 0) {
                    windowsMenu.remove(pos+3+Math.min(dataVectors[0].size(),10));
                    for (int i=pos; (i<10) && (i<dataVectors[1].size()); i++) {
                        final Frame frame =
                                (Frame)dataVectors[1].elementAt(i);
                        if (i+1 == 10) {
                            JMenuItem mi = new JMenuItem((char)(i+65)+" "+
                                                         frame.getTitle());
                            mi.setMnemonic(i+65);
                            mi.addActionListener(new ActionListener() {
                                public final void actionPerformed(ActionEvent e) {
                                    frame.setState(java.awt.Frame.NORMAL);
                                    frame.toFront();
                                }
                            });
                            windowsMenu.add(mi);
                        }
                        else {
                            JMenuItem mi = (JMenuItem)windowsMenu.getMenuComponent(
                                              i+3+Math.min(dataVectors[0].size(),10));
                            mi.setText((char)(i+65)+" "+frame.getTitle());
                            mi.setMnemonic((char)(i+65));
                        }
                    }
                }
                windowsMenu.setEnabled(true);
            }
            else if (window.getPanel() instanceof MIBGridTablePanel) {
                removeWindowMenuEntry(window);
            }
        }
        if ((dataVectors[0].size() == 0) && (dataVectors[1].size() == 0) &&
                (standaloneFrame == null))
        {
            allWindowsMenuItem.setEnabled(false);
        }
    }

    private void removeWindowMenuEntry(JFrame window)
    {
        int pos = -1;
        for (int i=0; i<dataVectors[0].size(); i++) {
            if (dataVectors[0].elementAt(i).equals(window)) {
                pos = i;
                break;
            }
        }
        dataVectors[0].remove(window);
        if (pos >= 0) {
            windowsMenu.remove(pos+2);
            for (int i=pos; (i<10) && (i<dataVectors[0].size()); i++) {
                final Frame frame = (Frame)dataVectors[0].elementAt(i);
                if (i+1 == 10) {
                    JMenuItem mi = new JMenuItem((char)(i+48)+" "+
                                                 frame.getTitle());
                    mi.setMnemonic(i+48);
                    mi.addActionListener(new ActionListener() {
                        public final void actionPerformed(ActionEvent e) {
                            frame.setState(java.awt.Frame.NORMAL);
                            frame.toFront();
                        }
                    });
                    windowsMenu.add(mi, i+2);
                }
                else {
                    JMenuItem mi = (JMenuItem)windowsMenu.getMenuComponent(i+2);
                    mi.setText(i+" "+ frame.getTitle());
                    mi.setMnemonic(i+48);
                }
            }
        }
    }

    /**
     * This is an unused method from WindowListener.
     * @param e WindowEvent
     */
    public final void windowIconified(WindowEvent e) {}

    /**
     * This is an unused method from WindowListener.
     * @param e WindowEvent
     */
    public final void windowDeiconified(WindowEvent e) {}

    /**
     * This is an unused method from WindowListener.
     * @param e WindowEvent
     */
    public final void windowActivated(WindowEvent e) {}

    /**
     * This is an unused method from WindowListener.
     * @param e WindowEvent
     */
    public final void windowDeactivated(WindowEvent e) {}

    /**
     * A list of all table and mib tool windows will be shown.
     */
    final void showWindowList() {
        StandardDialog dlg =
                new StandardDialog(this, "Windows", true, true);
        Vector tables = new Vector();
        if (standaloneFrame != null) {
            tables.addElement(standaloneFrame);
        }
        for (int j=0; j<dataVectors.length; j++) {
            for (Enumeration e=dataVectors[j].elements(); e.hasMoreElements(); )
            {
                tables.addElement(e.nextElement());
            }
        }
        ComboInputPanel panel = new ComboInputPanel("Show: ", tables);
        dlg.setCenterPanel(panel);
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        if (dlg.getResult() == StandardDialog.BUTTON_OK) {
            Frame f = (Frame)panel.getSelectedValue();
            if (f == null) {
                return;
            }
            f.setState(java.awt.Frame.NORMAL);
            f.toFront();
        }
    }

    /**
     * This is an unused method from DropTargetListener.
     * @param dtde DropTargetDragEvent
     */
    public final void dragEnter(DropTargetDragEvent dtde) {}

    /**
     * This is an unused method from DropTargetListener.
     * @param dtde DropTargetDragEvent
     */
    public final void dragOver(DropTargetDragEvent dtde) {}

    /**
     * This is an unused method from DropTargetListener.
     * @param dtde DropTargetDragEvent
     */
    public final void dropActionChanged(DropTargetDragEvent dtde) {}

    /**
     * This is an unused method from DropTargetListener.
     * @param dte DropTargetEvent
     */
    public final void dragExit(DropTargetEvent dte) {}

    /**
     * The drop event is called when files are dropped on this frame. The MIB module
     * compiler will compile the module.
     * @param e DropTargetDropEvent
     */
    public final void drop(DropTargetDropEvent e) {
        try {
            e.acceptDrop(e.getDropAction());
            Transferable t = e.getTransferable();
            Object o = t.getTransferData(DataFlavor.javaFileListFlavor);
            if (o instanceof List) {
                List files = (List)o;
                File[] moduleFiles = new File[files.size()];
                files.toArray(moduleFiles);
                e.dropComplete(true);
                new Thread(() -> compileMIBFiles(this, SmiCompiler.OverwriteMode.overwriteIfNewer,
                                                 moduleFiles)).start();
                return;
            }
        }
        catch (Exception ex) {
        }
        e.dropComplete(false);
    }

    /**
     * Handles the module table commands to open and to close modules.
     *
     * @param event ActionEvent
     */
    public final void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().equals("Open...")) {
            showModulesDialog();
        }
        else if (event.getActionCommand().equals("Close")) {
            JCCellPosition cellPosition = table.getPopupCellPosition();
            String closeModuleName =
                    table.getDataView().getTableDataItem(cellPosition.row,
                                                         cellPosition.column).
                    toString();
            Vector modulesToClose = new Vector();
            modulesToClose.add(closeModuleName);
            for (Iterator it = mibRepository.modulesIterator(); it.hasNext(); ) {
                MIBModule m = (MIBModule)it.next();
                if (m.importsFrom(closeModuleName)) {
                    modulesToClose.add(m.getModuleName());
                }
            }
            for (Enumeration e=modulesToClose.elements(); e.hasMoreElements(); ) {
                String name = e.nextElement().toString();
                mibRepository.removeModule(name);
            }
            refresh();
        }
    }

    /**
     * Load freetext search dialog and search.
     */
    final void searchRepository() {
        final boolean[] again = { false };
        do {
            again[0] = false;
            StandardDialog dlg =
                    new StandardDialog(this, "Search MIB Repository", true);
            searchPanel = new SearchPanel();
            searchPanel.setSearchCategories(searchCategories);
            searchPanel.setSearchConfig(
                    Integer.parseInt(config.get("mibexplorer.SearchOptions",
                                                "0")));
            searchPanel.setIgnoreCase(Boolean.parseBoolean(config.get(
                    "mibexplorer.SearchModifier", "false")));
            searchPanel.setSearchExpressions(
                    config.getArray("mibexplorer.SearchExpression"));
            dlg.setCenterPanel(searchPanel);
            dlg.setOKButtonText("Search");
            dlg.setLocationRelativeTo(this);
            dlg.setVisible(true);
            if (dlg.getResult() == StandardDialog.BUTTON_OK) {
                config.put("mibexplorer.SearchOptions",
                           "" + searchPanel.getSearchConfig());
                config.put("mibexplorer.SearchModifier",
                           "" + searchPanel.isIgnoreCase());
                config.putArray("mibexplorer.SearchExpression",
                                searchPanel.getSearchExpressions());
                Regex regex = new Regex();
                String expr = searchPanel.getSearchExpression();
                // find module name if provided
                String moduleName = null;
                if (expr.indexOf(':') > 0) {
                    moduleName = expr.substring(0, expr.indexOf(':'));
                    try {
                        expr = expr.substring(expr.indexOf(':') + 1);
                    }
                    catch (Exception rgex) {
                        expr = ".*";
                    }
                }
                // ignore case by the inline regex flag
                if (searchPanel.isIgnoreCase()) {
                    expr = "(?i)" + expr;
                }
                try {
                    regex.compile(expr);
                }
                catch (ParseException pe) {
                    JOptionPane.showMessageDialog(this,
                            new String[] {
                            "The given regular expression is invalid: ",
                            pe.getMessage()},
                                                  "Illegal Regular Expression",
                                                  JOptionPane.ERROR_MESSAGE);
                    return;
                }
                final SearchMIBRepository search = new SearchMIBRepository(this,
                        repositoryManager, regex, searchPanel, moduleName);
                final StandardDialog resultsDialog =
                        new SearchResultsDialog(
                        this, this, "Search Results", true, true, true, true,
                        search, again);
                search.setFinishCallback(new Runnable() {
                    public final void run() {
                        resultsDialog.setCancelButtonEnabled(false);
                        resultsDialog.setHelpButtonText("Close");
                    }
                });
                resultsDialog.setApplyButtonEnabled(true);
                resultsDialog.setApplyButtonText("Load Selected");
                resultsDialog.setApplyButtonToolTip("Load selected MIB modules and select the first object in the MIB tree");
                resultsDialog.setCancelButtonText("Stop");
                resultsDialog.setCancelButtonToolTip(
                        "Cancel search but leave dialog open");
                resultsDialog.setOKButtonText("Search Again");
                resultsDialog.setOKButtonToolTip("Search again with new criteria");
                resultsDialog.setHelpButtonText("Cancel");
                resultsDialog.setHelpButtonEnabled(true);
                resultsDialog.setHelpButtonToolTip(
                        "Cancel search and close dialog");
                resultsDialog.setCenterPanel(search);
                resultsDialog.setLocationRelativeTo(this);

                Thread s = new Thread(search);
                s.start();
                resultsDialog.setVisible(true);
            }
        }
        while (again[0]);
    }

    /**
     * This is called by the button or menu event : showGridTableView
     *
     * @param event ActionEvent
     */
    final void onRefreshEvent(ActionEvent event)
    {
        showGridTableView();
    }

    /**
     * Get the snapshot of the special tree.
     *
     * @return List of instances.
     */
    public final List getTreeSnapshot() {
        return SnapshotModel.getInstances(treeModel);
    }

    /**
     * Get the snapshot of the browse panel.
     *
     * @return List of instances.
     */
    public final List getBrowseSnapshot() {
        return SnapshotModel.getInstances(mibRepository, browsePanel);
    }

    /**
     * Save a snapshot of the special tree to a file.
     */
    final void saveTreeSnapshot() {
        List instances = SnapshotModel.getInstances(treeModel);
        File f = SnapshotPanel.saveSnapshot(instances, config, this);
        if (f != null) {
            setMessage("Saved snapshot to " + f.getPath());
        }
    }

    /**
     * Save a snapshot of the browse panel to a file.
     */
    final void saveBrowseSnapshot() {
        Vector instances = SnapshotModel.getInstances(mibRepository, browsePanel);
        File f = SnapshotPanel.saveSnapshot(instances, config, this);
        if (f != null) {
            setMessage("Saved snapshot to " + f.getPath());
        }
    }

    public static List convertToSerializableInstances(List instances) {
        List serializableInstances = new Vector(instances.size()+1);
        for (Iterator it = instances.iterator(); it.hasNext(); ) {
            MIBInstance inst = (MIBInstance)it.next();
            serializableInstances.add(inst.getLongTermSerializable());
        }
        return serializableInstances;
    }

    public static List convertFromSerializableInstances(List instances) {
        List mibInstances = new Vector(instances.size()+1);
        for (Iterator it = instances.iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (o instanceof SerializableMIBInstance) {
                SerializableMIBInstance inst = (SerializableMIBInstance)o;
                mibInstances.add(MIBInstance.createFrom(inst));
            }
            else if (o instanceof VariableBinding) {
                VariableBinding vb = (VariableBinding)o;
                mibInstances.add(MIBInstance.createFrom(vb));
            }
        }
        return mibInstances;
    }

    private static boolean isSnapshotClass(String name) {
        String className = name;
        boolean array = false;
        while (className.startsWith("[")) {
            className = className.substring(1);
            array = true;
        }
        if (array) {
            if (className.length() == 1) {
                return true;
            }
            if (className.startsWith("L") && className.endsWith(";")) {
                className = className.substring(1, className.length() - 1);
            }
        }
        int dot = className.lastIndexOf('.');
        String pkg = (dot < 0) ? "" : className.substring(0, dot);
        String prefix = pkg + ".";
        return pkg.equals("java.lang") || pkg.equals("java.util") ||
               pkg.equals("java.net") || pkg.equals("java.math") ||
               prefix.startsWith("org.snmp4j.") ||
               prefix.startsWith("com.talvador.") ||
               prefix.startsWith("com.taldatec.");
    }

    /**
     * Open a snapshot file and show it in a snapshot browser.
     */
    final void openSnapshot() {
        if (!isGridViewAvailable()) {
            return;
        }
        JFileChooser fc = new JFileChooser(config.get("mibexplorer.snapshot."+
                "dir", ""));
        fc.setDialogTitle("Open Snapshot from File");
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new ExampleFileFilter("sf", "Snapshot Files"));
        int rc = fc.showOpenDialog(this);
        if (rc == JFileChooser.APPROVE_OPTION) {
            config.put("mibexplorer.snapshot.dir",
                       fc.getSelectedFile().getParent());
            try {
                FileInputStream in = new FileInputStream(fc.getSelectedFile());
                List instances;
                try {
                    ObjectInputStream objectIn = new ObjectInputStream(in) {
                        protected Class<?> resolveClass(ObjectStreamClass desc)
                                throws IOException, ClassNotFoundException {
                            if (!isSnapshotClass(desc.getName())) {
                                throw new InvalidClassException(desc.getName(),
                                        "Unexpected class in snapshot file");
                            }
                            return super.resolveClass(desc);
                        }
                    };
                    instances = (List)objectIn.readObject();
                }
                finally {
                    in.close();
                }
                instances = convertFromSerializableInstances(instances);
                SnapshotModel model = new SnapshotModel();
                model.setRepository(mibRepository);
                model.setInstances(instances);
                model.buildTree();
                SnapshotPanel panel = new SnapshotPanel(snmp, genTarget, config,
                        false);
                panel.setModel(model);
                StandardDialog dlg = new StandardDialog(
                        this, "Snapshot Browser - "+genTarget.toString(), false,
                        false);
                dlg.setCenterPanel(panel);
                dlg.setLocationRelativeTo(this);
                dlg.setSize(700, 600);
                dlg.setApplyButtonText("Close");
                dlg.setVisible(true);
            }
            catch (IOException ie) {
                JOptionPane.showMessageDialog(this,
                            new String[] { "An error occurred while opening "+
                                           "snapshot file: ", ie.getMessage()},
                                          "Open Snapshot Failed",
                                          JOptionPane.ERROR_MESSAGE);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(this,
                            new String[] { "File '"+fc.getSelectedFile().getPath()+
                                            "' is not a snapshot file!",
                                            ex.getMessage()},
                                          "Unknown Snapshot File Format",
                                          JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    final void openSnapshotCompare() {
        // The snapshot comparison opens only when grid view is available. Otherwise the call does
        // nothing.
        if (isGridViewAvailable()) {
            SnapshotCompareWizard dh = new SnapshotCompareWizard(this, mibRepository, snmp, config, genTarget);
            dh.init();
            dh.show();
        }
    }

    public final void initDone() {
        // monitorPanel may still be null, and then the call does nothing.
        if (monitorPanel != null) {
            monitorPanel.initDone(false);
        }
    }

    public final
    ModuleInfo[] importMIB(Object selectedFile, InputStream in, String mibName,
                           int position) throws IOException, SMIParseException
    {
        // This method always throws. Module parsing goes through parseMIBs.
        throw new UnsupportedOperationException();
    }

    public final
    MIBModule[] parseMIBs(Object selectedFile, InputStream in, String mibName,
                          int position) throws IOException, SMIParseException
    {
        // Modules are parsed into a repository newly created by the repository manager.
        // mibRepository is not modified here.
        MIBRepository m = repositoryManager.createRepository(in, repositoryManager, true);
        // The array is sized by moduleCount(). This relies on the iterator returning exactly that
        // many modules.
        MIBModule[] modules = new MIBModule[m.moduleCount()];
        int i = 0;
        for (Iterator it = m.modulesIterator(); it.hasNext(); ) {
            MIBModule module = (MIBModule) it.next();
            modules[i++] = module;
        }
        return modules;
    }

    private void chooseInstallDirectory(JARInstaller installer) throws HeadlessException {
        JFileChooser chooser = new JFileChooser();
        chooser.setName("Installation Directory");
        if (installer.getInstallationDirectory() != null) {
            chooser.setCurrentDirectory(installer.getInstallationDirectory().getParentFile());
            chooser.setSelectedFile(installer.getInstallationDirectory());
        }
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Any result other than CANCEL_OPTION counts as confirmation. While no file is selected,
        // the chooser is shown again. Canceling that repeat leaves isFinished false, so nothing is
        // installed.
        if (chooser.showSaveDialog(this) != JFileChooser.CANCEL_OPTION) {
            boolean isFinished = true;
            // keep on asking until a directory has been selected or the dialog is canceled
            while (chooser.getSelectedFile() == null) {
                JOptionPane.showMessageDialog(this,
                        new String[] {
                                "Although you have pressed OK, no (accessible)",
                                "installation directory has been selected!",
                                "Please choose another directory or make sure",
                                "you have enough privileges to access it."
                        },
                        "No Installation Directory Selected",
                        JOptionPane.ERROR_MESSAGE);
                if (chooser.showSaveDialog(this) != JFileChooser.CANCEL_OPTION) {
                    continue;
                }
                // The cancel notice appears only while the installer still reports work pending
                // (needInstallation() > 0).
                if (installer.needInstallation() > 0) {
                    JOptionPane.showMessageDialog(this,
                            new String[] {
                                    "You have canceled the installation",
                                    "of MIB Explorer files now, but you",
                                    "can install them at any time from",
                                    "the File->Install... menu."
                            },
                            "Installation Canceled",
                            JOptionPane.INFORMATION_MESSAGE);
                }
                isFinished = false;
                break;
            }
            if (isFinished) {
                File dir = installer.getInstallationDirectory();
                File selectedDir = chooser.getSelectedFile();
                boolean updating = (dir != null) && chooser.getSelectedFile().equals(dir);
                installTo(installer, selectedDir);
            }
            return;
        }
        if (installer.needInstallation() > 0) {
            JOptionPane.showMessageDialog(this,
                    new String[] {
                            "You have canceled the installation",
                            "of MIB Explorer files now, but you",
                            "can install them at any time from",
                            "the File->Install... menu."
                    },
                    "Installation Canceled",
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private void installTo(JARInstaller installer, File selectedDir) throws HeadlessException {
        ProgressWatcher watcher = new ProgressWatcher(this, "Installing...");
        File dir = selectedDir;
        // If the directory cannot be created, the progress watcher is closed before the failure
        // message is shown.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                watcher.close();
                showInstallFailure(dir);
                return;
            }
        }
        String[] dirList = dir.list();
        if (dirList != null) {
            // Entries starting with a dot are dropped, so a directory holding only such entries
            // counts as empty. Sorting is required for the Arrays.binarySearch in the name loop
            // below.
            dirList = Arrays.stream(dirList)
                .filter(f -> !f.startsWith("."))
                .sorted()
                .toArray(String[]::new);
        }
        // For a non-empty directory, Yes installs into it as an update, No creates a fresh
        // subdirectory, and Cancel stops. Closing the dialog yields CLOSED_OPTION, which matches
        // neither branch and proceeds like Yes.
        if (dirList != null && dirList.length > 0) {
            int choice = JOptionPane.showConfirmDialog(this,
                    "Target directory is not empty, do you want to update an existing installation?",
                    "Installation Directory Not Empty",
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE
            );
            if (choice == JOptionPane.CANCEL_OPTION) {
                return;
            } else if (choice == JOptionPane.NO_OPTION) {
                String name = "mibexplorer";
                // Picks the first free subdirectory name. The binary search is only valid because
                // dirList was sorted above. For example, if the directory already holds
                // "mibexplorer" and "mibexplorer-0", the result is "mibexplorer-1". With n
                // entries, at most n names can collide, so n+1 passes always reach a free name.
                for (int i = 0; i <= dirList.length; ++i) {
                    if (Arrays.binarySearch(dirList, name) >= 0) {
                        name = "mibexplorer-" + i;
                    } else {
                        break;
                    }
                }
                dir = new File(dir, name);
                // A failed mkdir only warns, and installation is still attempted into that path.
                // The outcome of install() then decides between success and the failure message.
                if (!dir.mkdir()) {
                    JOptionPane.showMessageDialog(this,
                            "Could not create directory '" + dir.getPath() + "'",
                            "Config Directory Creation Failed",
                            JOptionPane.WARNING_MESSAGE);
                }
            }
        }
        if (installer.install(this, dir, watcher)) {
            watcher.close();
            // The repository path is stored only after a successful install. It points to the
            // "mibrepository" folder inside the chosen directory, which openRepository reads at
            // startup.
            config.put("mibexplorer.RepositoryPath",
                    new File(dir.getPath(), "mibrepository").getPath());
            JOptionPane.showMessageDialog(this,
                    new String[] {
                            "The MIB Explorer accompanying files and documents",
                            "have been installed successfully to:",
                            dir + ""
                    },
                    "Installation Complete",
                    JOptionPane.INFORMATION_MESSAGE);
        } else {
            watcher.close();
            showInstallFailure(dir);
        }
    }

    private void showInstallFailure(File dir) throws HeadlessException {
        JOptionPane.showMessageDialog(this,
                new String[]{
                        "The MIB Explorer accompanying files and documents",
                        "could not be installed to:",
                        dir + "",
                        "Please re-run the installation from the File menu",
                        "with a different target folder!"
                },
                "Installation Failed",
                JOptionPane.ERROR_MESSAGE);
    }

    private static
    boolean hasInstallJar() {
        // True only when "install.jar" is found through the context class loader.
        return Thread.currentThread().getContextClassLoader().getResource("install.jar") != null;
    }

    @Override
    public final
    boolean search(String regexString, InstantSearchListener.Direction direction, boolean caseSensitive) {
        // A null or blank pattern returns false before the config or searchRegex is touched.
        if (regexString == null) {
            return false;
        }
        if (regexString.trim().length() == 0) {
            return false;
        }
        // The stored value is the inverse of caseSensitive, so "true" means case-insensitive.
        config.put("mibexplorer.SearchModifier", "" + !caseSensitive);
        this.searchRegex = new Regex();
        String regex = regexString;
        if (!caseSensitive) {
            // The "(?i)" prefix makes the whole pattern match case-insensitively.
            regex = "(?i)" + regex;
        }
        try {
            searchRegex.compile(regex);
        }
        catch (ParseException pe) {
            return false;
        }
        // A fresh search always starts at the tree root, while searchAgain continues from the last
        // match. The result replaces lastMatchNode, and null means no node matched.
        lastMatchNode =
            findMatchFrom(rootNode, searchRegex, new boolean[] {true, false, false, false}, false,
                    direction == Direction.down);
        // The display is queued with invokeLater. When this runs on the event dispatch thread,
        // showing the result happens after this method returns.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                showSearchResult(false, searchRegex);
            }
        });
        // When the browse tab is showing, a match there decides the result. Otherwise the result
        // depends only on whether the tree search found a node.
        if (browsePanel.equals(tabbedPane.getSelectedComponent())) {
            if (browsePanel.search(searchRegex, direction == Direction.down)) {
                return true;
            }
        }
        if (lastMatchNode != null) {
            return true;
        }
        return false;
    }

    @Override
    public final
    boolean searchAgain(String regexString, InstantSearchListener.Direction direction, boolean caseSensitive) {
        if (regexString == null) {
            return false;
        }
        if (regexString.trim().length() == 0) {
            return false;
        }
        config.put("mibexplorer.SearchModifier", "" + !caseSensitive);
        this.searchRegex = new Regex();
        String regex = regexString;
        if (!caseSensitive) {
            regex = "(?i)" + regex;
        }
        try {
            searchRegex.compile(regex);
        }
        catch (ParseException pe) {
            return false;
        }
        // With no earlier match, the search continues from the current tree selection. With
        // neither, it returns false.
        if (lastMatchNode == null) {
            TreePath selectionPath = tree.getSelectionPath();
            if (selectionPath == null) {
                return false;
            }
            lastMatchNode = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();
        }
        // The fourth flag differs from search(): true here, false there. This keeps the two calls
        // apart when continuing from an existing node.
        lastMatchNode =
            findMatchFrom(lastMatchNode, searchRegex, new boolean[] {true, false, false, false}, true,
                    direction == Direction.down);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                showSearchResult(false, searchRegex);
            }
        });
        try {
            if (browsePanel.equals(tabbedPane.getSelectedComponent())) {
                if (browsePanel.searchAgain(searchRegex, direction == Direction.down)) {
                    return true;
                }
            }
        }
        catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        if (lastMatchNode != null) {
            return true;
        }
        return false;
    }

    static void requestHelp(MIBExplorerFrame frame, String[] pages) {
        frame.showHelp(pages);
    }

    static void createApiHelpViewer(MIBExplorerFrame frame, String[] pages) {
        // Window position and size come from the config, defaulting to 50,50 and 950x750. A null
        // page list opens "index.htm". An external browser is used only when
        // "help.browser.external" is true.
        frame.apiHelpViewer = new HelpViewerFactory().create("MIB Explorer API",
                frame.config.getInteger("mibexplorer.HelpPosX", 50),
                frame.config.getInteger("mibexplorer.HelpPosY", 50),
                frame.config.getInteger("mibexplorer.HelpSizeX", 950),
                frame.config.getInteger("mibexplorer.HelpSizeY", 750),
                (pages == null) ? new String[] {"index.htm"} : pages,
                frame.config.getBoolean("help.browser.external", false) ?
                        HelpViewerFactory.ViewerType.external : HelpViewerFactory.ViewerType.bestFit);
    }

    static void rebuildTree(MIBExplorerFrame frame) {
        // Expanded nodes are remembered by user object, not by node. Expansion can then be
        // restored on the tree that buildTree creates, for every object that appears again.
        List<Object> expanded = frame.getExpandedUserObjects();
        frame.buildTree();
        // A null object resets the detail pane after the rebuild.
        frame.showNodeDetails(frame.detailPane, frame.detailScrollPane, null);
        for (Object o : expanded) {
            frame.expandUserObject(o);
        }
        frame.setCursor(Cursor.getDefaultCursor());
    }

    static void checkInstallation(MIBExplorerFrame frame, UserConfigFile file) {
        JARInstaller installer = new JARInstaller(file, "mibexplorer.installer.",
                Thread.currentThread().getContextClassLoader(), "install.jar");
        // A result of 2 offers to update a known installation directory. A result of 1, or 2
        // without a known directory, starts a new installation. Any other value does nothing.
        switch (installer.needInstallation()) {
            case JARInstaller.UPDATE: {
                File installationDirectory = installer.getInstallationDirectory();
                if (installationDirectory != null) {
                    if (JOptionPane.showConfirmDialog(frame,
                            new String[] {
                                    "This new version of MIB Explorer contains",
                                    "an update of accompanying files on your computer.",
                                    "Should MIB Explorer update your installation at ",
                                    "'" + installationDirectory + "' now?"
                            },
                            "Update Installation?",
                            JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {
                        // Accepting the update installs straight into the existing directory
                        // without showing the chooser. Declining falls to the break, so no
                        // installation happens.
                        frame.installTo(installer, installationDirectory);
                        return;
                    }
                    break;
                }
            }
            // without a known installation directory a new installation is needed
            case JARInstaller.NEW_INSTALLATION:
                JOptionPane.showMessageDialog(frame,
                        new String[] {
                                "You have not yet installed the MIB Explorer",
                                "files on your computer. Installing MIB Explorer",
                                "is required to get access to all features and",
                                "information. Please specify an installation",
                                "directory with the following dialog."
                        },
                        "Installation Pending",
                        JOptionPane.INFORMATION_MESSAGE);
                frame.chooseInstallDirectory(installer);
                break;
            default:
                break;
        }
    }

    static void openRepository(MIBExplorerFrame frame) {
        boolean opened = false;
        // Repeats until the repository opens. On failure, a non-empty "mibexplorer.MIB" setting is
        // first cleared and the same path retried. Only then is the user asked for another path.
        // Cancel ends the process with status 1, and every rejected path loops again.
        while (!opened) {
            try {
                frame.repositoryManager.open(new File(frame.config.get("mibexplorer.RepositoryPath", "mibrepository")));
                opened = true;
            }
            catch (IOException ex) {
                String mib = frame.config.get("mibexplorer.MIB", null);
                if (mib != null && mib.length() > 0) {
                    frame.config.put("mibexplorer.MIB", "");
                    continue;
                }
                if (JOptionPane.showConfirmDialog(frame,
                        new String[] {
                                "The current repository path '" +
                                frame.config.get("mibexplorer.RepositoryPath", "mibrepository") + "'",
                                "is not valid. Please choose another one. If you want to create",
                                "a new MIB repository then select an empty directory.",
                                "MIB Explorer comes with a pre-built MIB repository.",
                                "In order to use it, select the 'mibrepository' directory",
                                "of the MIB Explorer installation directory in the next dialog.",
                                "Press OK to choose a new MIB repository path now, or",
                                "Cancel to exit MIB Explorer."
                        },
                        "Invalid MIB Repository",
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.INFORMATION_MESSAGE) == JOptionPane.CANCEL_OPTION) {
                    System.exit(1);
                }
                new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "");
                frame.runTask();
            }
        }
    }

    static void editPreferences(MIBExplorerFrame frame, ActionEvent event) {
        frame.targetConfiguration.loadAllUser();
        frame.targetConfiguration.loadAllTargets(frame.config);
        PreferencesPanel panel = frame.preferences.createPreferencesPanel();
        boolean masterPasswordEnabled = false;
        // If no master password is required yet, the requirement is switched on for the duration
        // of the dialog. masterPasswordEnabled remembers this, so a cancel can switch it back
        // below.
        if (!TargetConfiguration.isMasterPasswordNeeded(frame.config)) {
            TargetConfiguration.setMasterPasswordNeeded(frame.targetConfiguration.getPropertyEncrypter(),
                    frame.config, true);
            masterPasswordEnabled = true;
        }
        // Only a result of 0 saves. After saving, the requirement is set from whether a master key
        // now exists, replacing the temporary setting made above.
        if (frame.askMasterPassword(true) == 0) {
            frame.targetConfiguration.saveAllUser();
            frame.targetConfiguration.saveAllTargets();
            TargetConfiguration.setMasterPasswordNeeded(frame.targetConfiguration.getPropertyEncrypter(),
                    frame.config, frame.config.getMasterKey() != null);
            // The panel settings must be saved into config before write(), or they are not
            // persisted.
            panel.save(frame.config);
            frame.config.write();
            return;
        }
        // restore the master password setting if it was only enabled for the dialog
        if (masterPasswordEnabled) {
            TargetConfiguration.setMasterPasswordNeeded(frame.targetConfiguration.getPropertyEncrypter(),
                    frame.config, false);
        }
    }

    static void onChooseRepository(MIBExplorerFrame frame, ActionEvent event) {
        frame.runTask();
    }

    static void treeMouseClicked(MIBExplorerFrame frame, MouseEvent event) {
        TreePath pathForLocation = frame.tree.getPathForLocation(event.getX(), event.getY());
        if (pathForLocation != null && event.getClickCount() == 2) {
            frame.browseChildren((DefaultMutableTreeNode) pathForLocation.getLastPathComponent());
        }
    }

    static void showTargetStatistics(MIBExplorerFrame frame) throws HeadlessException {
        JPanel panel = new JPanel(new BorderLayout());
        ExtendedListTable table = new ExtendedListTable();
        table.getDefaultCellStyle().setEditable(false);
        table.setRowLabelDisplay(false);
        JCEditableVectorDataSource tableModel =
            ((ExplorerMessageDispatcher) frame.snmp.getMessageDispatcher()).getTableModel();
        table.setDataSource(tableModel);
        // The sorter is created only for its effect on the table and model. The reference is not
        // kept.
        new TableSorter(table, tableModel);
        panel.add("Center", new JScrollPane(table));
        panel.addHierarchyListener(new ResizableDialogListener(frame, panel));
        // Meta+C copies the statistics
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_MASK, false);
        table.registerKeyboardAction(new CopySelectionListener(frame, table), "copy", keyStroke, JComponent.WHEN_FOCUSED);
        JOptionPane.showMessageDialog(frame, panel, "Target Statistics", JOptionPane.PLAIN_MESSAGE);
    }

    static void showReformatDialog(MIBExplorerFrame frame, ActionEvent event) {
        JTextArea inputArea = new JTextArea(5, 70);
        JScrollPane inputScrollPane = new JScrollPane();
        inputScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        inputScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        inputScrollPane.setViewportView(inputArea);
        JPanel panel = new JPanel(new VerticalFlowLayout());
        JTextArea resultArea = new JTextArea(20, 70);
        JScrollPane resultScrollPane = new JScrollPane();
        resultScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        resultScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        resultScrollPane.setViewportView(resultArea);
        panel.add(new JLabel("Please enter variable bindings in form 'oid [= value]' (one per row), e.g '1.3.6.1.2.1.2.2.1.3.42 = 3': "));
        panel.add(inputScrollPane);
        JButton reformatButton = new JButton();
        reformatButton.setText("Reformat");
        reformatButton.addActionListener(new OidReformatListener(frame, inputArea, resultArea));
        panel.add(reformatButton);
        panel.add(new JLabel("Conversion Results:"));
        panel.add(resultScrollPane);
        panel.add(new JLabel("Formats: 0=Numbers, 1=ObjectNameNumIndex, 2=ObjectNameAndDecodedIndex, 3=ObjectNameAndDecodedIndex4RoundTrip"));
        JOptionPane.showMessageDialog(frame, panel, "Reformat OIDs or Variable Bindings", JOptionPane.PLAIN_MESSAGE);
    }

    static void startKeyExchange(MIBExplorerFrame frame, ActionEvent event) {
        // Key exchange is offered only for targets with version 3 or higher. Otherwise the method
        // does nothing.
        if (frame.genTarget != null && frame.genTarget.getVersion() >= 3) {
            if (!frame.genTarget.isDirectUser()) {
                if (JOptionPane.showConfirmDialog(frame,
                        new String[] {
                                "The current target is referring to an USM user. To do a DH key exchange,",
                                "the target has to be a direct SNMPv3 target with localized keys.",
                                "Convert the target and then start the DH key exchange?"
                        },
                        "Target Conversion Needed",
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE) == JOptionPane.CANCEL_OPTION) {
                    return;
                }
                // The converted target replaces frame.genTarget and the stored target before the
                // panel is built. The panel therefore works on the direct-user target.
                frame.genTarget = GenTarget.convertToDirectUser(frame.genTarget, null,
                        frame.snmp.getUSM().getSecurityProtocols(), false);
                frame.targetConfiguration.updateTarget(frame.genTarget);
                frame.refreshTargets();
            }
            DiffieHelmanKeyExchangePanel panel = new DiffieHelmanKeyExchangePanel(frame.snmp, frame.genTarget);
            StandardDialog dialog =
                new KeyExchangeDialog(frame, frame, "Diffie Hellman Key Exchange", true, true, true, panel);
            dialog.setCenterPanel(panel.getPanel());
            dialog.setLocationRelativeTo(frame);
            dialog.setOKButtonText("Create Target");
            dialog.setApplyButtonText("Update Target");
            dialog.setVisible(true);
        }
    }

  private void showKickstartDialog(ActionEvent event) {
    final DiffieHelmanKickstartPanel panel =
        new DiffieHelmanKickstartPanel(config, snmp, genTarget);
    final StandardDialog dialog =
        new KickstartDialog(this, this, "Diffie Hellman Key Exchange Kickstart", true, true, true, panel);
    // Repacks the dialog whenever the kickstart mode changes, so its size follows the panel's
    // contents.
    panel.addKickstartModeListener(mode -> dialog.pack());
    dialog.setCenterPanel(panel.getPanel());
    dialog.setLocationRelativeTo(this);
    dialog.setOKButtonText("Save Target(s)");
    dialog.setApplyButtonText("Copy to Clipboard");
    boolean done = false;
    // show the dialog again if the targets could not be saved
    while (!done) {
      dialog.setVisible(true);
      done = true;
      if (dialog.getResult() == StandardDialog.BUTTON_OK) {
        List kickstartInfo = panel.getKickstartInfo();
        try {
          List<GenTarget> targets = panel.generateDirectGenTargets(kickstartInfo, genTarget);
          for (GenTarget target : targets) {
            // Each generated target gets a name that is unique within the target configuration
            // before it is added.
            target.setName(targetConfiguration.createUniqueTargetName(target.getName()));
            targetConfiguration.addTarget(target);
          }
          targetConfiguration.saveAllTargets();
          JOptionPane.showMessageDialog(this,
                                        (targets.size() == 1) ?
                                            "Target '"+targets.get(0).getName()+"' has been created" :
                                            targets.size()+" have been created with name prefix '"+
                                            genTarget.getName()+"|<username>'",
                                        "Targets Saved",
                                        JOptionPane.INFORMATION_MESSAGE);
        }
        catch (RuntimeException ex) {
          JOptionPane.showMessageDialog(this, "Targets cannot be saved: "+ex.getMessage(),
                                        "Error on Saving Targets",
                                        JOptionPane.ERROR_MESSAGE);
          // A RuntimeException during generation or saving shows the error and then reopens the
          // dialog with its current input.
          done = false;
        }
      }
    }
  }

  boolean isCurrentTargetUser(DiffieHelmanKeyExchangePanel panel) {
    // Objects.equals treats two nulls as equal. genTarget and its user must not be null.
    if (Objects.equals(panel.getSecurityName(),
                       genTarget.getUser().getUser().getSecurityName()) &&
        Objects.equals(panel.getAuthProtocol(),
                       genTarget.getUser().getUser().getAuthenticationProtocol()) &&
        Objects.equals(panel.getPrivProtocol(),
                       genTarget.getUser().getUser().getPrivacyProtocol())) {
      return true;
    }
    return false;
  }

  /**
   * Shows the modules that could not be repaired and, unless the user cancels, writes each one as
   * "<name>.smi" into a chosen directory. Each module is exported on its own, so one failure does
   * not stop the rest.
   */
  private void exportCorruptedModules(String[] moduleNames) {
    // list at most 15 module names, a trailing "..." marks further ones
    int length = moduleNames.length;
    // Worked example: 20 names give length 16 and a 25-line message. Names fill indices 9 to 24,
    // then index 24 is overwritten with "...", leaving 15 names shown. Exactly 16 names are all
    // shown, with no "...".
    if (length > 15) {
      length = 16;
    }
    String[] message = new String[length + 9];
    message[0] = "The following errors have been detected in the MIB repository";
    message[1] = "that could not be corrected. Please export those MIB modules";
    message[2] = "by using the following dialog to a new directory, check their";
    message[3] = "content, and then re-compile them into the MIB repository.";
    message[4] = "";
    message[5] = "Then re-run the MIB repository verification to make sure the";
    message[6] = "repository is consistent. ";
    message[7] = "";
    message[8] = "The corrupted MIB modules are:";
    System.arraycopy(moduleNames, 0, message, 9, length);
    if (moduleNames.length > length) {
      message[length + 8] = "...";
    }
    // Any answer other than Cancel continues to the export, including closing the dialog window.
    if (JOptionPane.showConfirmDialog(this, message, "Repair MIB Repository",
                                      JOptionPane.OK_CANCEL_OPTION,
                                      JOptionPane.WARNING_MESSAGE) != JOptionPane.CANCEL_OPTION) {
      JFileChooser fc = new JFileChooser();
      fc.setDialogType(JFileChooser.SAVE_DIALOG);
      fc.setDialogTitle("Specify Export Directory");
      fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
        boolean success = true;
        for (int i=0; i<moduleNames.length; i++) {
          try {
            MIBModule module = repositoryManager.getModule(moduleNames[i], true);
            // toSMI is given a repository built from the module's own objects, and
            // structureChanged is called on it first.
            MIBRepository repository = new MIBRepository(module.getObjects());
            repository.structureChanged();
            File file = new File(fc.getSelectedFile(), moduleNames[i]+".smi");
            String smi = module.toSMI(MIBObject.SMI_PLAIN, repository, MIBObject.getLineSeparator());
            FileOutputStream out = new FileOutputStream(file);
            // getBytes() encodes with the platform default charset.
            out.write(smi.getBytes());
            out.flush();
            out.close();
          }
          catch (Exception ex) {
            ex.printStackTrace();
            success = false;
          }
        }
        // A single failed module turns the final notice into the warning below.
        if (success) {
          JOptionPane.showMessageDialog(this, "Successfully exported corrupted modules!",
                                        "Export Finished",
                                        JOptionPane.INFORMATION_MESSAGE);
          return;
        }
        JOptionPane.showMessageDialog(this,
                                      new String[] {
                                          "At least one corrupted MIB module could not be exported!",
                                          "Please check the exported files and contact support by email to ",
                                          "support@vendor.example."
                                      },
                                      "Export Incomplete",
                                      JOptionPane.WARNING_MESSAGE);
      }
    }
  }

  private void showInvalidRepositoryDirectory(String directory) {
    JOptionPane.showMessageDialog(this,
                                  new String[] {
                                      "Repository directory '"+directory+"' is invalid!",
                                      "Please choose a different one, e.g. an empty directory."
                                  },
                                  "MIB Repository Directory Invalid",
                                  JOptionPane.ERROR_MESSAGE);
    // Repeats the error in the status line so it remains visible after the dialog closes.
    setMessage("Repository directory '"+directory+"' is invalid!");
  }

  // Re-checks the stored license three times at random intervals and exits if it is invalid.
  final class LicenseValidator extends Thread {
    private JFrame frame;

    public LicenseValidator(JFrame frame) {
      this.frame = frame;
    }

    /**
     * Runs three checks. Before each one it sleeps 60,000 ms plus a random 0 to 999,999 ms, so
     * each wait is between 60 s and about 17.7 min, and all three together can take up to about 53
     * min.
     */
    @Override
    public final void run() {
      for (int i=0; i<3; i++) {
        try {
          Random r;
          // An interrupted sleep is ignored and the check runs at once.
          sleep(60000+(r = new Random(System.currentTimeMillis())).nextInt(1000000));
        }
        catch (Exception ex) {
        }
        byte[] li = Validate.fromHexString(config.get("mibexplorer.License", null));
        byte[] lk = config.get("mibexplorer.LicenseKey", "").getBytes();
        int k = validateLicense(li, lk, null);
        // A positive result is a valid license. A negative result is rechecked against the upgrade
        // entries using the current license type. Zero goes straight to termination.
        if (k > 0) {
          continue;
        }
        if (k < 0) {
          Byte lt = licenseType;
          li = Validate.fromHexString(config.get("mibexplorer.LicenseUpgrade", null));
          lk = config.get("mibexplorer.LicenseKeyUpgrade", "").getBytes();
          k = validateLicense(li, lk, lt);
        }
        if (k > 0) {
          continue;
        }
        Toolkit.getDefaultToolkit().beep();

        final String[] msg = {
            "The current license information is invalid!",
            "Please contact sales@vendor.example for assistance.",
            "MIB Explorer is now going to be terminated!"
        };
        JOptionPane.showMessageDialog(frame, msg, "Invalid License",
                                      JOptionPane.ERROR_MESSAGE);
        // Ends the whole JVM with status 1 once the user has seen the dialog.
        System.exit(1);
      }
    }
  }

  /**
   * Lets the user switch the repository directory, and reopens the previous one if the user
   * rejects losing modules.
   */
  final class RepositoryChooser implements Runnable {
    private JFrame frame;

    public RepositoryChooser(JFrame frame) {
      this.frame = frame;
    }

    @Override
    public final void run() {
      File previousRepositoryDir = repositoryManager.getRepositoryDirectory();
      JFileChooser fc = new JFileChooser();
      fc.setSelectedFile(new File(
          config.get("mibexplorer.RepositoryPath", "mibrepository")));
      fc.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
      if (fc.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
        // The new path is stored before opening. The No branch below writes the previous path
        // back.
        config.put("mibexplorer.RepositoryPath",
                   fc.getSelectedFile().getPath());
        try {
          repositoryManager.close();
          repositoryManager.open(fc.getSelectedFile());
          List<String> addedModules = new LinkedList<String>();
          List<String> removedModules = new LinkedList<String>();
          // This first refresh, with true as its last argument, only fills the added and removed
          // lists used for the warning.
          boolean changed =
              repositoryManager.refresh(mibRepository, addedModules,
                                        removedModules, true);
          if (changed && (removedModules.size() > 0)) {
            String modules = removedModules.toString();
            // Strips the brackets from List.toString(), e.g. "[A, B]" becomes "A, B".
            modules = modules.substring(1, modules.length()-1);
            String[] warn = {
                "The following MIB modules are not available in",
                "the new repository and will thus be removed from",
                "the MIB tree view! Proceed anyway?"
            };
            List<String> warnList = new ArrayList<String>(Arrays.asList(warn));
            warnList.addAll(Arrays.asList(
                ListFormatter.formatList(modules, ", ", 130)));
            if (JOptionPane.showConfirmDialog(MIBExplorerFrame.this,
                                              warnList.toArray(new String[0]),
                                              "Confirm MIB Tree Changes",
                                              JOptionPane.YES_NO_OPTION,
                                              JOptionPane.QUESTION_MESSAGE) ==
                JOptionPane.NO_OPTION) {
              // Restores both the stored path and the open repository, so the tree keeps showing
              // the old modules.
              config.put("mibexplorer.RepositoryPath", previousRepositoryDir.getPath());
              repositoryManager.close();
              repositoryManager.open(previousRepositoryDir);
              return;
            }
          }
          // The lists are cleared so that only the results of the second refresh are reported.
          addedModules.clear();
          removedModules.clear();
          changed = repositoryManager.refresh(mibRepository, addedModules, removedModules, false);
          refresh();
          showRepositoryChanges(addedModules, removedModules, changed);
          reload();
        }
        catch (IOException ex) {
          setMessage("Repository "+fc.getSelectedFile()+" is invalid!");
        }
      }
    }

  }

  final class MibFileImporter implements Runnable {
    private JFrame frame;

    public MibFileImporter(JFrame frame, boolean replace) {
      this.frame = frame;
    }

    @Override
    public final void run() {
      fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      fileChooser.setCurrentDirectory(new File(config.get("mibexplorer.MIBDir","")));
      if (fileChooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
        config.put("mibexplorer.MIBDir", fileChooser.getCurrentDirectory().getPath());
        File[] file = { fileChooser.getSelectedFile() };
        try {
          // The configuration flag selects lenient or standard parsing. Existing repository
          // modules are always overwritten.
          SmiCompiler.Strictness strictness = config.getBoolean("mibexplorer.compile.leniently", false) ?
              SmiCompiler.Strictness.lenient :
              SmiCompiler.Strictness.standard;
          final SmiManagerBridge bridge = new SmiManagerBridge(repositoryManager, mibRepository);
          bridge.setForwardTokenTree(true);
          CompilerProgressMonitor monitor = new CompilerProgressMonitor(frame);
          List<CompilationResult> result = bridge.compile(file, monitor,
                                                    SmiCompiler.TargetMode.storeIntoRepositoryAndLoad,
                                                    SmiCompiler.OverwriteMode.overwriteAlways,
                                                    strictness);
          monitor.close();
          // Only one file is compiled, so only the first result is checked. On errors the file
          // opens in the editor, and the bridge stays open until that dialog is closed.
          if (result.get(0).hasErrors()) {
            final SmiEditorDialog dialog =
                new SmiEditorDialog(frame,
                                    config.getInteger("mibexplorer.smi.editor.with", 1024),
                                    config.getInteger("mibexplorer.smi.editor.height", 768),
                                    file[0]);
            dialog.setTitle("Import '"+file[0].getPath()+"'");
            dialog.setImporter(bridge);
            dialog.setLocationRelativeTo(frame);
            dialog.addWindowListener(new WindowListener() {
              @Override
              public void windowOpened(WindowEvent e) {
              }

              @Override
              public void windowClosing(WindowEvent e) {
              }

              @Override
              public void windowClosed(WindowEvent e) {
                bridge.close();
              }

              @Override
              public void windowIconified(WindowEvent e) {
              }

              @Override
              public void windowDeiconified(WindowEvent e) {
              }

              @Override
              public void windowActivated(WindowEvent e) {
              }

              @Override
              public void windowDeactivated(WindowEvent e) {
              }
            });
            dialog.setVisible(true);
            return;
          }
          // The tree refresh has to run on the event dispatch thread. invokeAndWait makes sure it
          // has finished before the status message is set.
          if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeAndWait(new Runnable() {

              @Override
              public final void run() {
                refresh();
              }
            });
          }
          else {
            refresh();
          }
          setMessage("File '"+file[0]+"' successfully compiled and loaded.");
        }
        catch (IOException ex) {
          showCompileError(ex);
        }
        catch (Throwable ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  /**
   * Reloads the named modules from the repository manager into the in-memory MIB repository. The
   * counter is an AtomicInteger and can be shared between several tasks feeding one progress
   * monitor.
   */
  private final class ModuleReloadTask implements Runnable {
    private List<String> names;
    private AtomicInteger counter;
    private ProgressMonitor progressMonitor;

    ModuleReloadTask(List<String> names, AtomicInteger counter, ProgressMonitor progressMonitor) {
      this.names = names;
      this.counter = counter;
      this.progressMonitor = progressMonitor;
    }

    @Override
    public final void run() {
      for (final String name : names) {
        try {
          MIBObject[] mibObject  = repositoryManager.getObjects(name);
          MIBObject[] importObjects = repositoryManager.getImportedObjects(name);
          // The counter is incremented before the cancel check, so it also counts the module
          // during which cancelling was noticed.
          final int count = counter.incrementAndGet();
          if (!progressMonitor.isCanceled()) {
            // ProgressMonitor is a Swing component, so it is updated on the event dispatch thread.
            // The final count is captured because later increments would change the counter.
            SwingUtilities.invokeLater(new Runnable() {
              @Override
              public void run() {
                progressMonitor.setProgress(count);
                progressMonitor.setNote(name);
              }
            });
            // The old module is removed first so that objects no longer in it do not remain.
            // Imported objects are added as well.
            if (mibRepository.getModule(name) != null)
              mibRepository.removeModule(name);
            for (int i=0; i<mibObject.length; i++) {
              mibRepository.addObject(mibObject[i]);
            }
            for (int i=0; i<importObjects.length; i++) {
              mibRepository.addObject(importObjects[i]);
            }
          }
          else {
            // Cancelling stops the task. Modules already reloaded stay in place.
            return;
          }
        }
        catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  final class MibListImporter extends Thread {
    private JFrame frame;
    private SmiCompiler.OverwriteMode overwriteMode = SmiCompiler.OverwriteMode.overwriteAlways;
    private File[] files;

    public MibListImporter(JFrame frame, SmiCompiler.OverwriteMode overwriteMode) {
      this.frame = frame;
      this.overwriteMode = overwriteMode;
    }

    /**
     * Must return true before the thread is started, because run() does nothing without files. A
     * directory selects its whole subtree and a file selects just that file. Returns false when
     * nothing was chosen or nothing was found.
     */
    public final boolean chooseFiles() {
      JFileChooser fc = new JFileChooser();
      String listFragment = config.get("mibexplorer.MIBListPath","");
      File current = new File(listFragment);
      fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      fc.setSelectedFile(current);
      // Clears any earlier status message before the dialog opens.
      setMessage("");
      if (fc.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
        config.put("mibexplorer.MIBListPath", fc.getSelectedFile().getPath());
        if (fc.getSelectedFile().isDirectory()) {
          files = new ArrayList<File>(FileUtilities.getSubtree(fc.getSelectedFile())).toArray(new File[0]);
        }
        else {
          files = new File[1];
          files[0] = fc.getSelectedFile();
        }
        if (files.length == 0) {
          setMessage("No files found in given list!");
        }
        else {
          return true;
        }
      }
      return false;
    }

    @Override
    public final void run() {
      if ((this.files != null) && (this.files.length > 0)) {
        compileMIBFiles(frame, overwriteMode, files);
      }
    }
  }

  /**
   * Shows the compilation summary. Only when the user asks for details does it open a non-modal
   * log dialog that can recompile leniently.
   */
  final class CompilerLogTask implements Runnable {
    List<CompilationResult> results;
    JFrame frame;
    SmiCompiler.OverwriteMode overwriteMode = SmiCompiler.OverwriteMode.overwriteAlways;
    SmiManagerBridge bridge;
    File[] files;

    public CompilerLogTask(JFrame frame, SmiManagerBridge bridge,
                           SmiCompiler.OverwriteMode overwriteMode,
                           File[] files, List<CompilationResult> results) {
      this.frame = frame;
      this.bridge = bridge;
      this.overwriteMode = overwriteMode;
      this.files = files;
      this.results = results;
    }

    @Override
    public final void run() {
      SmiParserResultDialog.UserChoice uc =
          SmiParserResultDialog.showDialog(MIBExplorerFrame.this, results, overwriteMode);
      if (uc == SmiParserResultDialog.UserChoice.details) {
        final SmiParserLogPanel panel = new SmiParserLogPanel(frame, config);
        StandardDialog dialog = new StandardDialog(frame, "Compiler Log", false, true, true) {
          public boolean ok() {
            panel.copyLogToClipboard();
            return false;
          }

          public boolean apply() {
            panel.recompileLeniently(overwriteMode);
            return false;
          }
        };
        panel.setCompilationResults(results);
        panel.setImporter(bridge);
        // The label reflects the overwrite mode. addNewOnly shows "(New Only)", and every other
        // mode shows "(Overwrite)".
        dialog.setApplyButtonText("Recompile Leniently " +
                                  ((overwriteMode == SmiCompiler.OverwriteMode.addNewOnly) ? "(New Only)" :
                                      "(Overwrite)"));
        dialog.setApplyButtonToolTip("Recompiles all files with errors with lenient error checking");
        dialog.setCancelButtonText("Close");
        dialog.setCancelButtonToolTip("Close the Compiler Log");
        dialog.setOKButtonText("Copy Log to Clipboard");
        dialog.setOKButtonToolTip("Copies the error log as text to the clipboard");
        dialog.setCenterPanel(panel);
        dialog.setPreferredSize(new Dimension(
            config.getInteger("mibexplorer.smi.log.with", 1024),
            config
                .getInteger("mibexplorer.smi.log.height", 768)));
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
        dialog.addWindowListener(new WindowListener() {
          @Override
          public void windowOpened(WindowEvent e) {
          }

          @Override
          public void windowClosing(WindowEvent e) {
          }

          @Override
          public void windowClosed(WindowEvent e) {
            // The bridge is closed only here, after the user closes the log dialog, because the
            // log panel keeps using it to recompile.
            bridge.close();
          }

          @Override
          public void windowIconified(WindowEvent e) {
          }

          @Override
          public void windowDeiconified(WindowEvent e) {
          }

          @Override
          public void windowActivated(WindowEvent e) {
          }

          @Override
          public void windowDeactivated(WindowEvent e) {
          }
        });
        // The dialog is non-modal, so run() returns without waiting for the user.
        SwingUtilities.invokeLater(new ShowDialogLater(dialog));
      }
    }
  }
}
