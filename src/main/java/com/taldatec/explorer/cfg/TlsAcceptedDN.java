/*
 * Presents an editable one-column table of accepted certificate distinguished names, for subjects
 * or issuers as chosen by DnType, and persists it as a table under a key built from that type. Row
 * 0 of the model is a hidden, frozen placeholder: init and the constructor hide it, beforeSelect
 * refuses selections that start there, and getDN, saveProperties and loadProperties treat real
 * entries as starting at row 1. The Add and Remove buttons append an empty entry or delete the
 * selected ranges, and each change re-evaluates whether Remove is enabled.
 */
package com.taldatec.explorer.cfg;

import com.taldatec.common.PreferencesItem;
import com.taldatec.common.table.ExtendedListTable;
import com.taldatec.common.table.TableUtils;
import com.taldatec.util.UserConfigFile;
import com.taldatec.util.gui.VerticalFlowLayout;
import com.klg.jclass.cell.editors.JCComboBoxCellEditor;
import com.klg.jclass.table.CellStyleModel;
import com.klg.jclass.table.JCCellDisplayEvent;
import com.klg.jclass.table.JCCellDisplayListener;
import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.JCCellStyle;
import com.klg.jclass.table.JCSelectEvent;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.data.JCEditableVectorDataSource;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.snmp4j.smi.OctetString;

