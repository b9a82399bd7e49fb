/*
 * Renders MIB tree nodes, choosing colors, label text, tooltip and icon from the node's user
 * object. Before delegating to DefaultTreeCellRenderer, it sets the non-selection text and
 * background colors, because the superclass applies them during its own call: bookmarked objects
 * get a green background, and text color follows status, access or object kind. After the
 * superclass has prepared the label, the text is replaced by the object's name or, for an
 * instance, by its decoded table index and name. An icon is then chosen through a configuration
 * key. Icons are cached per file path, and index converters are cached on the table object itself.
 */
package com.taldatec.explorer;

import com.taldatec.mib.IndexStruct;
import com.taldatec.mib.MIBNotifyType;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.ObjectIDFormatException;
import com.taldatec.smiparser.SMI;
import com.taldatec.snmp.ValueConverter;
import com.taldatec.util.UserConfigFile;

import java.awt.Color;
import java.awt.Component;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * The <code>ExplorerTreeCellRenderer</code> implements a customizable
 * <code>TreeCellRenderer</code> for SNMP object navigation.
 */
public class ExplorerTreeCellRenderer
    extends DefaultTreeCellRenderer
{
    /**
     * Background used for nodes whose ObjectID maps to a non-null value in bookmarks.
     */
    public static final Color bookmarkColor = new Color(190, 230, 195);
    private MIBRepository repository;
    private TreeMap bookmarks;
    /**
     * Null until setConfig is called; while it is null, no custom icons are applied and the
     * superclass defaults stay.
     */
    private UserConfigFile config;
    public static final String CFG_ICON_PREFIX = "tree.icon."; // NON-NLS
    /**
     * Keyed by icon file path rather than by configuration key, so several keys that point at one
     * file share one ImageIcon.
     */
    private Map iconCache = new HashMap(SMI.ENTRY_TYPES.length + 3);

    public ExplorerTreeCellRenderer(MIBRepository repository, TreeMap bookmarks)
    {
        this.repository = repository;
        this.bookmarks = bookmarks;
    }

    public void setConfig(UserConfigFile config)
    {
        this.config = config;
    }

    /**
     * {@inheritDoc}
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
        boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
        // Stays empty except for MIBInstance nodes, where it becomes the label text.
        String printableOid = ""; // NON-NLS
        /* show this component in a different color if the ObjectID
           is bookmarked */
        if (userObject instanceof MIBObject) {
            MIBObject mo = (MIBObject) userObject;
            updateTextColor(mo);
            // Textual conventions get no tooltip; other MIB objects show their printable OID.
            if (mo instanceof MIBTextualConvention) {
                setToolTipText(null);
            }
            else {
                String oid = mo.getPrintableOid();
                setToolTipText(oid);
            }
        }
        else if (userObject instanceof MIBInstance) {
            MIBInstance mi = (MIBInstance) userObject;
            try {
                // getSuffix is given the instance OID size minus the class OID size; for example,
                // sizes 11 and 10 give 1.
                ObjectID oid =
                    new ObjectID(mi.getOid().toString()).getSuffix(mi.getOid().size()
                        - mi.getObjectClass().getOid().size());
                if (mi.getObjectClass() != null) {
                    MIBObject deepParent = repository.getParent(mi.getObjectClass());
                    // Only instances whose class has a table as its parent in the repository get a
                    // decoded index; all other instances show the raw suffix in brackets.
                    if ((deepParent instanceof MIBObjectType)
                        && ((MIBObjectType) deepParent).isTable()
                    ) {
                        String indexStr = "["; // NON-NLS
                        MIBObjectType table = (MIBObjectType) deepParent;
                        // For an augmenting table, the object named by the first entry of its
                        // index part is used as the table that supplies the index and converters.
                        if (table.getIndexPart().isAugment()) {
                            // use base table instead
                            table =
                                (MIBObjectType) repository.getObject(table.getIndexPart()
                                    .getIndexPart()[0]);
                        }
                        IndexStruct[] index;
                        // Without index structures the suffix cannot be split into components, so
                        // it is shown raw as "[suffix] " plus the instance text.
                        if ((index = table.getIndexPart().getIndexStruct(repository)) == null) {
                            printableOid = "[" + oid.toString() + "] " + mi.toString(); // NON-NLS
                        }
                        else {
                            try {
                                // Splits the suffix into one ObjectID per index component and
                                // formats each with the table's column converters, joined by dots;
                                // a NullPointerException anywhere in this step falls back to the
                                // raw suffix.
                                ObjectID[] indexValues = repository.getIndexObjectIDs(oid, index);
                                indexStr +=
                                    IndexConverter.getIndexString(getColumnConverters(table),
                                        index, indexValues);
                                printableOid = indexStr + "] " + mi.toString(); // NON-NLS
                            }
                            catch (NullPointerException npe) {
                                printableOid = "[" + oid.toString() + "] " + mi.toString(); // NON-NLS
                            }
                        }
                    }
                    else {
                        printableOid = "[" + oid.toString() + "] " + mi.toString(); // NON-NLS
                    }
                }
                else {
                    printableOid = "[" + oid.toString() + "] " + mi.toString(); // NON-NLS
                }
                // When the OID parses, the tooltip shows the full instance OID.
                setToolTipText(mi.getOid().toString());
            }
            catch (ObjectIDFormatException oex) {
                // If an OID cannot be parsed, the label shows "[?] " followed by the instance
                // value instead of its text.
                printableOid = "[?] " + mi.getValue(); // NON-NLS
            }
            // Instance colors follow the bookmark, status and access of the instance's class
            // object, not of the instance.
            updateTextColor(mi.getObjectClass());
        }
        else {
            // The renderer is one shared component whose colors persist between calls, so non-MIB
            // nodes reset to black on white to avoid inheriting the previous row's colors.
            setTextNonSelectionColor(Color.black);
            setBackgroundNonSelectionColor(Color.white);
        }
        // An empty index yields "[] " plus the text; dropping those three characters leaves just
        // the instance text.
        if (printableOid.startsWith("[] ")) {
            printableOid = printableOid.substring(3);
        }
        // The superclass configures this renderer with the colors set above; the text and icon are
        // overridden afterwards.
        Component c =
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row,
                hasFocus);
        if (c instanceof JLabel) {
            JLabel label = (JLabel) c;
            if (userObject instanceof MIBObject) {
                MIBObject mibObject = (MIBObject) userObject;
                label.setText(mibObject.getName());
                if (config != null) {
                    // For example, an object type with type string T and subtype string S looks up
                    // "tree.icon.T.S", while other MIB objects look up "tree.icon.T".
                    String iconCfg = CFG_ICON_PREFIX + mibObject.getTypeString();
                    if (mibObject instanceof MIBObjectType) {
                        iconCfg += "." + ((MIBObjectType) mibObject).getSubTypeString();
                    }
                    applyIcon(iconCfg, label);
                }
            }
            else if (userObject instanceof MIBInstance) {
                label.setText(printableOid);
                if (config != null) {
                    MIBObject objectClass = ((MIBInstance) userObject).getObjectClass();
                    if (objectClass instanceof MIBObjectType) {
                        // Instances of writable object-type classes use the INSTANCE_MUTABLE key;
                        // read-only classes and classes that are not object types use INSTANCE.
                        if (SMI.isWritable(((MIBObjectType) objectClass).getAccess())) {
                            applyIcon(CFG_ICON_PREFIX + "INSTANCE_MUTABLE", label);
                        }
                        else {
                            applyIcon(CFG_ICON_PREFIX + "INSTANCE", label);
                        }
                    }
                    else {
                        applyIcon(CFG_ICON_PREFIX + "INSTANCE", label);
                    }
                }
            }
        }

        // The superclass returns this same component, so returning this matches returning c.
        return this;
    }

    private void applyIcon(String iconCfg, JLabel label)
    {
        // A key with no configured file gives null, so nothing is loaded and the default icon set
        // by the superclass stays.
        String iconFile = config.get(iconCfg, null);
        ImageIcon icon = (ImageIcon) iconCache.get(iconFile);
        if ((iconFile != null) && (icon == null)) {
            icon = createImageIcon(iconFile);
            iconCache.put(iconFile, icon);
        }
        if (icon != null) {
            label.setIcon(icon);
        }
    }

    private ValueConverter[] getColumnConverters(MIBObjectType table)
    {
        // Objects that are not tables get null instead of converters.
        if (!table.isTable()) {
            return null;
        }
        Vector columns = repository.getColumnarObjectsOfTable(table, true, false);
        // Converters are built once per table and stored in the table's userObject; later calls
        // return that array directly.
        if (table.userObject instanceof ValueConverter[]) {
            return (ValueConverter[]) table.userObject;
        }
        // One converter per columnar object, built from the column's effective syntax and display
        // hint as resolved by the repository.
        ValueConverter[] indexStructConverters = new ValueConverter[columns.size()];
        for (int i = 0; i < indexStructConverters.length; i++) {
            MIBObjectType column = (MIBObjectType) columns.elementAt(i);
            MIBTextualConvention tc = repository.getEffectiveSyntax(column.getSyntax());
            indexStructConverters[i] =
                new ValueConverter(column, tc.getSyntax(), tc.getDisplayHint());
        }
        table.userObject = indexStructConverters;
        return indexStructConverters;
    }

    private void updateTextColor(MIBObject mibObject)
    {
        if (bookmarks.get(mibObject.getObjectID()) != null) {
            setBackgroundNonSelectionColor(bookmarkColor);
        }
        else {
            setBackgroundNonSelectionColor(Color.white);
        }
        // Status types 3 and 4 render light gray and return early, before any access or kind rule
        // applies.
        int statusType = SMI.statusType(mibObject.getStatus());
        if ((statusType == 4) || (statusType == 3)) {
            setTextNonSelectionColor(Color.lightGray);
            return;
        }

        if (mibObject instanceof MIBObjectType) {
            MIBObjectType var = (MIBObjectType) mibObject;
            // Access colors: read-only is dark gray, read-create red, read-write blue; a missing
            // or any other access string is black.
            if (var.getAccess() == null) {
                setTextNonSelectionColor(Color.black);
                return;
            }
            if (var.getAccess().equals("read-only")) { // NON-NLS
                setTextNonSelectionColor(Color.darkGray);
            }
            else if (var.getAccess().equals("read-create")) { // NON-NLS
                setTextNonSelectionColor(Color.red);
            }
            else if (var.getAccess().equals("read-write")) { // NON-NLS
                setTextNonSelectionColor(Color.blue);
            }
            else {
                setTextNonSelectionColor(Color.black);
            }
        }
        else if (mibObject instanceof MIBNotifyType) {
            // Notification types get a fixed brown-orange text color.
            setTextNonSelectionColor(new Color(200, 100, 45));
        }
        else {
            setTextNonSelectionColor(Color.black);
        }
    }

    /**
     * Returns an ImageIcon, or null if the path was invalid.
     */
    protected ImageIcon createImageIcon(String path)
    {
        // Class.getResource resolves a relative path against this class's package, and a path
        // starting with "/" against the classpath root.
        URL imgURL = getClass().getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        }
        else {
            // A missing resource is reported on standard error and null is returned, so applyIcon
            // leaves the label's current icon unchanged.
            System.err.println("Couldn't find file: " + path); // NON-NLS
            return null;
        }
    }
}
