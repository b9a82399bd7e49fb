/*
 * Shows TLS certificate-to-security-name mappings as an editable table on a preferences page, and
 * converts them to and from SNMP4J SecurityNameMapping lists and the user config file. Each row
 * holds a fingerprint OctetString, a mapping type and a data OctetString. Row 0 is a hidden,
 * frozen placeholder with null data: init adds it, and setMappings and loadProperties keep it.
 * Every row loop therefore starts at 1, and beforeSelect cancels selections that start on it. A
 * per-column OctetStringCellEditor mode, chosen from the popup Format menu, sets both the column
 * header suffix and the text that cellDisplay shows.
 */
package com.taldatec.explorer.cfg;

import com.taldatec.common.PreferencesItem;
import com.taldatec.common.SortLabel;
import com.taldatec.common.TableSorter;
import com.taldatec.common.table.ExtendedListTable;
import com.taldatec.common.table.TableUtils;
import com.taldatec.explorer.editors.cell.OctetStringCellEditor;
import com.taldatec.util.UserConfigFile;
import com.taldatec.util.gui.VerticalFlowLayout;
import com.klg.jclass.cell.editors.JCComboBoxCellEditor;
import com.klg.jclass.table.JCCellDisplayEvent;
import com.klg.jclass.table.JCCellDisplayListener;
import com.klg.jclass.table.JCCellPosition;
import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.JCCellStyle;
import com.klg.jclass.table.JCSelectEvent;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.TablePopupMenu;
import com.klg.jclass.table.data.JCEditableVectorDataSource;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.snmp4j.smi.OctetString;
import org.snmp4j.transport.tls.SecurityNameMapping;

