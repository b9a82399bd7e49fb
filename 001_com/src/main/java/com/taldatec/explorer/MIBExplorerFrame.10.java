package com.taldatec.explorer;
import com.taldatec.common.ChangeManager;
import com.taldatec.common.ComboInputPanel;
import com.taldatec.common.ExportPanel;
import com.taldatec.common.StandardDialog;
import com.taldatec.common.table.ExtendedTable;
import com.taldatec.common.tree.DumpMIBTree;
import com.taldatec.commons.ui.ComboBoxPopupFindAction;
import com.taldatec.commons.ui.InstantSearchListener;
import com.taldatec.commons.ui.InstantSearchPanel;
import com.taldatec.commons.ui.PopupFindAction;
import com.taldatec.commons.ui.PopupSearchKeyListener;
import com.taldatec.explorer.cfg.Preferences;
import com.taldatec.explorer.cfg.ViewSettings;
import com.taldatec.explorer.traps.TrapReceiverDialog;
import com.taldatec.explorer.tree.DumpMIBInstanceTree;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.event.MIBModuleEvent;
import com.taldatec.mib.event.MIBModuleListener;
import com.taldatec.mib.event.MIBObjectEvent;
import com.taldatec.mib.event.MIBObjectListener;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.GenTargetEvent;
import com.taldatec.snmp.GenTargetListener;
import com.taldatec.snmp.UserProfile;
import com.taldatec.util.Regex;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.table.JCSelectListener;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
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
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.TransportMapping;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthenticationProtocol;
import org.snmp4j.security.PrivacyProtocol;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * <p>Main frame of MIB-Explorer. The MIB modules, SNMPv3 USM users, targets
 * (agents), and request results are maintained here.</p>
 *
 */
public final class MIBExplorerFrame extends JFrame implements InstantSearchListener,
        MIBModuleListener, MIBObjectListener, GenTargetListener, JCSelectListener,
        ClipboardOwner, DragGestureListener, DragSourceListener, DropTargetListener,
        ActionListener,  ItemListener, WindowListener, ChangeListener, HyperlinkListener, TreeSelectionListener, CommandResponder {

    JFileChooser fileChooser = new JFileChooser("");
    private JMenuBar menuBar = new JMenuBar();

    private JToolBar mainToolBar = new JToolBar();
    private JToolBar secondaryToolBar = new JToolBar();
    private JPanel toolPanel = new JPanel();
    private InstantSearchPanel instantSearchPanel = new InstantSearchPanel(this, 10);
    private JButton actionButton = new JButton();

    private ImageIcon openFolderIcon;
    private ImageIcon closedFolderIcon;
    private ImageIcon openMIBFileIcon;
    private ImageIcon closedMIBFileIcon;
    private ImageIcon closedTableFolderIcon;
    private ImageIcon openTableFolderIcon;

    private DefaultTreeModel treeModel = null;
    TreePath selectedPath = null;

    // the user configuration/data
    UserConfigFile config = new UserConfigFile();
    DefaultRepositoryManager repositoryManager = new DefaultRepositoryManager();
    MIBRepository mibRepository = new MIBRepository(true);
    TreeMap<ObjectID, String> bookmarks = new TreeMap<ObjectID, String>();
    private Clipboard clipboard = getToolkit().getSystemClipboard();
    Regex searchRegex = null;

    // tabbed pane components
    ExportPanel exportPanel;
    JTree tree = new JTree();
    JTabbedPane tabbedPane = new JTabbedPane();
    JTabbedPane bottomTabs = new JTabbedPane();
    LogAdapter logger = LogFactory.getLogger("Explorer");

    ExtendedTable table;
    MIBSetPanel setPanel;
    BrowsePanel browsePanel;
    Snmp snmp;
    private TrapReceiverDialog trapReceiverDialog;
    private Preferences preferences;
    TargetConfiguration targetConfiguration;
    GenTarget genTarget;
    JCheckBoxMenuItem bookmarkMenuItem2;
    private JMenuItem discoverMenuItem;
    RequestObserverPanel requestObserverPanel;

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
        if (dlg.getResult() == 0) {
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
        if (dlg.getResult() == 0) {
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
                try {
                    MIBObject object = (MIBObject) n.getUserObject();
                    FileOutputStream os = new FileOutputStream(fc.getSelectedFile());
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

    final void handleFirstAction(ActionEvent evt) {
        gotoOID();
    }

    final void handleSecondAction(ActionEvent evt) {
        showTableView();
    }

    final void handleThirdAction(ActionEvent evt) {
        showTableViewForTargets();
    }

    @Override
    public final void changedMIBObject(MIBObjectEvent ev) {
        // Only type 0 is handled; the event's success flag is set from whether the OID could be
        // selected in the tree.
        switch (ev.getType()) {
            case 0:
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

    private Vector columnVector;
    private int columnIndex;
    private boolean busy;

    final void handleFourthAction(ActionEvent evt) {
        navigateBack();
    }

    final void handleFifthAction(ActionEvent evt) {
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
        StandardDialog dlg = new StandardDialog(this,
                "Target Configuration", true, true, false, true) {
        };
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
        if (dlg.getResult() == 0) {
            // The size is stored only when the dialog is confirmed.
            config.putInteger("mibexplorer.target.editor.width", dlg.getWidth());
            config.putInteger("mibexplorer.target.editor.height", dlg.getHeight());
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
                        TransportMapping tm = (TransportMapping) snmp.getMessageDispatcher().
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
        showHelp((String[]) null);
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
        copyToClipboard(uc.getUsers());
        // The current target is read again from the configuration before the target list is
        // rebuilt.
        genTarget = targetConfiguration.getCurrentTarget(null);
        refreshTargets();
    }
}
