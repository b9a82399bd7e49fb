package com.taldatec.explorer;
import com.taldatec.common.ChangeManager;
import com.taldatec.common.ModuleCellDisplayListener;
import com.taldatec.common.SearchPanel;
import com.taldatec.common.SortLabel;
import com.taldatec.common.StatusBar;
import com.taldatec.common.TableSorter;
import com.taldatec.common.lf.LookAndFeelConfigPanel;
import com.taldatec.common.table.ExtendedTable;
import com.taldatec.commons.log.LogAppender;
import com.taldatec.commons.log.LogPanel;
import com.taldatec.commons.log.LogPreferencesPanel;
import com.taldatec.commons.ui.InstantSearchListener;
import com.taldatec.commons.ui.JCTablePopupFindAction;
import com.taldatec.commons.ui.PopupFindAction;
import com.taldatec.commons.ui.PopupSearchKeyListener;
import com.taldatec.explorer.ber.BERLogPanel;
import com.taldatec.explorer.cfg.MIBExplorerConfig;
import com.taldatec.explorer.cfg.Preferences;
import com.taldatec.explorer.cfg.SNMPv3Settings;
import com.taldatec.explorer.cfg.ViewSettings;
import com.taldatec.explorer.topology.TopologyPanel;
import com.taldatec.explorer.traps.TrapProxy;
import com.taldatec.explorer.traps.TrapReceiverDialog;
import com.taldatec.explorer.traps.TrapTabbedPanel;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.event.MIBModuleListener;
import com.taldatec.mib.event.MIBObjectListener;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.GenTargetListener;
import com.taldatec.util.UserConfigFile;
import com.taldatec.util.license.LicenseDialog;
import com.taldatec.util.license.Validate;
import com.klg.jclass.table.JCCellPosition;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.TablePopupMenu;
import com.klg.jclass.table.data.JCVectorDataSource;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import org.snmp4j.CommandResponder;
import org.snmp4j.SNMP4JSettings;
import org.snmp4j.Snmp;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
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