public class TlsSecurityNameMapping
        extends JPanel implements PreferencesItem, JCCellDisplayListener, JCSelectListener {

    /**
     * Column titles, indexed by model column: 0 is the fingerprint, 1 the mapping type, 2 the data
     * or security name.
     */
    private static final String[] columnNames = {
            "Fingerprint",
            "Mapping Type",
            "Data / Security Name",
    };

    /**
     * Static, so all instances of the panel share it, and each init call replaces entries 0 and 2.
     * Column 1 has no entry, so the Format menu is disabled over it and cellDisplay leaves it
     * unchanged.
     */
    private static OctetStringCellEditor[] columnEditors = new OctetStringCellEditor[columnNames.length];

    JMenu formatMenu = new JMenu("Format");
    /**
     * Table whose popup is always allowed; the override only enables the Format submenu when the
     * pointer is over a column that has an OctetStringCellEditor.
     */
    ExtendedListTable mappingTable = new ExtendedListTable() {
        public final boolean isPopupAllowed(int x, int y) {
            getPopupMenu();
            JCCellPosition cell = mappingTable.XYToCell(x, y);
            if ((cell.column >= 0) && (cell.column < columnNames.length) &&
                    (columnEditors[cell.column] != null)) {
                formatMenu.setEnabled(true);
            } else {
                formatMenu.setEnabled(false);
            }
            return true;
        }
    };
    private BorderLayout layout        = new BorderLayout();
    private JPanel       buttonPanel   = new JPanel();
    private JButton      addButton     = new JButton();
    private JButton      removeButton  = new JButton();
    protected JCEditableVectorDataSource model;
    protected TableSorter sorter;
    private VerticalFlowLayout buttonLayout = new VerticalFlowLayout();
    private Border emptyBorder;

    public TlsSecurityNameMapping() {
        // Runs first because the popup setup and the listeners below rely on the model and column
        // editors that init creates.
        init();
        try {
            emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5,5);
            this.setLayout(layout);
            addButton.setText("Add");
            addButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    addMappingRow();
                }
            });
            removeButton.setText("Remove");
            removeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    removeSelectedRows();
                }
            });
            buttonPanel.setLayout(buttonLayout);
            buttonLayout.setHgap(10);
            buttonLayout.setVgap(10);
            buttonPanel.setBorder(emptyBorder);
            this.setBorder(null);
            this.add(mappingTable, BorderLayout.CENTER);
            this.add(buttonPanel, BorderLayout.EAST);
            buttonPanel.add(addButton, null);
            buttonPanel.add(removeButton, null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // The Format submenu's item labels double as action commands, which
        // FormatAction.actionPerformed compares to pick a display mode.
        TablePopupMenu pm = mappingTable.getPopupMenu();
        pm.add(formatMenu);
        JMenuItem dfmt = formatMenu.add(new FormatAction("Default"));
        dfmt.setMnemonic('F');
        JMenuItem hfmt = formatMenu.add(new FormatAction("Hexadecimal"));
        hfmt.setMnemonic('H');
        JMenuItem dec = formatMenu.add(new FormatAction("Decimal"));
        dec.setMnemonic('D');
        mappingTable.setRowHidden(0, true);
        mappingTable.setFrozenRows(1);
        // Selection events block the placeholder row and refresh the Remove button; display events
        // apply the chosen column format.
        mappingTable.addSelectListener(this);
        mappingTable.addCellDisplayListener(this);
    }

    /**
     * Rewrites display text only for OctetString columns whose editor mode is non-zero, writing
     * each byte in that radix with ':' between bytes. Mode 0 leaves the table's own rendering in
     * place.
     */
    public void cellDisplay(JCCellDisplayEvent jcCellDisplayEvent) {
        int col = jcCellDisplayEvent.getColumn();
        int row = jcCellDisplayEvent.getRow();
        // Negative rows are label cells, which hold no OctetString.
        if (row < 0) {
            return;
        }
        if ((col >= 0) && (col < columnNames.length) &&
                (columnEditors[col] != null)) {
            if (columnEditors[col].getMode() != 0) {
                OctetString os = (OctetString) jcCellDisplayEvent.getCellData();
                if (os != null) {
                    jcCellDisplayEvent.setDisplayData(os.toString(':', columnEditors[col].getMode()));
                }
            }
        }
    }

    public void init() {
        model = new JCEditableVectorDataSource();
        model.setNumColumns(columnNames.length);
        model.setColumnLabels(columnNames);
        // The null-valued placeholder row becomes row 0, which the two calls below hide and
        // freeze.
        model.addRow(Integer.MAX_VALUE, null, null);
        sorter = new TableSorter(mappingTable, model);
        mappingTable.setDataSource(model);
        mappingTable.setRowHidden(0, true);
        mappingTable.setFrozenRows(1);
        mappingTable.setPixelWidth(JCTable.ALL, JCTable.VARIABLE);
        mappingTable.setVisibleColumns(JCTable.NOVALUE);
        mappingTable.setVisibleRows(5);
        mappingTable.setRowLabelDisplay(false);
        mappingTable.setColumnLabelDisplay(true);
        mappingTable.setResizeEven(true);
        mappingTable.setSelectionPolicy(JCTable.SELECT_RANGE);
        // Each column style is copied from that column's row-0 style, made editable, given its
        // editor, and applied to every cell in the column.
        JCCellStyle style = new JCCellStyle(mappingTable.getCellStyle(0, 0));
        style.setEditable(true);
        columnEditors[0] = new OctetStringCellEditor();
        style.setCellEditor(columnEditors[0]);
        mappingTable.setCellStyle(JCTable.ALLCELLS, 0, style);
        JCCellStyle specStyle = new JCCellStyle(mappingTable.getCellStyle(0, 1));
        specStyle.setEditable(true);
        // The type column edits through a combo box of the CertMappingType constants.
        specStyle.setCellEditor(new JCComboBoxCellEditor(org.snmp4j.transport.tls.SecurityNameMapping.CertMappingType.values()));
        mappingTable.setCellStyle(JCTable.ALLCELLS, 1, specStyle);
        JCCellStyle passStyle = new JCCellStyle(mappingTable.getCellStyle(0, 2));
        passStyle.setEditable(true);
        columnEditors[2] = new OctetStringCellEditor();
        passStyle.setCellEditor(columnEditors[2]);
        mappingTable.setCellStyle(JCTable.ALLCELLS, 2, passStyle);
        // fingerprint shown as hex, data in default format
        setColumnFormat(16, 0);
        setColumnFormat(0, 2);
        mappingTable.setPopupMenuEnabled(true);
        updateRemoveButton();
    }

    /**
     * Stores the radix in the column's editor and relabels its header: 16 appends " [HEX]", 10
     * appends " [DEC]", and 0 (or any other value) adds nothing. For example, setColumnFormat(16,
     * 0) gives the header "Fingerprint [HEX]". The column must have an editor.
     */
    private void setColumnFormat(int format, int column) {
        String ext = "";
        columnEditors[column].setMode(format);
        switch (format) {
            case 16:
                ext = " [HEX]";
                break;
            case 10:
                ext = " [DEC]";
                break;
        }
        SortLabel colLabel = (SortLabel)model.getTableColumnLabel(column);
        colLabel.setLabel(columnNames[column]+ext);
        // Tells the table the label changed, so the header repaints with the new suffix.
        model.fireColumnLabelChanged(column);
    }

    /**
     * Appends a row with empty fingerprint and data and type SANDNSName. The type is stored as its
     * name string, which getMappings converts back.
     */
    final void addMappingRow() {
        Vector row = new Vector();
        row.add(new OctetString());
        row.add(org.snmp4j.transport.tls.SecurityNameMapping.CertMappingType.SANDNSName.toString());
        row.add(new OctetString());
        model.addRow(Integer.MAX_VALUE, null, row);
        updateRemoveButton();
    }

    /**
     * Deletes every row of each selected range in the order the table returns them; a range from
     * row 2 to row 4 deletes 4 - 2 + 1 = 3 rows starting at row 2. Does nothing when there is no
     * selection.
     */
    final void removeSelectedRows() {
        Collection selectionRanges = mappingTable.getSelectedCells();
        if (selectionRanges == null) {
            return;
        }
        Iterator it = selectionRanges.iterator();
        while (it.hasNext()) {
            JCCellRange r = (JCCellRange)it.next();
            TableUtils.setRangeAfterCopy(r);
            model.deleteRows(r.start_row, r.end_row-r.start_row+1);
        }
        updateRemoveButton();
    }

    /**
     * Builds one SecurityNameMapping per data row from columns 0, 2 and 1, passing null as the
     * fourth constructor argument.
     */
    public List<org.snmp4j.transport.tls.SecurityNameMapping> getMappings() {
        List<org.snmp4j.transport.tls.SecurityNameMapping> l =
                new ArrayList<org.snmp4j.transport.tls.SecurityNameMapping>(model.getNumRows());
        for (int i=1; i<model.getNumRows(); i++) {
            Object type = model.getTableDataItem(i, 1);
            // rows added by the table itself hold the type name as string
            if (type instanceof String) {
                // valueOf throws IllegalArgumentException if the string is not a CertMappingType
                // constant name.
                type = org.snmp4j.transport.tls.SecurityNameMapping.CertMappingType.valueOf((String)type);
            }
            org.snmp4j.transport.tls.SecurityNameMapping map =
                    new org.snmp4j.transport.tls.SecurityNameMapping(
                            (OctetString)model.getTableDataItem(i, 0),
                            (OctetString)model.getTableDataItem(i, 2),
                            (org.snmp4j.transport.tls.SecurityNameMapping.CertMappingType)type, null);
            l.add(map);
        }
        return l;
    }

    /**
     * Replaces the table contents on the Swing event thread, so a getMappings call made right
     * after this returns the old rows. The list is read only when the Runnable runs.
     */
    public void setMappings(final List<org.snmp4j.transport.tls.SecurityNameMapping> mappings) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Clearing removes the placeholder too, so it is added back first to stay at row
                // 0.
                model.setNumRows(0);
                model.addRow(Integer.MAX_VALUE, null, null);
                for (org.snmp4j.transport.tls.SecurityNameMapping mapping : mappings) {
                    Vector row = new Vector(3);
                    row.add(mapping.getFingerprint());
                    // Stores the type as its name string, like addMappingRow does.
                    row.add(mapping.getType().toString());
                    row.add(mapping.getData());
                    model.addRow(Integer.MAX_VALUE, null, row);
                }
            }
        });
    }

    public void beforeSelect(JCSelectEvent jcSelectEvent) {
        if ((jcSelectEvent.getStartRow() == 0)) {
            jcSelectEvent.setCancelled(true);
        }
    }

    public void afterSelect(JCSelectEvent jcSelectEvent) {
        updateRemoveButton();
    }

    public void select(JCSelectEvent jcSelectEvent) {
    }

    /**
     * The action's name is both its menu label and its action command; "Default", "Hexadecimal"
     * and "Decimal" map to modes 0, 16 and 10 for the column under the popup, and any other
     * command does nothing.
     */
    final class FormatAction extends AbstractAction {
        public FormatAction(String key) {
            super(key);
        }
        public final void actionPerformed(ActionEvent e) {
            JCCellPosition cell = mappingTable.getPopupCellPosition();
            if ((cell.column >= 0) && (cell.column < columnNames.length)) {
                if (e.getActionCommand().equals("Default")) {
                    setColumnFormat(0,
                            cell.column);
                }
                else if (e.getActionCommand().equals("Hexadecimal")) {
                    setColumnFormat(16,
                            cell.column);
                }
                else if (e.getActionCommand().equals("Decimal")) {
                    setColumnFormat(10,
                            cell.column);
                }
            }
        }
    }

    /**
     * Enabled only when some cells are selected and at least one row exists besides the
     * placeholder.
     */
    private void updateRemoveButton() {
        removeButton.setEnabled(mappingTable.getSelectedCells() != null &&
        model.getNumRows() > 1);
    }

    public JPanel getPanel() {
        return this;
    }

    public String getShortTitle() {
        return "TLS Security Names";
    }

    public String getTitle() {
        return "TLS Security Name Mapping";
    }

    public String getDescription() {
        return "The (D)TLS transport protocol does not exchange security name information " +
                "over the wire. Instead the security name used by the View Access Control Model " +
                "(VACM) to authorize access to a SNMP entity, has to be derived from " +
                "authentication identities. As those identities are certificates, a mapping " +
                "specification has to be provided that assigns a security name to a fingerprint, " +
                "subject distinguished name (DN), issuer DN, and other attributes of a X509 " +
                "certificate.\n\n" +
                "Those mappings are used for requests and notifications by MIB Explorer and " +
                "have to be specified here to map a peer certificate to a local security name.\n\n" +
                "Note: An empty fingerprint in the below table will match ANY peer certificate!";
    }

    public String getTooltip() {
        return "";
    }

    /**
     * Writes each data row as a three-string row: OctetStrings become hex strings and the type
     * becomes its name through toString. A null cell stays null in the array.
     */
    public void saveProperties(UserConfigFile config) {
        List<String[]> mappingList = new ArrayList<String[]>(model.getNumRows());
        for (int i=1; i<model.getNumRows(); i++) {
            String[] row = new String[model.getNumColumns()];
            for (int c=0; c<row.length; c++) {
                Object val = model.getTableDataItem(i, c);
                if (val instanceof OctetString) {
                    val = ((OctetString)val).toHexString();
                }
                if (val != null) {
                    row[c] = val.toString();
                }
            }
            mappingList.add(row);
        }
        config.putTable(new String[] { "mibexplorer.transport.tls.securityNameMap.fingerprint",
                        "mibexplorer.transport.tls.securityNameMap.type",
                        "mibexplorer.transport.tls.securityNameMap.data" },
                mappingList);
    }

    public boolean isOK() {
        return true;
    }

    /**
     * Trims the table back to the placeholder row before appending the stored rows.
     */
    public void loadProperties(UserConfigFile config) {
        if (model.getNumRows() > 1) {
            model.setNumRows(1);
        }
        List<String[]> mappingList = config.getTable(new String[] { "mibexplorer.transport.tls.securityNameMap.fingerprint",
                "mibexplorer.transport.tls.securityNameMap.type",
                "mibexplorer.transport.tls.securityNameMap.data" });
        for (String[] mapping : mappingList) {
            Vector rowData = new Vector(mapping.length);
            // A missing hex value loads as an empty OctetString rather than null.
            rowData.add(OctetString.fromHexString((mapping[0] != null) ? mapping[0] : ""));
            // Stored as the enum constant, not as its name; getMappings and saveProperties accept
            // either form.
            rowData.add(org.snmp4j.transport.tls.SecurityNameMapping.CertMappingType.valueOf(mapping[1]));
            rowData.add(OctetString.fromHexString(mapping[2] != null ? mapping[2] : ""));
            model.addRow(Integer.MAX_VALUE, null, rowData);
        }
    }

}