public class TlsAcceptedDN extends JPanel
        implements PreferencesItem,
        JCCellDisplayListener,
        JCSelectListener {

    /**
     * The constant name appears in the titles and in the preference key, so renaming a constant
     * changes where the list is stored.
     */
    public enum DnType {

        SubjectDN, IssuerDN
    };
    protected DnType type;
    private final static String[] columnNames = new String[]{
        "Distinguished Name (DN)",};
    private ExtendedListTable dnTable = new ExtendedListTable() {

        public final boolean isPopupAllowed(int row, int column) {
            return false;
        }
    };
    private BorderLayout layout = new BorderLayout();
    private JPanel buttonPanel = new JPanel();
    private JButton addButton = new JButton();
    private JButton removeButton = new JButton();
    protected JCEditableVectorDataSource model;

    /**
     * Defaults to subject DNs with no suggestions offered by the combo editor.
     */
    public TlsAcceptedDN() {
        this(Collections.<String>emptyList(), DnType.SubjectDN);
    }

    public TlsAcceptedDN(List<String> availableDN, DnType type) {
        this.type = type;
        // init creates the model and configures the table before jbInit places the table in the
        // panel.
        init(availableDN);
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        dnTable.setRowHidden(0, true);
        // freeze fake fixed rows so they dont scroll
        dnTable.setFrozenRows(1);

        // This listener lets beforeSelect guard the placeholder row and afterSelect refresh the
        // Remove button.
        dnTable.addSelectListener(this);
    }

    private VerticalFlowLayout buttonLayout = new VerticalFlowLayout();
    private Border emptyBorder;

    /**
     * Places the table in the centre and a vertical button column on the east, with 10-pixel gaps
     * inside a 5-pixel empty border.
     */
    private void jbInit() throws Exception {
        emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        this.setLayout(layout);
        addButton.setText("Add");
        addButton.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                addRow();
            }
        });
        removeButton.setText("Remove");
        removeButton.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                removeSelectedRows();
            }
        });
        buttonPanel.setLayout(buttonLayout);
        buttonLayout.setHgap(10);
        buttonLayout.setVgap(10);
        buttonPanel.setBorder(emptyBorder);
        this.setBorder(null);
        this.add(dnTable, BorderLayout.CENTER);
        this.add(buttonPanel, BorderLayout.EAST);
        buttonPanel.add(addButton, null);
        buttonPanel.add(removeButton, null);
    }

    @Override
    public void cellDisplay(JCCellDisplayEvent e) {
    }

    /**
     * Replaces the model with a fresh one-column data source, so calling this again drops all
     * rows. Every cell in column 0 gets a combo box editor offering availableDN; because the combo
     * is editable, a name outside that list can still be typed.
     */
    public void init(List<String> availableDN) {
        model = new JCEditableVectorDataSource();
        model.setNumColumns(columnNames.length);
        model.setColumnLabels(columnNames);
        new com.taldatec.common.TableSorter(dnTable, model);
        dnTable.setDataSource(model);
        dnTable.setRowHidden(0, true);
        // freeze fake fixed rows so they dont scroll
        dnTable.setFrozenRows(1);
        dnTable.setPixelWidth(JCTable.ALL, JCTable.VARIABLE);
        dnTable.setVisibleColumns(JCTable.NOVALUE);
        dnTable.setVisibleRows(5);
        dnTable.setRowLabelDisplay(false);
        dnTable.setColumnLabelDisplay(true);
        dnTable.setResizeEven(true);
        dnTable.setSelectionPolicy(JCTable.SELECT_RANGE);
        CellStyleModel cellStyle =
                new JCCellStyle(dnTable.getCellStyle(0, 0));
        ((JCCellStyle) cellStyle).setEditable(true);
        JCComboBoxCellEditor editor =
                new JCComboBoxCellEditor(availableDN.toArray(new String[availableDN.size()]));
        editor.setEditable(true);
        ((JCCellStyle) cellStyle).setCellEditor(editor);
        dnTable.setCellStyle(JCTable.ALLCELLS, 0, cellStyle);
        dnTable.setPopupMenuEnabled(true);
        updateRemoveButton();
    }

    /**
     * The new row holds an empty OctetString, which getDN and saveProperties turn into an empty
     * hex string rather than skipping.
     */
    final void addRow() {
        Vector<OctetString> newEntry = new Vector<OctetString>();
        newEntry.add(new OctetString());
        model.addRow(Integer.MAX_VALUE, null, newEntry);
        updateRemoveButton();
    }

    /**
     * Each selected range deletes end_row - start_row + 1 rows from start_row, after
     * TableUtils.setRangeAfterCopy has processed it. For example, a range from row 2 to row 4
     * removes three rows. A null selection removes nothing.
     */
    final void removeSelectedRows() {
        Collection<?> rows = dnTable.getSelectedCells();
        if (rows == null) {
            return;
        }
        for (Iterator<?> it = rows.iterator(); it.hasNext();) {
            JCCellRange range = (JCCellRange) it.next();
            TableUtils.setRangeAfterCopy(range);
            model.deleteRows(range.start_row,
                    range.end_row - range.start_row + 1);
        }
        updateRemoveButton();
    }

    /**
     * Skips the placeholder row 0. OctetString cells become hex text, String cells are taken as
     * they are, and null cells are left out, so the list can be shorter than the row count minus
     * one.
     */
    public java.util.List<String> getDN() {
        java.util.List<String> result = new ArrayList<String>(model.getNumRows());
        for (int i = 1; i < model.getNumRows(); i++) {
            Object objValue = model.getTableDataItem(i, 0);
            String value = (objValue instanceof OctetString)
                    ? ((OctetString) objValue).toHexString() : (String) objValue;
            if (value != null) {
                result.add(value);
            }
        }
        return result;
    }

    /**
     * Runs later on the Swing event thread: it clears the model, re-creates the empty placeholder
     * row and appends one String row per entry in list order.
     */
    public void setMappings(final java.util.List<String> dnList) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                model.setNumRows(0);
                model.addRow(Integer.MAX_VALUE, null, null);
                for (String dnString : dnList) {
                    Vector<String> newEntry = new Vector<String>(1);
                    newEntry.add(dnString);
                    model.addRow(Integer.MAX_VALUE, null, newEntry);
                }
            }

        });
    }

    /**
     * Cancelling any selection that starts at row 0 keeps the hidden placeholder from being
     * selected and then deleted by removeSelectedRows.
     */
    public void beforeSelect(JCSelectEvent e) {
        if (e.getStartRow() == 0) {
            e.setCancelled(true);
        }
    }

    public void select(JCSelectEvent e) {
    }

    public void afterSelect(JCSelectEvent e) {
        updateRemoveButton();
    }

    /**
     * Remove is enabled only when something is selected and at least one row exists besides the
     * placeholder.
     */
    private void updateRemoveButton() {
        removeButton.setEnabled((dnTable.getSelectedCells() != null) &&
                (model.getNumRows() > 1));
    }

    public JPanel getPanel() {
        return this;
    }

    public String getShortTitle() {
        return "TLS Accepted " + type.toString();
    }

    public String getTitle() {
        return "TLS Accepted " + type.toString() + " List";
    }

    public String getDescription() {
        return "The TLS protocol requires client and server authentication by exchanging "
                + "X509 certificates. The remote SNMP entity then needs to accept the "
                + "presented certificate based on key attributes of the certificate. "
                + "Such an attribute is either the subject distinguished name (DN) or "
                + "the issuer DN of the certificate.\n"
                + "You can here specify a list of accepted certificate DNs.";
    }

    public String getTooltip() {
        return "";
    }

    /**
     * Writes every row after the placeholder as a String array sized to the column count,
     * converting OctetString cells to hex; null cells stay null in the array. The key is the fixed
     * prefix plus the DnType name, for example mibexplorer.transport.tls.accepted.SubjectDN.
     */
    public void saveProperties(UserConfigFile prefs) {
        java.util.List<String[]> table = new ArrayList<String[]>(model.getNumRows());
        for (int row = 1; row < model.getNumRows(); row++) {
            String[] dn = new String[model.getNumColumns()];
            for (int col = 0; col < dn.length; col++) {
                Object objValue = model.getTableDataItem(row, col);
                if (objValue instanceof OctetString) {
                    objValue = ((OctetString) objValue).toHexString();
                }
                if (objValue != null) {
                    dn[col] = objValue.toString();
                }
            }
            table.add(dn);
        }
        prefs.putTable(new String[]{"mibexplorer.transport.tls.accepted." +
                    type.toString()}, table);
    }

    public boolean isOK() {
        return true;
    }

    /**
     * Trims the model back to the placeholder row, or creates it when the model is empty, so
     * loaded rows always start at row 1. Each stored entry then becomes one String row, and a null
     * first cell loads as an empty string.
     */
    public void loadProperties(UserConfigFile prefs) {
        if (model.getNumRows() > 1) {
            model.setNumRows(1);
        } else if (model.getNumRows() == 0) {
            model.addRow(Integer.MAX_VALUE, null, null);
        }
        java.util.List<String[]> t = prefs.getTable(new String[]{"mibexplorer.transport.tls.accepted."
                    + type.toString()});
        for (String[] dn : t) {
            Vector<String> newEntry = new Vector<String>(dn.length);
            newEntry.add((dn[0] != null) ? dn[0] : "");
            model.addRow(Integer.MAX_VALUE, null, newEntry);
        }
    }
}
