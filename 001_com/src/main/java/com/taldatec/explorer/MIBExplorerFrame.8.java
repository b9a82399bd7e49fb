package com.taldatec.explorer;
import com.taldatec.common.ExportPanel;
import com.taldatec.common.ShuffleDialog;
import com.taldatec.common.StandardDialog;
import com.taldatec.common.table.ExtendedTable;
import com.taldatec.commons.ui.InstantSearchListener;
import com.taldatec.explorer.cfg.ViewSettings;
import com.taldatec.mib.IndexStruct;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.event.MIBModuleListener;
import com.taldatec.mib.event.MIBObjectListener;
import com.taldatec.smiparser.SMI;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.GenTargetListener;
import com.taldatec.util.UserConfigFile;
import com.taldatec.util.license.Validate;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.data.JCVectorDataSource;
import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.snmp4j.CommandResponder;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * The <code>MIBExplorerFrame</code> is the main window in the MIB Explorer.
 */
public final class MIBExplorerFrame
        extends JFrame
        implements ActionListener, InstantSearchListener,
        MIBModuleListener, MIBObjectListener, GenTargetListener,
        JCSelectListener, ClipboardOwner, DragGestureListener,
        DragSourceListener, DropTargetListener, ItemListener, WindowListener,
        ChangeListener, HyperlinkListener, TreeSelectionListener, CommandResponder {


    JFileChooser fileChooser        = new JFileChooser("");
    MIBRepository mibRepository     = new MIBRepository(true);
    ExportPanel exportPanel;
    JTree tree                      = new JTree();
    LogAdapter logger               = LogFactory.getLogger("Explorer");
    ExtendedTable table;

    Snmp snmp;
    TargetConfiguration targetConfiguration;
    GenTarget genTarget;

    RequestObserverPanel requestObserverPanel;

    UserConfigFile config = new UserConfigFile();

    private static String titlePrefix = "MIB Explorer ";

    private JMenuItem menuItem    = new JMenuItem();
    private JMenuItem auxMenuItem = new JMenuItem();
    private JPanel mainPanel;

    private DefaultTreeModel treeModel  = null;

    private byte licenseType = 0;
    private GregorianCalendar licenseExpiry;
    private byte defaultFlag;

    TreePath selectedPath   = null;

    public static Image explorerIcon;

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
}
