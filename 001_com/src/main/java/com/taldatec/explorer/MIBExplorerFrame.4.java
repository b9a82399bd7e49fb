package com.taldatec.explorer;

import com.taldatec.common.AliasMIBObjectsPanel;
import com.taldatec.common.StandardDialog;
import com.taldatec.common.images.ToolBarUtils;
import com.taldatec.common.setup.JARInstaller;
import com.taldatec.common.tree.TreeUtils;
import com.taldatec.commons.mib.editor.SmiEditorDialog;
import com.taldatec.commons.ui.InstantSearchListener;
import com.taldatec.commons.ui.InstantSearchPanel;
import com.taldatec.commons.ui.JTextComponentFindAction;
import com.taldatec.commons.ui.PopupFindAction;
import com.taldatec.commons.ui.PopupSearchKeyListener;
import com.taldatec.mib.MIBImport;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.event.MIBModuleListener;
import com.taldatec.mib.event.MIBObjectListener;
import com.taldatec.snmp.GenTargetListener;
import com.taldatec.util.Regex;
import com.klg.jclass.table.JCCellPosition;
import com.klg.jclass.table.JCSelectListener;
import com.talvador.smi.SmiCompiler;
import com.talvador.smibridge.SmiManagerBridge;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.snmp4j.CommandResponder;

/**
 * This is the main MIB Explorer window. The frame itself is the listener for several components,
 * including the tabbed pane's changes, the target combo box's items, the detail pane's hyperlinks
 * and instant search input.
 */
