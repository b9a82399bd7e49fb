package com.taldatec.explorer;
import com.taldatec.common.ExportPanel;
import com.taldatec.common.SearchPanel;
import com.taldatec.common.StandardDialog;
import com.taldatec.common.help.HelpViewer;
import com.taldatec.common.text.ListFormatter;
import com.taldatec.commons.mib.editor.SmiEditorPanel;
import com.taldatec.commons.ui.DepthFirstReverseEnumeration;
import com.taldatec.commons.ui.InstantSearchListener;
import com.taldatec.commons.ui.InstantSearchPanel;
import com.taldatec.explorer.ber.BERLogPanel;
import com.taldatec.explorer.cfg.Preferences;
import com.taldatec.explorer.traps.TrapProxy;
import com.taldatec.explorer.traps.TrapReceiverDialog;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.event.MIBModuleEvent;
import com.taldatec.mib.event.MIBModuleListener;
import com.taldatec.mib.event.MIBObjectListener;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.smiparser.ModuleInfo;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.GenTargetListener;
import com.taldatec.util.Regex;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.table.JCSelectListener;
import com.talvador.smi.SmiCompiler;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.snmp4j.CommandResponder;

/**
 * Main explorer window. It is its own listener for many event types, for example the target combo
 * box's item events and the tree's drag source events.
 */
public final class MIBExplorerFrame extends JFrame implements
    InstantSearchListener,
    MIBModuleListener,
    MIBObjectListener, GenTargetListener,
    JCSelectListener, ClipboardOwner, DragGestureListener, DragSourceListener,
    DropTargetListener, ActionListener, ItemListener, WindowListener,
    ChangeListener, HyperlinkListener, TreeSelectionListener,
    CommandResponder  {
    JFileChooser fileChooser = new JFileChooser("");
    private JMenuBar menuBar = new JMenuBar();
    private InstantSearchPanel instantSearchPanel =
        new InstantSearchPanel(this, 10);

    private DefaultTreeModel treeModel = null;
    private DefaultMutableTreeNode rootNode = null;
    JPopupMenu popupMenu = new JPopupMenu();
    UserConfigFile config = new UserConfigFile();

    DefaultRepositoryManager repositoryManager =
        new DefaultRepositoryManager();
    MIBRepository mibRepository = new MIBRepository(true);

    private Clipboard clipboard =
        getToolkit().getSystemClipboard();

    /**
     * Null means there is no current match. The next findNext then restarts from the tree
     * selection.
     */
    private DefaultMutableTreeNode lastMatchNode = null;
    /**
     * Null until the search dialog has been confirmed once. Until then findNext opens the dialog.
     */
    Regex searchRegex = null;

    ExportPanel exportPanel;


    private JMenuItem aboutMenuItem = new JMenuItem();
    JTree tree = new JTree();

    JTabbedPane tabbedPane = new JTabbedPane();
    JTabbedPane bottomTabs = new JTabbedPane();
    JEditorPane detailPane = new JEditorPane("text/html", "");
    MIBSetPanel setPanel;
    BrowsePanel browsePanel;
    private TrapProxy trapProxy;
    private TrapReceiverDialog trapReceiverDialog;
    private Preferences preferences;
    TargetConfiguration targetConfiguration;

    GenTarget genTarget;
    private JComboBox targetComboBox;
    private MultiTabbedPanel mainTabs;
    private MultiTabbedPanel monitorPanel;
    private MultiTabbedPanel toolTabs;
    private BERLogPanel berLogPanel;
    private JPanel centerPanel;
    private JPanel auxPanel;
    private SearchPanel searchPanel;
    HelpViewer helpViewer;
    private static final String[] searchCategories;

    private void selectTarget(GenTarget target, boolean skipAutoLoad) {
        // Every panel gets the new target before the menu state is updated and before any MIB set
        // is loaded.
        targetConfiguration.setSelectedTarget(target);
        genTarget = target;
        mainTabs.setTarget(genTarget);
        if (toolTabs != null) {
            ((ToolPanelPlugin)toolTabs).setTarget(genTarget);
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
        if (toolTabs != null) {
            ((ToolPanelPlugin)toolTabs).setTarget(genTarget);
            ((ToolPanelPlugin)toolTabs).setTargets(targetConfiguration.getTargets());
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
        showHelp((String[])null);
    }

    final void openSearchDialog() {
        StandardDialog foo = new StandardDialog(this, "Find MIB Object", true);
        searchPanel = new SearchPanel();
        searchPanel.setSearchCategories(searchCategories);
        searchPanel.setSearchConfig(Integer.parseInt(config.get(
            "mibexplorer.SearchOptions", "0")));
        searchPanel.setIgnoreCase(Boolean.valueOf(config.get(
            "mibexplorer.SearchModifier", "false")).booleanValue());
        searchPanel.setSearchExpressions(config.getArray(
            "mibexplorer.SearchExpression"));
        foo.setCenterPanel(searchPanel);
        foo.setOKButtonText("Search");
        foo.setLocationRelativeTo(this);
        foo.setVisible(true);
        // Only a result of 0 stores the options and runs a search. Any other result leaves the
        // previous search state as it was.
        if (foo.getResult() == 0) {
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
                if (r.match(object.toSMI(1, module.getSMIVersion(), mibRepository,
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
                                      searchPanel.getSearchOptions(),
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

    final void loadMIBs2() {
        // Imports overwrite existing modules. The import starts only if a file was chosen.
        MibListImporter importer = new MibListImporter(this, SmiCompiler.OverwriteMode.overwriteAlways);
        if (importer.chooseFile()) {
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


}
