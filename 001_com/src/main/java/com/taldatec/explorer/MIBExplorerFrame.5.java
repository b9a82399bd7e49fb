package com.taldatec.explorer;

import com.taldatec.common.ExportPanel;
import com.taldatec.common.StandardDialog;
import com.taldatec.common.help.HelpViewer;
import com.taldatec.common.table.ExtendedTable;
import com.taldatec.commons.mib.editor.SmiEditorPanel;
import com.taldatec.commons.ui.InstantSearchListener;
import com.taldatec.commons.ui.InstantSearchPanel;
import com.taldatec.explorer.cfg.MIBExplorerConfig;
import com.taldatec.explorer.cfg.TrapReceiverSettings;
import com.taldatec.explorer.editors.BookmarkEditor;
import com.taldatec.explorer.traps.TrapReceiverDialog;
import com.taldatec.explorer.traps.TrapTabbedPanel;
import com.taldatec.explorer.usm.UsmKeyChangeDialog;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.event.MIBModuleEvent;
import com.taldatec.mib.event.MIBModuleListener;
import com.taldatec.mib.event.MIBObjectListener;
import com.taldatec.smiparser.SMI;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.GenTargetListener;
import com.taldatec.util.Regex;
import com.taldatec.util.UserConfigFile;
import com.taldatec.util.gui.ShowHtmlDialog;
import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.JCSelectListener;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.snmp4j.CommandResponder;
import org.snmp4j.Snmp;

/**
 * The main application window displaying the MIB tree, node details and
 * all configuration dialogs.
 */