public final class MIBExplorerFrame
    extends JFrame implements InstantSearchListener,
    MIBModuleListener, MIBObjectListener,
    GenTargetListener, JCSelectListener, ClipboardOwner,
    DragGestureListener, DragSourceListener, DropTargetListener,
    ActionListener, ItemListener, WindowListener,
    ChangeListener, HyperlinkListener, TreeSelectionListener,
    CommandResponder {

  JFileChooser fileChooser = new JFileChooser("");
  private JPanel contentPanel;
  private JMenuBar menuBar = new JMenuBar();
  private JMenuItem aboutItem = new JMenuItem();
  private JToolBar mainToolBar = new JToolBar();

  private DefaultTreeModel treeModel = null;
  private DragSource dragSource = DragSource.getDefaultDragSource();


  UserConfigFile config = new UserConfigFile();
  DefaultRepositoryManager repositoryManager =
      new DefaultRepositoryManager();
  MIBRepository mibRepository = new MIBRepository(true);

  private Clipboard clipboard = getToolkit().getSystemClipboard();
  public static Image explorerIcon;
  private JMenuItem exportMenuItem2 = new JMenuItem();
  private JSplitPane mainSplitPane = new JSplitPane();
  JTree tree = new JTree();
  JTabbedPane tabbedPane = new JTabbedPane();
  private LogPanel logPanel;
  LogAdapter logger = LogFactory.getLogger("Explorer");
  private byte licenseType = 16;
  private JMenuItem openMenuItem = new JMenuItem();
  private JMenuItem closeMenuItem = new JMenuItem();
  private JButton openButton = new JButton();
  private JButton closeButton = new JButton();
  private JButton compileButton = new JButton();
  private JButton saveButton = new JButton();
  private JButton undoButton = new JButton();
  private JButton redoButton = new JButton();
  private JButton searchButton = new JButton();
  private JButton stopButton = new JButton();
  private JMenu fileMenu = new JMenu();
  private JMenu editMenu = new JMenu();
  private JMenu viewMenu = new JMenu();
  private JMenuItem copyMenuItem = new JMenuItem();
  private JMenuItem pasteMenuItem = new JMenuItem();
  private JMenuItem deleteMenuItem2 = new JMenuItem();
  private JMenuItem renameMenuItem = new JMenuItem();
  private JMenuItem exportMenuItem = new JMenuItem();
  private JMenuItem importMenuItem = new JMenuItem();
  private JMenuItem printMenuItem = new JMenuItem();
  private JMenuItem exitMenuItem = new JMenuItem();
  private JSplitPane treeSplitPane = new JSplitPane();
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
  MIBSetPanel setPanel;
  private boolean proEdition;

  private static final String[] applicationTags;

  private JCVectorDataSource dataSource;
  private TableSorter tableSorter;
  BrowsePanel browsePanel;
  Snmp snmp;
  private TrapProxy trapProxy;
  private TrapTabbedPanel trapTabbedPanel;
  private TrapReceiverDialog trapReceiverDialog;
  private Preferences preferences;
  TargetConfiguration targetConfiguration;
  GenTarget genTarget;
  private JMenuItem connectMenuItem = new JMenuItem();
  private JMenuItem disconnectMenuItem = new JMenuItem();
  private JMenuItem addTargetMenuItem = new JMenuItem();
  private JMenuItem removeTargetMenuItem = new JMenuItem();
  private JMenuItem editTargetMenuItem = new JMenuItem();
  private JMenuItem duplicateMenuItem = new JMenuItem();
  private JMenuItem cutMenuItem = new JMenuItem();
  private JMenuItem clearMenuItem = new JMenuItem();
  private JMenuItem graphMenuItem = new JMenuItem();
  private JMenuItem filterMenuItem = new JMenuItem();
  private JMenu targetMenu = new JMenu();
  private JComboBox targetComboBox = new JComboBox();
  private JLabel statusLabel = new JLabel();
  private JButton statisticsButton = new JButton("Statistics");
  private JMenuItem copyMenuItem2 = new JMenuItem();
  private JMenuItem findNextMenuItem = new JMenuItem();
  private JToolBar auxToolBar = new JToolBar();
  private JMenuItem selectAllMenuItem = new JMenuItem();
  private JMenuItem preferencesMenuItem = new JMenuItem();
  private JMenuItem reloadMenuItem = new JMenuItem();
  private JMenuItem fontMenuItem = new JMenuItem();
  private JMenuItem colorMenuItem = new JMenuItem();
  private MultiTabbedPanel mainTabs;

  private MultiTabbedPanel monitorPanel;
  private MultiTabbedPanel scriptsTab;
  private BERLogPanel berLogPanel;
  private JPanel centerPanel;
  private JPanel auxPanel;
  private JButton clearLogButton = new JButton();
  private JMenu logMenu = new JMenu();
  private JMenuItem clearLogMenuItem = new JMenuItem();
  private JMenuItem saveLogMenuItem = new JMenuItem();
  JCheckBoxMenuItem bookmarkMenuItem2 = new JCheckBoxMenuItem();
  private JMenu bookmarkMenu = new JMenu();
  private JCheckBoxMenuItem bookmarkCheckItem = new JCheckBoxMenuItem();
  private JMenuItem findMenuItem = new JMenuItem();
  private JMenuItem helpMenuItem = new JMenuItem();
  private JMenuItem aboutMenuItem2 = new JMenuItem();
  private JButton helpButton = new JButton();
  private JMenuItem checkUpdateItem = new JMenuItem();
  private JMenuItem documentationMenuItem = new JMenuItem();
  private JMenu helpMenu = new JMenu();
  private JMenuItem discoverMenuItem = new JMenuItem();
  private JMenuItem editTargetMenuItem2 = new JMenuItem();
  private JMenuItem walkMenuItem = new JMenuItem();
  private JMenuItem getMenuItem = new JMenuItem();
  private JMenuItem getNextMenuItem = new JMenuItem();
  private JMenuItem setMenuItem = new JMenuItem();
  private JMenuItem tableViewMenuItem = new JMenuItem();
  RequestObserverPanel requestObserverPanel;
  private JMenu debugMenu = new JMenu();
  private JMenuItem threadDumpMenuItem = new JMenuItem();
  private JMenuItem descriptionMenuItem = new JMenuItem();
  private JMenuItem memoryMenuItem = new JMenuItem();
  private JMenuItem gcMenuItem = new JMenuItem();
  private JMenuItem hideMenuItem = new JMenuItem();
  private JMenuItem showMenuItem = new JMenuItem();
  private JMenuItem exportTrapsMenuItem = new JMenuItem();
  private LogPreferencesPanel logPreferencesPanel;
  private byte defaultFlag = 49;
  private SearchPanel searchPanel = null;
  private BorderLayout borderLayout2 = new BorderLayout();
  private JMenuItem expandAllMenuItem = new JMenuItem();

  private JMenuItem expandMenuItem = new JMenuItem();
  private JMenuItem collapseMenuItem = new JMenuItem();
  private JMenuItem copyOidMenuItem = new JMenuItem();

  private Vector columnVector = new Vector();
  private int columnIndex = -1;
  private boolean busy = false;
  private JButton backButton = new JButton();
  private JButton forwardButton = new JButton();
  private JMenuItem backMenuItem = new JMenuItem();
  private JMenuItem forwardMenuItem = new JMenuItem();
  private JButton homeButton = new JButton();
  private JMenu navigateMenu = new JMenu();
  private Vector[] dataVectors;
  private JMenuItem listViewMenuItem = new JMenuItem();
  private JMenuItem gridViewMenuItem = new JMenuItem();
  private JMenuItem treeViewMenuItem = new JMenuItem();
  private JMenuItem bookmarkMenuItem = new JMenuItem();
  private JMenuItem addBookmarkMenuItem = new JMenuItem();
  private JMenuItem removeBookmarkMenuItem = new JMenuItem();
  private JMenu experimentalMenu = new JMenu();
  private JMenuItem experimentalOptionMenuItem = new JMenuItem();
  private JMenuItem resetMenuItem = new JMenuItem();
  private JMenuItem debugLevelItem = new JMenuItem();
  private JMenuItem aboutJavaMenuItem = new JMenuItem();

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
    ExplorerMessageDispatcher mD = new ExplorerMessageDispatcher(this.berLogPanel);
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

    snmp = new Snmp(mD);
    mD.addMessageProcessingModel(new MPv1());
    mD.addMessageProcessingModel(new MPv2c());
    // MPv3 gets the same configured engine ID that USM and TSM receive below, so all three agree
    // on the local engine.
    mD.addMessageProcessingModel(
        new MPv3(SNMPv3Settings.getEngineID(config).getValue()));

    requestObserverPanel = new RequestObserverPanel(snmp, true);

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
    final Thread loadThread = new Thread(new Runnable() {

      public void run() {
        refreshMIBModuleTable();
      }
    });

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
        checkDebugMode(config);
        selectStartComponent();
        loadThread.start();
        checkThread.start();
      }
    });
  }

}