public final class MIBExplorerFrame 
            extends JFrame
            implements InstantSearchListener, 
                       MIBModuleListener,
                       MIBObjectListener,
		       GenTargetListener,
                       JCSelectListener,
		       ClipboardOwner,
		       DragGestureListener, DragSourceListener,
		       DropTargetListener,
                       ActionListener, ItemListener, WindowListener, ChangeListener, 
					HyperlinkListener, TreeSelectionListener,
        CommandResponder	
{
    JFileChooser fileChooser = new JFileChooser("");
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
    private InstantSearchPanel instantSearchPanel = new InstantSearchPanel(this, 10);
    private JButton  actionButton = new JButton();
    private ImageIcon openIcon;
    private ImageIcon exportIcon;
    private ImageIcon closedIcon;
    private ImageIcon hiddenIcon;
    private ImageIcon backIcon;
    private ImageIcon findAgainIcon;
    private ImageIcon editIcon;
    private ImageIcon closeIcon;
    private ImageIcon addIcon;
    private ImageIcon deleteIcon;
    private ImageIcon snapshotsIcon;

    // get a static copy of the icon
    public static ImageIcon imageOpen16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/Open16.gif"));
    /**
     * These static icons load when the class is first initialized, through the context class
     * loader. getResource returns null for a missing resource, and new ImageIcon with a null URL
     * throws, so every listed path must be on the classpath or the class fails to initialize.
     */
    public static ImageIcon imageSaveAs16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/SaveAs16.gif"));
    public static ImageIcon imageNew16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/New16.gif"));
    public static ImageIcon imageImport16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/Import16.gif"));
    public static ImageIcon imageExport16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/Export16.gif"));
    public static ImageIcon imageContextualHelp16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/ContextualHelp16.gif"));
    public static ImageIcon imagePreferences16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/Preferences16.gif"));
    public static ImageIcon imageProperties16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/Properties16.gif"));
    /**
     * imageFind16, imageFindAgain16 and imageGrid16 have no initializer here. Unless they are
     * assigned before initUI runs, the Find, Find Again and Grid items get a null icon and show
     * none.
     */
    public static ImageIcon imageFind16;
    public static ImageIcon imageFindAgain16;
    public static ImageIcon imageEdit16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/Edit16.gif"));
    public static ImageIcon imageAdd16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/Add16.gif"));
    public static ImageIcon imageInfo16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/Information16.gif"));
    public static ImageIcon imageHelp16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/Help16.gif"));
    public static ImageIcon imageDelete16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/Delete16.gif"));
    public static ImageIcon image16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("com/taldatec/common/images/icon16.gif"));
    public static ImageIcon imageTable16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("com/taldatec/common/table/Table16.gif"));
    public static ImageIcon imageGrid16;
    public static ImageIcon imageCopy16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/Copy16.gif"));
    public static ImageIcon imageAbout16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/About16.gif"));
    public static ImageIcon imageUp16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/navigation/Up16.gif"));
    public static ImageIcon imageDown16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/navigation/Down16.gif"));
    public static ImageIcon imageBookmarks16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/Bookmarks16.gif"));
    public static ImageIcon imageBrowse16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/development/WebComponent16.gif"));
    /**
     * This copies the imageBack16 reference once, during class initialization. A later
     * reassignment of imageBack16 does not change imageBack24, which backButton uses.
     */
    public static ImageIcon imageBack24 = MIBExplorerFrame.imageBack16;

    /**
     * searchRegex stays null until a search sets it.
     */
    Regex searchRegex = null;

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
        // Several icon fields do not hold the image their names suggest: closedIcon is Import16,
        // hiddenIcon is Preferences16, backIcon is Find16, closeIcon is Refresh16. The button
        // wiring further down depends on the image each one actually holds.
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
        closedIcon = new ImageIcon(imageURL);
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
        hiddenIcon =
                new ImageIcon(imageURL);
        imageURL =
                Thread.currentThread().getContextClassLoader().getResource(
                        "toolbarButtonGraphics/general/New16.gif");
        ImageIcon printIcon =
                new ImageIcon(imageURL);
        imageURL =
                Thread.currentThread().getContextClassLoader().getResource(
                        "toolbarButtonGraphics/general/Find16.gif");
        backIcon =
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
        closeIcon =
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
        fileMenu2.setMnemonic('F');
        fileMenu2.setText("File");
        editMenuItem.setMnemonic('x');
        editMenuItem.setIcon(image16);
        editMenuItem.setText("Exit");
        editMenuItem.addActionListener(new ActionListener() {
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

        helpMenu2.setMnemonic('H');
        helpMenu2.setText("Help");
        aboutItem.setIcon(imageAbout16);
        aboutItem.setMnemonic('A');
        aboutItem.setText("About");
        aboutItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                helpAbout_actionPerformed(ae);
            }
        });
        aboutMenuItem.setIcon(imageHome16);
        aboutMenuItem.setMnemonic('M');
        aboutMenuItem.setText("Master Password...");
        aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                aboutMenuItem_actionPerformed(e);
            }
        });
        deleteMenuItem.setIcon(imageHome16);
        deleteMenuItem.setMnemonic('R');
        deleteMenuItem.setText("Set Repository...");
        // Several accelerators share a letter and differ only by modifier: Ctrl+O/Alt+O,
        // Ctrl+S/Alt+S, Ctrl+C/Alt+C and Ctrl+N/Alt+N. Changing a modifier here can collide with
        // another item.
        deleteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,
                InputEvent.CTRL_DOWN_MASK, false));
        deleteMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteMenuItem_actionPerformed(e);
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
                compileMenuItem_actionPerformed(e);
            }
        });
        exportMenuItem2.setIcon(imageOpen16);
        exportMenuItem2.setToolTipText("Open MIB(s) from MIB Repository");
        exportMenuItem2.setMnemonic('O');
        exportMenuItem2.setText("Open/Close MIB...");
        exportMenuItem2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
                InputEvent.CTRL_DOWN_MASK));
        exportMenuItem2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showModulesDialog();
            }
        });
        tree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(final MouseEvent e) {
                tree_mouseClicked(e);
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
                        // setSelected fires the item listener on bookmarkMenuItem2 only when the
                        // state actually changes. Since the new state mirrors the bookmarks map,
                        // that listener just re-puts or removes the same OID key.
                        bookmarkMenuItem2.setSelected((bookmarks.get(obj.getOid()) != null));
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
        importButton.setIcon(closedIcon);
        importButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                toolLoad_actionPerformed(e);
            }
        });
        importButton.setToolTipText("Import and Load a MIB Module from SMI Text File");
        preferencesButton.setIcon(hiddenIcon);
        preferencesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editPreferences_actionPerformed(e);
            }
        });
        preferencesButton.setToolTipText("Edit Preferences");
        findButton.setIcon(backIcon);
        findButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                searchNode_actionPerformed(e);
            }
        });
        findButton.setToolTipText("Find MIB Object");

        findNextButton.setIcon(findAgainIcon);
        findNextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                findNextButton_actionPerformed(e);
            }
        });
        findNextButton.setToolTipText("Find Next MIB Object");

        actionButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                showModulesDialog();
            }

        });
        fileMenu.setMnemonic('E');
        fileMenu.setText("Edit");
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
        deleteMenuItem2.setIcon(imageProperties16);
        deleteMenuItem2.setMnemonic('A');
        deleteMenuItem2.setText("Targets...");
        deleteMenuItem2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                configureTargets();
            }
        });
        searchMenuItem.setIcon(imageFind16);
        searchMenuItem.setMnemonic('F');
        searchMenuItem.setText("Find...");
        // The literal 2 is the value of InputEvent.CTRL_MASK, so this binds Ctrl+F like the other
        // Ctrl accelerators.
        searchMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F,
                                      2));
        searchMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openSearchDialog();
            }
        });
        exportMenuItem.setIcon(imageFindAgain16);
        exportMenuItem.setToolTipText("Find Next MIB Object");
        exportMenuItem.setMnemonic('A');
        exportMenuItem.setText("Find Again");
        exportMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
        exportMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                findNext(e);
            }
        });

        refreshButton.setIcon(closeIcon);
        refreshButton.setToolTipText("Refresh MIB Tree");
        refreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refresh();
            }
        });
        importMenuItem.setText("Refresh");
        importMenuItem.addActionListener(new ActionListener() {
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
                loadMIBs2();
            }
        });
        compileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadMIBs2();
            }
        });

        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteMIBs();
            }
        });
        connectMenuItem.setIcon(imageEdit16);
        connectMenuItem.setMnemonic('S');
        connectMenuItem.setToolTipText("Set or Create an Instance");
        connectMenuItem.setText("Set...");
        connectMenuItem.addActionListener(new ActionListener() {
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
        editTargetMenuItem.setIcon(imageTable16);
        editTargetMenuItem.setMnemonic('M');
        editTargetMenuItem.setToolTipText("Show Table View for Multiple Targets");
        editTargetMenuItem.setText("Table(*)...");
        editTargetMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showTableViewForTargets();
            }
        });
        duplicateMenuItem.setIcon(imageGrid16);
        duplicateMenuItem.setMnemonic('G');
        duplicateMenuItem.setToolTipText("Show Grid View");
        duplicateMenuItem.setText("Grid...");
        duplicateMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showGridTableView();
            }
        });
        cutMenuItem.setIcon(imagePlay16);
        cutMenuItem.setMnemonic('G');
        cutMenuItem.setToolTipText("Display Instances for this Subtree");
        cutMenuItem.setText("Get");
        cutMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                expandSelectedNode();
            }
        });
        clearMenuItem.setIcon(imageBrowse16);
        clearMenuItem.setMnemonic('B');
        clearMenuItem.setToolTipText("Browse Instances for This Subtree");
        clearMenuItem.setText("Browse...");
        clearMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browseSelectedSubtree();
            }
        });
        graphMenuItem.setIcon(imageWalk16);
        graphMenuItem.setMnemonic('B');
        graphMenuItem.setToolTipText("Walk agent MIB starting from this node");
        graphMenuItem.setText("Walk...");
        graphMenuItem.addActionListener(new ActionListener() {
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
                targetButtonPressed();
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
        copyMenuItem2.setIcon(imageInfo16);
        copyMenuItem2.setMnemonic('N');
        copyMenuItem2.setText("Node Info...");
        copyMenuItem2.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                showInfoDialog();
            }
        });
        findNextMenuItem.setText("Duplicate OIDs...");
        findNextMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                StandardDialog dialog = new StandardDialog(MIBExplorerFrame.this,
                        "Duplicate OIDs", true, false);
                dialog.setCenterPanel(new AliasMIBObjectsPanel(mibRepository));
                dialog.setLocationRelativeTo(MIBExplorerFrame.this);
                dialog.setVisible(true);
            }
        });

        copyMenuItem.setText("Reformat VB...");
        copyMenuItem.setMnemonic('R');
        copyMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                formatVB(e);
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
        exitMenuItem.setIcon(image16);
        exitMenuItem.setToolTipText("Create or Modify USM Users");
        exitMenuItem.setMnemonic('M');
        exitMenuItem.setText("Create/Modify USM User...");
        exitMenuItem.addActionListener(new ActionListener() {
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
        fontMenuItem.setToolTipText("Diffie Hellman Key Change");
        fontMenuItem.setMnemonic('D');
        fontMenuItem.setText("DH Key Change...");
        fontMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dhKeyChange_actionPerformed(e);
            }
        });
        colorMenuItem.setToolTipText("Diffie Hellman Key Kick Start (deploys keys to agent)");
        colorMenuItem.setMnemonic('S');
        colorMenuItem.setText("DH Kick Start...");
        colorMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dhKickStart_actionPerformed(e);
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

        logMenu.setIcon(imageBookmarks16);
        logMenu.setMnemonic('M');
        logMenu.setText("Bookmarks");
        clearLogMenuItem.setMnemonic('P');
        clearLogMenuItem.setText("Previous");
        clearLogMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showSelectedObject();
            }
        });
        nextBookmarkMenuItem.setMnemonic('N');
        nextBookmarkMenuItem.setText("Next");
        nextBookmarkMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectSuccessorAtContext();
            }
        });
        bookmarkMenuItem2.setText("Toggle");
        bookmarkMenuItem2.setMnemonic('T');
        bookmarkMenuItem2.addItemListener(new ItemListener() {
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
        findMenuItem.setIcon(imageUp16);
        findMenuItem.setText("Previous");
        findMenuItem.setMnemonic(KeyEvent.VK_P);
        findMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
                InputEvent.CTRL_DOWN_MASK));
        findMenuItem.addActionListener( new ActionListener() {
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
        aboutMenuItem2.setIcon(imageBookmarks16);
        aboutMenuItem2.setText("Edit...");
        aboutMenuItem2.addActionListener(new ActionListener() {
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
        checkUpdateItem.setIcon(imageBrowse16);
        checkUpdateItem.setToolTipText("Browse this Subtree in the \"Browse\" Tab");
        checkUpdateItem.setMnemonic('B');
        checkUpdateItem.setText("Browse");
        checkUpdateItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B,
                InputEvent.CTRL_DOWN_MASK, false));
        checkUpdateItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browseSelectedMIBObject();
            }
        });
        filterMenuItem.setIcon(imageWalk16);
        filterMenuItem.setToolTipText("Walk from this node in the \"Browse\" Tab");
        filterMenuItem.setMnemonic('B');
        filterMenuItem.setText("Browse");
        filterMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,
                InputEvent.CTRL_DOWN_MASK, false));
        filterMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                reBrowseSelectedNode();
            }
        });
        documentationMenuItem.setIcon(imageDelete16);
        documentationMenuItem.setToolTipText("Delete a MIB (incl. Dependencies) from the MIB Repository");
        documentationMenuItem.setText("Delete MIB...");
        documentationMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteMIBs();
            }
        });
        helpMenu.setMnemonic('M');
        helpMenu.setText("MIB Sets");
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
        editTargetMenuItem2.setIcon(image16);
        editTargetMenuItem2.setToolTipText("Loads the MIB Set Previously Associated With This Target");
        editTargetMenuItem2.setMnemonic('L');
        editTargetMenuItem2.setText("Load MIB Set for Target");
        editTargetMenuItem2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,
                KeyEvent.ALT_MASK, false));
        editTargetMenuItem2.addActionListener(new ActionListener() {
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
        disconnectMenuItem.setIcon(imageCopy16);
        disconnectMenuItem.setMnemonic('C');
        disconnectMenuItem.setText("Copy OID");
        disconnectMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                copyOID();
            }
        });
        addTargetMenuItem.setIcon(imageCopy16);
        addTargetMenuItem.setMnemonic('C');
        addTargetMenuItem.setText("Copy Name");
        addTargetMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                copyObjectName();
            }
        });
        debugMenu.setIcon(image16);
        debugMenu.setMnemonic('U');
        debugMenu.setText("Subtree");
        clearSubtreeMenuItem.setToolTipText("Remove All Instances in this Subtree from View");
        clearSubtreeMenuItem.setMnemonic('C');
        clearSubtreeMenuItem.setText("Clear");
        clearSubtreeMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jMenuItemClear_actionPerformed(e);
            }
        });
        descriptionMenuItem.setToolTipText("Dump sub-tree into a text file");
        descriptionMenuItem.setMnemonic('D');
        descriptionMenuItem.setText("Dump...");
        descriptionMenuItem.addActionListener(new java.awt.event.ActionListener() {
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
        gcMenuItem.setMnemonic('O');
        gcMenuItem.setText("Collapse All");
        gcMenuItem.addActionListener(new ActionListener() {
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
        apiDocsMenuItem.setEnabled(true);
        apiDocsMenuItem.setToolTipText("Scripting API Documentation");
        apiDocsMenuItem.setText("API Docs");
        apiDocsMenuItem.setIcon(imageContextualHelp16);
        apiDocsMenuItem.setMnemonic('T');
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
        expandMenuItem.setMnemonic('T');
        expandMenuItem.setIcon(imageTable16);
        expandMenuItem.setText("Table...");
        expandMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T,
                ActionEvent.CTRL_MASK, false));
        expandMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tableView_actionPerformed(e);
            }
        });
        collapseMenuItem.setIcon(imageTable16);
        collapseMenuItem.setText("Table(*)...");
        collapseMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2,
                ActionEvent.CTRL_MASK, false));
        collapseMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                multiTableView_actionPerformed(e);
            }
        });
        copyOidMenuItem.setIcon(imagePlay16);
        copyOidMenuItem.setMnemonic('G');
        copyOidMenuItem.setText("Get");
        copyOidMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G,
                ActionEvent.CTRL_MASK, false));
        copyOidMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getInstances_actionPerformed(e);
            }
        });
        backButton.setToolTipText("Go Back to Last Visited Node");
        backButton.setIcon(imageBack24);
        backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                back_actionPerformed(e);
            }
        });
        forwardButton.setIcon(imageForward24);
        forwardButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                forward_actionPerformed(e);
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
        gridViewMenuItem.setMnemonic('M');
        gridViewMenuItem.setIcon(imageEdit16);
        gridViewMenuItem.setText("Edit MIB File...");
        gridViewMenuItem.addActionListener(new java.awt.event.ActionListener() {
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
			Runnable gui = new Runnable() {
				public void run() {
					dialog.setVisible(true);
				}
			};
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
        bookmarkMenuItem.setMnemonic('S');
        bookmarkMenuItem.setText("Search MIB Repository...");
        bookmarkMenuItem.addActionListener(new java.awt.event.ActionListener() {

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
                Runnable rfc2smi = new Runnable() {
                    public void run() {
                        extractSMIFromRFC(input, output);
                    }
                };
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
                 gridView_actionPerformed(evt);
            }
        });
        experimentalMenu.setMnemonic('S');
        experimentalMenu.setIcon(snapshotsIcon);
        experimentalMenu.setText("Snapshots...");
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
        debugLevelItem.setMnemonic('O');
        debugLevelItem.setText("Open...");
        debugLevelItem.setIcon(imageOpen16);
        debugLevelItem.addActionListener(new java.awt.event.ActionListener() {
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

        popupMenu.add(clearMenuItem);
        popupMenu.add(graphMenuItem);
        popupMenu.addSeparator();
        popupMenu.add(cutMenuItem);
        popupMenu.add(tableMenuItem);
        // Multi-target table and grid items are added to the popup only when the grid view is
        // available. The same check gates the matching Edit menu items below.
        if (isGridViewAvailable()) {
            popupMenu.add(editTargetMenuItem);
            popupMenu.add(duplicateMenuItem);
        }
        popupMenu.add(connectMenuItem);
        popupMenu.addSeparator();
        treeSplitPane.setOneTouchExpandable(true);
        popupMenu.add(debugMenu);
        popupMenu.addSeparator();
        popupMenu.add(disconnectMenuItem);
        popupMenu.add(addTargetMenuItem);
        popupMenu.add(copyMenuItem2);
        popupMenu.add(logMenu);
        actionButton.setIcon(openIcon);
        actionButton.setToolTipText("Open or Close MIB module(s)");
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
        mainToolBar.add(actionButton);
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
		fileMenu2.add(installItem);
		fileMenu2.addSeparator();
        }
        fileMenu2.add(deleteMenuItem);
        fileMenu2.add(compileMIBsMenuItem);
        fileMenu2.add(compileNewMIBsMenuItem);
        fileMenu2.add(documentationMenuItem);
        fileMenu2.addSeparator();
        fileMenu2.add(exportMenuItem2);
        fileMenu2.addSeparator();
        fileMenu2.add(compileMenuItem);
        fileMenu2.add(exportMIBsMenuItem);
        fileMenu2.add(gridViewMenuItem);
        fileMenu2.addSeparator();
        fileMenu2.add(exportBrowsedMenuItem);
        fileMenu2.addSeparator();
        if (isGridViewAvailable()) {
            fileMenu2.add(experimentalMenu);
            fileMenu2.addSeparator();
        }
        fileMenu2.add(editMenuItem);
        helpMenu2.add(contentsMenuItem);
        helpMenu2.add(apiDocsMenuItem);
        helpMenu2.addSeparator();
        helpMenu2.add(exportTrapsMenuItem);
        helpMenu2.addSeparator();
        helpMenu2.add(licenseMenuItem);
        helpMenu2.add(closeMenuItem);
        helpMenu2.addSeparator();
        helpMenu2.add(aboutItem);
        menuBar.add(fileMenu2);
        menuBar.add(fileMenu);
        menuBar.add(keyChangeMenu);
        menuBar.add(bookmarksMenu);
        menuBar.add(helpMenu);
        if (isGridViewAvailable()) {
            menuBar.add(toolsMenu);
        }
        menuBar.add(windowsMenu);
        menuBar.add(helpMenu2);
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
        if (scriptsPanel != null) {
            tabbedPane.addTab("Scripts", scriptsPanel);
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
            keyChangeMenu.add(fontMenuItem);
            keyChangeMenu.addSeparator();
            keyChangeMenu.add(colorMenuItem);
            keyChangeMenu.addSeparator();
            keyChangeMenu.add(multiTargetMenu);
            multiTargetMenu.add(exitMenuItem);
        }
        fileMenu.add(checkUpdateItem);
        fileMenu.add(filterMenuItem);
        fileMenu.add(copyOidMenuItem);
        fileMenu.add(setInstanceMenuItem);
        fileMenu.add(expandMenuItem);
        if (isGridViewAvailable()) {
            fileMenu.add(collapseMenuItem);
            fileMenu.add(gridMenuItem);
        }
        fileMenu.addSeparator();
        fileMenu.add(editCopyOidMenuItem);
        fileMenu.addSeparator();
        fileMenu.add(searchMenuItem);
        fileMenu.add(exportMenuItem);
        fileMenu.addSeparator();
        fileMenu.add(backMenuItem);
        fileMenu.add(forwardMenuItem);
        fileMenu.addSeparator();
        fileMenu.add(aboutMenuItem);
        fileMenu.add(deleteMenuItem2);
        fileMenu.add(preferencesMenuItem);
        toolsMenu.add(copyMenuItem);
        toolsMenu.add(findNextMenuItem);
        toolsMenu.add(bookmarkMenuItem);
        toolsMenu.add(extractSmiMenuItem);
        logMenu.add(bookmarkMenuItem2);
        logMenu.add(clearLogMenuItem);
        logMenu.add(nextBookmarkMenuItem);
        bookmarksMenu.add(aboutMenuItem2);
        bookmarksMenu.addSeparator();
        bookmarksMenu.add(bookmarkCheckItem);
        bookmarksMenu.addSeparator();
        bookmarksMenu.add(findMenuItem);
        bookmarksMenu.add(nextItem);
        helpMenu.add(newMIBSetMenuItem);
        helpMenu.add(openMIBSetMenuItem);
        helpMenu.add(saveMIBSetMenuItem);
        helpMenu.addSeparator();
        helpMenu.add(discoverMenuItem);
        helpMenu.add(editTargetMenuItem2);
        debugMenu.add(clearSubtreeMenuItem);
        debugMenu.add(expandAllMenuItem);
        debugMenu.add(gcMenuItem);
        debugMenu.addSeparator();
        debugMenu.add(hideAbsentMenuItem);
        debugMenu.addSeparator();
        debugMenu.add(descriptionMenuItem);
        // Back and Forward are fully set up at this point, so their initial enabled state can be
        // computed.
        updateNavigationButtons();
        windowsMenu.add(allWindowsMenuItem);
        experimentalMenu.add(saveTreeSnapshotMenuItem);
        experimentalMenu.add(saveBrowseSnapshotMenuItem);
        experimentalMenu.add(debugLevelItem);
        experimentalMenu.add(compareSnapshotsMenuItem);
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
}
