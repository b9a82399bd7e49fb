package com.taldatec.explorer;
import com.taldatec.common.ExportPanel;
import com.taldatec.common.PreferencesPanel;
import com.taldatec.common.ProgressWatcher;
import com.taldatec.common.StandardDialog;
import com.taldatec.common.TableSorter;
import com.taldatec.common.help.HelpViewer;
import com.taldatec.common.help.HelpViewerFactory;
import com.taldatec.common.setup.JARInstaller;
import com.taldatec.common.table.ExtendedListTable;
import com.taldatec.commons.ui.InstantSearchListener;
import com.taldatec.explorer.cfg.Preferences;
import com.taldatec.explorer.dh.DiffieHelmanKeyExchangePanel;
import com.taldatec.explorer.snapshots.SnapshotCompareWizard;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.event.MIBModuleListener;
import com.taldatec.mib.event.MIBObjectListener;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.smiparser.ModuleInfo;
import com.taldatec.smiparser.SMIParseException;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.GenTargetListener;
import com.taldatec.util.Regex;
import com.taldatec.util.UserConfigFile;
import com.taldatec.util.gui.VerticalFlowLayout;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.data.JCEditableVectorDataSource;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.HeadlessException;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.snmp4j.CommandResponder;
import org.snmp4j.Snmp;

/**
 * The main explorer window. It is registered as its own listener for tree, search, drag and drop,
 * window, target and SNMP command events. The static helpers below take the frame explicitly and
 * work on its fields.
 */
public final
class MIBExplorerFrame
    extends JFrame implements InstantSearchListener,
                                          MIBModuleListener,
                                          MIBObjectListener,
					  GenTargetListener,
                                          JCSelectListener,
                                          ClipboardOwner,
                                          DragGestureListener,
					  DragSourceListener,
                                          DropTargetListener,
                                          ActionListener,
                                          ItemListener,
                                          WindowListener,
                                          ChangeListener,
                                          HyperlinkListener,
                                          TreeSelectionListener,
                                          CommandResponder
{

    JFileChooser fileChooser = new JFileChooser("");

    private JMenuBar menuBar = new JMenuBar();
    private BorderLayout borderLayout = new BorderLayout();
    private DefaultMutableTreeNode rootNode = null;
    private DragSource dragSource = DragSource.getDefaultDragSource();

    UserConfigFile config = new UserConfigFile();
    DefaultRepositoryManager repositoryManager = new DefaultRepositoryManager();
    MIBRepository mibRepository = new MIBRepository(true);
    /**
     * This must stay below mibRepository. Field initializers run in declaration order, so moving
     * it above would hand the renderer a null repository.
     */
    private ExplorerTreeCellRenderer treeCellRenderer = new ExplorerTreeCellRenderer(mibRepository, oidNames);
    private DefaultMutableTreeNode lastMatchNode = null;
    Regex searchRegex = null;

    ExportPanel exportPanel;
    private JMenuItem aboutMenuItem = new JMenuItem();
    private JMenuItem exportMenuItem2 = new JMenuItem();
    private JSplitPane mainSplitPane = new JSplitPane();
    JTree tree = new JTree();
    JTabbedPane tabbedPane = new JTabbedPane();
    JScrollPane detailScrollPane = new JScrollPane();
    JEditorPane detailPane = new JEditorPane("text/html", "");
    MIBSetPanel setPanel;
    BrowsePanel browsePanel;
    Snmp snmp;
    private Preferences preferences;
    TargetConfiguration targetConfiguration;
    GenTarget genTarget;
    private MultiTabbedPanel monitorPanel;
    HelpViewer helpViewer2;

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

    static void createHelpViewer(MIBExplorerFrame frame, String[] pages) {
        // Window position and size come from the config, defaulting to 50,50 and 950x750. A null
        // page list opens "index.htm". An external browser is used only when
        // "help.browser.external" is true.
        frame.helpViewer2 = new HelpViewerFactory().create("MIB Explorer API",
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
        frame.showDescription(frame.detailPane, frame.detailScrollPane, null);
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
            case 2: {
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
            case 1:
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
                frame.chooseRepositoryPath();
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
        if (frame.showPreferencesDialog(true) == 0) {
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
        frame.chooseRepositoryPath();
    }

    static void onPerformMenuAction(MIBExplorerFrame frame, ActionEvent event) {
        frame.performMenuAction();
    }

    static void treeMouseClicked(MIBExplorerFrame frame, MouseEvent event) {
        TreePath pathForLocation = frame.tree.getPathForLocation(event.getX(), event.getY());
        if (pathForLocation != null && event.getClickCount() == 2) {
            frame.openItem((DefaultMutableTreeNode) pathForLocation.getLastPathComponent());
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
        panel.addHierarchyListener(new StatisticsPanelHierarchyListener(frame, panel));
        // Meta+C copies the statistics
        KeyStroke keyStroke = KeyStroke.getKeyStroke(67, 4, false);
        table.registerKeyboardAction(new StatisticsCopyAction(frame, table), "copy", keyStroke, 0);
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
        reformatButton.addActionListener(new ReformatButtonListener(frame, inputArea, resultArea));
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
                frame.updateTargetSelection();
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

}
