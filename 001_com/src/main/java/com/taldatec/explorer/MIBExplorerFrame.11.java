package com.taldatec.explorer;
import com.taldatec.common.ComboInputPanel;
import com.taldatec.common.ExportPanel;
import com.taldatec.common.SearchMIBRepository;
import com.taldatec.common.SearchPanel;
import com.taldatec.common.StandardDialog;
import com.taldatec.common.StandardFrame;
import com.taldatec.common.base.io.ExampleFileFilter;
import com.taldatec.common.table.ExtendedTable;
import com.taldatec.commons.log.LogPanel;
import com.taldatec.commons.ui.InstantSearchListener;
import com.taldatec.explorer.grid.MIBGridTablePanel;
import com.taldatec.explorer.snapshots.SnapshotModel;
import com.taldatec.explorer.snapshots.SnapshotPanel;
import com.taldatec.explorer.snmp.SerializableMIBInstance;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.event.MIBModuleListener;
import com.taldatec.mib.event.MIBObjectListener;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.GenTargetListener;
import com.taldatec.snmp.UserProfile;
import com.taldatec.util.Regex;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.table.JCCellPosition;
import com.klg.jclass.table.JCSelectListener;
import com.talvador.smi.SmiCompiler;
import java.awt.Frame;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;

import org.snmp4j.CommandResponder;
import org.snmp4j.Snmp;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

public final class MIBExplorerFrame extends JFrame implements
    InstantSearchListener, MIBModuleListener, MIBObjectListener, GenTargetListener,
    JCSelectListener, ClipboardOwner, DragGestureListener, DragSourceListener, DropTargetListener,
    ActionListener, ItemListener, WindowListener, ChangeListener, HyperlinkListener, TreeSelectionListener, CommandResponder
{
    JFileChooser fileChooser = new JFileChooser("");

    private JMenuBar menuBar = new JMenuBar();

    private ImageIcon backIcon;
    private ImageIcon findAgainIcon;
    private ImageIcon editIcon;
    private ImageIcon closeIcon;
    private ImageIcon addIcon;
    private ImageIcon deleteIcon;
    private ImageIcon iconSlot11;


    private DefaultTreeModel treeModel = null;

    UserConfigFile config = new UserConfigFile();

    DefaultRepositoryManager repositoryManager = new DefaultRepositoryManager();

    MIBRepository mibRepository = new MIBRepository(true);
    ExportPanel exportPanel;

    private JMenuItem exportMenuItem2 = new JMenuItem();

    JTabbedPane tabbedPane = new JTabbedPane();

    JTabbedPane bottomTabs = new JTabbedPane();

    private LogPanel logPanel;

    ExtendedTable table;
    MIBSetPanel setPanel;
    private StandardFrame standaloneFrame;

    BrowsePanel browsePanel;

    Snmp snmp;

    GenTarget genTarget;

    private SearchPanel searchPanel;
    private Vector columnVector;
    private int columnIndex;

    private boolean busy;

    private JButton backButton;
    private JButton forwardButton;
    private JMenuItem backMenuItem;
    private JMenuItem forwardMenuItem;

    private static final String[] searchCategories;

    private JMenu windowMenu;
    private Vector[] dataVectors;
    private JMenuItem windowListMenuItem;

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
                windowMenu.add(mi, i+2);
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
                    windowMenu.add(mi, i+3+Math.min(dataVectors[0].size(),10));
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
                    windowMenu.add(mi, i+2);
                }
                dataVectors[0].addElement(window);
            }
        }
        if ((dataVectors[0].size() != 0) || (dataVectors[1].size() != 0) ||
                (standaloneFrame != null))
        {
            windowListMenuItem.setEnabled(true);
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
                    windowMenu.remove(pos+3+Math.min(dataVectors[0].size(),10));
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
                            windowMenu.add(mi);
                        }
                        else {
                            JMenuItem mi = (JMenuItem)windowMenu.getMenuComponent(
                                              i+3+Math.min(dataVectors[0].size(),10));
                            mi.setText((char)(i+65)+" "+frame.getTitle());
                            mi.setMnemonic((char)(i+65));
                        }
                    }
                }
                windowMenu.setEnabled(true);
            }
            else if (window.getPanel() instanceof MIBGridTablePanel) {
                removeWindowMenuEntry(window);
            }
        }
        if ((dataVectors[0].size() == 0) && (dataVectors[1].size() == 0) &&
                (standaloneFrame == null))
        {
            windowListMenuItem.setEnabled(false);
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
            windowMenu.remove(pos+2);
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
                    windowMenu.add(mi, i+2);
                }
                else {
                    JMenuItem mi = (JMenuItem)windowMenu.getMenuComponent(i+2);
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
        if (dlg.getResult() == 0) {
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
                compileMIBFiles(this, SmiCompiler.OverwriteMode.overwriteIfNewer, moduleFiles);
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
            if (dlg.getResult() == 0) {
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
                if (searchPanel.getSearchOptions()[4] &&
                    (expr.indexOf(':') > 0)) {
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
                List instances = (List)objectIn.readObject();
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
}