public final class MIBExplorerFrame
        extends JFrame
        implements InstantSearchListener, MIBModuleListener,
        MIBObjectListener, GenTargetListener, JCSelectListener, ClipboardOwner, DragGestureListener,
        DragSourceListener, DropTargetListener, ActionListener, ItemListener, WindowListener,
        ChangeListener, HyperlinkListener, TreeSelectionListener, CommandResponder {

    /**
     * The file chooser.
     */
    JFileChooser fileChooser = new JFileChooser("");
    /**
     * The content panel.
     */
    private JPanel contentPanel;
    /**
     * The menu bar.
     */
    private JMenuBar menuBar = new JMenuBar();
    /**
     * The tool bar.
     */
    private JToolBar secondaryToolBar = new JToolBar();
    /**
     * The instant search panel.
     */
    private InstantSearchPanel instantSearchPanel = new InstantSearchPanel(this, 10);
    /**
     * Icon returned by getIcon for leaf nodes.
     */
    private ImageIcon closedIcon;
    private DefaultMutableTreeNode rootNode = null;
    private DefaultMutableTreeNode lastNode = null;
    /**
     * Pop-up menu for the tree.
     */
    JPopupMenu popupMenu = new JPopupMenu();
    /**
     * The currently selected tree path.
     */
    TreePath selectedPath = null;
    /**
     * The user settings.
     */
    UserConfigFile config = new UserConfigFile();
    /**
     * The MIB database.
     */
    MIBRepository mibRepository = new MIBRepository(true);
    /**
     * All bookmarks.
     */
    TreeMap<ObjectID, String> bookmarks = new TreeMap<>();
    /**
     * The clipboard.
     */
    private Clipboard clipboard = getToolkit().getSystemClipboard();
    /**
     * The last selected tree node.
     */
    private DefaultMutableTreeNode lastMatchNode = null;
    /**
     * The search regular expression.
     */
    Regex searchRegex = null;
    /**
     * The export panel.
     */
    ExportPanel exportPanel;
    /**
     * The main split pane.
     */
    private JSplitPane mainSplitPane = new JSplitPane();
    /**
     * The MIB tree.
     */
    JTree tree = new JTree();
    /**
     * The tabbed pane.
     */
    JTabbedPane bottomTabs = new JTabbedPane();
    /**
     * The detail pane.
     */
    JScrollPane detailScrollPane = new JScrollPane();
    /**
     * The detail editor pane.
     */
    JEditorPane detailPane = new JEditorPane("text/html", "");
    /**
     * The tree split pane.
     */
    private JSplitPane treeSplitPane;
    /**
     * The table panel.
     */
    ExtendedTable table;
    /**
     * The set panel.
     */
    MIBSetPanel setPanel;
    /**
     * The SNMP stack.
     */
    Snmp snmp;
    /**
     * The trap panel.
     */
    private TrapTabbedPanel trapTabbedPanel;
    /**
     * The trap receiver dialog.
     */
    private TrapReceiverDialog trapReceiverDialog;
    /**
     * The target configuration.
     */
    TargetConfiguration targetConfiguration;
    /**
     * The generic target.
     */
    GenTarget genTarget;
    private JMenuItem connectMenuItem;
    private JMenuItem disconnectMenuItem;
    private JMenuItem addTargetMenuItem;
    private JMenuItem tableViewMenuItem;
    private JMenuItem duplicateMenuItem;
    private JMenuItem cutMenuItem;
    private JMenuItem clearMenuItem;
    private JMenuItem graphMenuItem;
    private JMenuItem filterMenuItem;
    private JComboBox targetComboBox;
    private JMenuItem copyMenuItem2;
    private JMenuItem setValueMenuItem;
    private MultiTabbedPanel mainTabs;
    private MultiTabbedPanel monitorPanel;
    private MultiTabbedPanel extraTabs;
    JCheckBoxMenuItem bookmarkMenuItem2;
    private JCheckBoxMenuItem bookmarkCheckItem;
    private JMenuItem findMenuItem;
    private JMenuItem helpMenuItem;
    private JButton setValueButton;
    private JMenuItem checkUpdateItem;
    private JMenuItem selectionMenuItem;
    private JMenuItem descriptionMenuItem;
    /**
     * The help viewer.
     */
    HelpViewer helpViewer;
    private JMenuItem expandMenuItem;
    private JMenuItem collapseMenuItem;
    private JMenuItem copyOidMenuItem;
    private JMenuItem tableEntryMenuItem;


    /**
     * Leaves get closedIcon; other nodes get null.
     */
    private Icon getIcon(boolean leaf) {
        if (leaf) return closedIcon;
        return null;
    }

    @Override
    public final void valueChanged(TreeSelectionEvent e) {
        // A null lead path means the selection was cleared. Actions are disabled, but selectedPath
        // keeps the previous node.
        TreePath newLeadSelectionPath;
        if ((newLeadSelectionPath = e.getNewLeadSelectionPath()) == null) {
            updateSelectionActions((Object) null);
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
            case 1: {
                changedModules.removeAll(mibRepository.getModuleNames());
                break;
            }
            // Removes every loaded module that is not in the event's list, then keeps only the
            // listed modules still missing. When nothing is missing, the tree is rebuilt in place
            // instead of loading.
            case 3: {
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
            // mibexplorer.ColoredSMI defaults to true and picks the first toSMI argument: 38 when
            // true, 37 when false.
            if (Boolean.valueOf(config.get("mibexplorer.ColoredSMI", "true"))) {
                smi = ((MIBObject) detailObj).toSMI(38,
                        smiVersion,
                        mibRepository, "\n");
            } else {
                smi = ((MIBObject) detailObj).toSMI(37,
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
     * The extra and monitor panels may be absent and are skipped when null.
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
                        config.put("mibexplorer.NotificationPersistency", outFile.getPath());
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
            disconnectMenuItem.setEnabled(true);
            addTargetMenuItem.setEnabled(true);
            MIBObjectType objType = (MIBObjectType) detailObj;
            if (connectMenuItem != null) {
                // ACCESS[1] counts only when the mibexplorer set-readonly option is on, the same
                // rule the set-value actions use.
                connectMenuItem.setEnabled(SMI.isAccessible(objType.getAccess()) &&
                        (!objType.getAccess().equals(SMI.ACCESS[1]) ||
                                MIBExplorerConfig.isSetReadonly(config)));
            }
            clearMenuItem.setEnabled(true);
            graphMenuItem.setEnabled(true);
            copyMenuItem2.setEnabled(true);
            cutMenuItem.setEnabled(true);
            copyOidMenuItem.setEnabled(true);
            bookmarkMenuItem2.setEnabled(true);
            // Table-related items need the object type to have a table entry in the repository.
            boolean inTable = mibRepository.getTableEntry(objType) != null;
            tableViewMenuItem.setEnabled(inTable);
            duplicateMenuItem.setEnabled(inTable);
            expandMenuItem.setEnabled(inTable);
            collapseMenuItem.setEnabled(inTable);
            tableEntryMenuItem.setEnabled(inTable);
            descriptionMenuItem.setEnabled(true);
        } else if (detailObj instanceof MIBInstance) {
            disconnectMenuItem.setEnabled(true);
            addTargetMenuItem.setEnabled(false);
            MIBObjectType objectType = null;
            if (((MIBInstance) detailObj).getObjectClass() instanceof MIBObjectType) {
                objectType = (MIBObjectType) ((MIBInstance) detailObj).getObjectClass();
            }
            if (objectType != null) {
                connectMenuItem.setEnabled(!objectType.getAccess().equals(SMI.ACCESS[1]) ||
                        MIBExplorerConfig.isSetReadonly(config));
            } else {
                connectMenuItem.setEnabled(false);
            }

            cutMenuItem.setEnabled(false);
            copyOidMenuItem.setEnabled(false);
            expandMenuItem.setEnabled(false);
            collapseMenuItem.setEnabled(false);
            tableEntryMenuItem.setEnabled(false);
            clearMenuItem.setEnabled(false);
            graphMenuItem.setEnabled(false);
            copyMenuItem2.setEnabled(false);
            bookmarkMenuItem2.setEnabled(false);
            tableViewMenuItem.setEnabled(false);
            descriptionMenuItem.setEnabled(false);
        } else {
            disconnectMenuItem.setEnabled(detailObj instanceof MIBObject);
            addTargetMenuItem.setEnabled(detailObj instanceof MIBObject ||
                    detailObj instanceof MIBTextualConvention);
            bookmarkMenuItem2.setEnabled(true);
            cutMenuItem.setEnabled(true);
            copyOidMenuItem.setEnabled(true);
            connectMenuItem.setEnabled(false);
            clearMenuItem.setEnabled(true);
            graphMenuItem.setEnabled(true);
            copyMenuItem2.setEnabled(!(detailObj instanceof MIBTextualConvention));
            tableEntryMenuItem.setEnabled(false);
            duplicateMenuItem.setEnabled(false);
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
                tableViewMenuItem.setEnabled(hasChildren);
                expandMenuItem.setEnabled(hasChildren);
                collapseMenuItem.setEnabled(hasChildren);
                descriptionMenuItem.setEnabled(true);
            } else {
                tableViewMenuItem.setEnabled(false);
                expandMenuItem.setEnabled(false);
                collapseMenuItem.setEnabled(false);
                descriptionMenuItem.setEnabled(false);
            }
        }
    }

    /**
     * Sets up menu and toolbar actions for the current selection. Null or an unknown object type
     * disables everything except help.
     */
    private void updateSelectionActions(Object o) {
        if (o == null || (!(o instanceof MIBObject) && !(o instanceof MIBInstance))) {
            clearMenuItem.setEnabled(false);
            graphMenuItem.setEnabled(false);
            checkUpdateItem.setEnabled(false);
            filterMenuItem.setEnabled(false);
            findMenuItem.setEnabled(false);
            bookmarkCheckItem.setEnabled(false);
            helpMenuItem.setEnabled(true);
            setValueMenuItem.setEnabled(false);
            expandMenuItem.setEnabled(false);
            collapseMenuItem.setEnabled(false);
            tableEntryMenuItem.setEnabled(false);
            copyOidMenuItem.setEnabled(false);
            setValueButton.setEnabled(false);
            selectionMenuItem.setEnabled(false);
            return;
        } else {
            selectionMenuItem.setEnabled(true);
            if (o instanceof MIBObject && ((MIBObject) o).getOid() != null) {
                expandMenuItem.setEnabled(mibRepository.hasDescendants((MIBObject) o));
                // Collapse is always enabled exactly when expand is.
                collapseMenuItem.setEnabled(expandMenuItem.isEnabled());
                boolean inTable = mibRepository.getTableEntry((MIBObject) o) != null;
                tableEntryMenuItem.setEnabled(inTable);
                copyOidMenuItem.setEnabled(true);
            } else {
                expandMenuItem.setEnabled(false);
                collapseMenuItem.setEnabled(expandMenuItem.isEnabled());
                tableEntryMenuItem.setEnabled(false);
                copyOidMenuItem.setEnabled(false);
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
                setValueMenuItem.setEnabled(isSetEnabled);
                setValueButton.setEnabled(isSetEnabled);
            } else {
                setValueButton.setEnabled(false);
                setValueMenuItem.setEnabled(false);
            }
            clearMenuItem.setEnabled(true);
            checkUpdateItem.setEnabled(true);
            graphMenuItem.setEnabled(true);
            filterMenuItem.setEnabled(true);
            findMenuItem.setEnabled(true);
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
                    bookmarkMenuItem2.setSelected(inBookmarks);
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
    final void showSelectedObject() {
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

}
