/*
 * Provides a Swing preferences panel for editing a list of accepted TLS certificate distinguished
 * names, either subject or issuer as chosen at construction. The constructor calls init to build a
 * one-column editable model whose combo-box editor offers the available DNs, then lays out the
 * table beside Add and Remove buttons. Row 0 of the model is a hidden, frozen placeholder that
 * cannot be selected, so getDN, saveProperties and loadProperties all read data from row 1 on.
 * Selection changes and row edits keep the Remove button's enabled state current.
 */
package com.taldatec.explorer.cfg;

import com.taldatec.common.PreferencesItem;
import com.taldatec.common.TableSorter;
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
import com.klg.jclass.table.data.JCEditableVectorDataSource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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

/**
 * Listens to its own table's selections so it can veto the placeholder row and refresh the Remove
 * button.
 */
public class TlsAcceptedDN
    extends JPanel implements PreferencesItem, JCCellDisplayListener, JCSelectListener {

  /**
   * Chooses which certificate attribute the list applies to; the constant's name appears in the
   * titles and the property key.
   */
  public enum DnType {SubjectDN, IssuerDN}

  protected DnType type;
  private static final String[] COLUMN_LABELS = new String[]{
      "Distinguished Name (DN)"};
  protected JCEditableVectorDataSource model;
  /**
   * Refuses the popup for every cell, whatever popup setting init gives the table.
   */
  private ExtendedListTable table = new ExtendedListTable() {
    public final boolean isPopupAllowed(int dataRow, int dataColumn) {
      return false;
    }
  };
  private GridBagLayout layout = new GridBagLayout();
  private JPanel buttonPanel = new JPanel();
  private JButton addButton = new JButton();
  private JButton removeButton = new JButton();
  private VerticalFlowLayout buttonLayout = new VerticalFlowLayout();
  private Border panelBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);

  /**
   * Constructs an empty accepted DN configuration panel
   **/
  public TlsAcceptedDN() {
    this(Collections.<String>emptyList(), DnType.SubjectDN);
  }

  public TlsAcceptedDN(List<String> availableDN, DnType type) {
    this.type = type;
    // init creates the model before anything reads it, and its closing updateRemoveButton call
    // already needs both the model and removeButton.
    init(availableDN);
    try {
      this.setLayout(layout);
      addButton.setText("Add");
      addButton.addActionListener(new ActionListener() {
        public final void actionPerformed(ActionEvent ae) {
          addEmptyRow();
        }
      });
      removeButton.setText("Remove");
      removeButton.addActionListener(new ActionListener() {
        public final void actionPerformed(ActionEvent ae) {
          removeSelectedRows();
        }
      });
      buttonPanel.setLayout(buttonLayout);
      buttonLayout.setHgap(10);
      buttonLayout.setVgap(10);
      buttonPanel.setBorder(panelBorder);
      this.setBorder(null);
      this.add(table, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
          , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
      this.add(buttonPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
          , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      buttonPanel.add(addButton, null);
      buttonPanel.add(removeButton, null);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // Hides and freezes row 0 again after layout, keeping the placeholder out of view and out of
    // scrolling.
    table.setRowHidden(0, true);
    table.setFrozenRows(1);
    table.addSelectListener(this);
  }

  public void cellDisplay(JCCellDisplayEvent e) {
  }

  /**
   * Each call replaces the model with a fresh empty one, dropping earlier rows; the DNs passed in
   * become combo-box choices, not rows.
   */
  public void init(List<String> availableDN) {
    model = new JCEditableVectorDataSource();
    model.setNumColumns(COLUMN_LABELS.length);
    model.setColumnLabels(COLUMN_LABELS);
    new TableSorter(table, model);

    table.setDataSource(model);
    table.setRowHidden(0, true);
    table.setFrozenRows(1);
    table.setPixelWidth(-998, 73 + 32928);
    table.setCharHeight(-998, 1);
    table.setVisibleColumns(-999);
    table.setVisibleRows(5);
    table.setVertSBDisplay(1);
    table.setRowLabelDisplay(false);
    table.setColumnLabelDisplay(true);
    table.setResizeEven(true);
    table.setSelectionPolicy(2);
    // Copies the style of cell (0,0) and makes it editable through an editable combo box, so a
    // user may pick a listed DN or type a new one.
    CellStyleModel style = new JCCellStyle(table.getCellStyle(0, 0));
    style.setEditable(true);
    JCComboBoxCellEditor cellEditor =
        new JCComboBoxCellEditor(availableDN.toArray(new String[0]));

    cellEditor.setEditable(true);
    style.setCellEditor(cellEditor);
    table.setCellStyle(-997, 0, style);
    table.setPopupMenuEnabled(true);
    updateRemoveButton();
  }

  final void addEmptyRow() {
    Vector vec = new Vector();
    vec.add(new OctetString());
    // Integer.MAX_VALUE as the position places the row after all existing rows; the cell starts as
    // an empty OctetString.
    model.addRow(Integer.MAX_VALUE, null, vec);
    updateRemoveButton();
  }

  /**
   * Deletes each selected range as a block of end minus start plus one rows; a range from row 2 to
   * row 4 deletes 3 rows starting at row 2.
   */
  final void removeSelectedRows() {
    Collection rows = table.getSelectedCells();
    // With no selection nothing is deleted and the Remove button keeps its state.
    if (rows == null) {
      return;
    }

    Iterator it = rows.iterator();
    while (it.hasNext()) {
      JCCellRange range = (JCCellRange)it.next();
      TableUtils.setRangeAfterCopy(range);
      model.deleteRows(range.start_row, range.end_row - range.start_row + 1);
    }

    updateRemoveButton();
  }

  /**
   * Skips null cells, so the result can be shorter than the row count minus one; an unedited new
   * row yields its OctetString's string form.
   */
  public List<String> getDN() {
    List<String> result = new ArrayList<String>(model.getNumRows());
    for (int i=1; i<model.getNumRows(); i++) {
      // newly added rows hold an OctetString until edited
      Object name = model.getTableDataItem(i, 0);
      if (name != null) {
        result.add(name.toString());
      }
    }
    return result;
  }

  /**
   * Runs on the Swing event thread, so the model changes only after this method returns; the
   * caller must not alter dnList meanwhile, as it is read then.
   */
  public void setMappings(final List<String> dnList) {
     SwingUtilities.invokeLater(new Runnable() {
       public void run() {
         model.setNumRows(0);
         // Restores the empty placeholder row 0 before adding one row per DN in list order.
         model.addRow(Integer.MAX_VALUE, null, null);
         for (String dn : dnList) {
           Vector rowData = new Vector(1);
           rowData.add(dn);
           model.addRow(Integer.MAX_VALUE, null, rowData);
         }
       }
     });
  }

  public void beforeSelect(JCSelectEvent e) {
    // Any selection starting on the hidden placeholder row is cancelled, so that row can never be
    // removed.
    if (e.getStartRow() == 0) {
      e.setCancelled(true);
    }
  }

  public void afterSelect(JCSelectEvent e) {
    updateRemoveButton();
  }

  public void select(JCSelectEvent e) {
  }

  private void updateRemoveButton() {
    // With only the placeholder row left the button stays disabled even if a selection exists.
    removeButton.setEnabled(
        table.getSelectedCells() != null && model.getNumRows() > 1);
  }

  public JPanel getPanel() {
    return this;
  }

  public String getShortTitle() {
    // Yields, for example, "TLS Accepted IssuerDN", since the enum constant's name is used as is.
    return "TLS Accepted " + type.toString();
  }

  public String getTitle() {
    return "TLS Accepted " + type.toString() + " List";
  }

  public String getDescription() {
    return "The TLS protocol requires client and server authentication by exchanging X509" +
        " certificates. The remote SNMP entity then needs to accept the presented certificate" +
        " based on key attributes of the certificate. Such an attribute is either the subject" +
        " distinguished name (DN) or the issuer DN of the certificate.\n" +
        "You can here specify a list of accepted certificate DNs.";
  }

  public String getTooltip() {
    return "";
  }

  public void saveProperties(UserConfigFile properties) {
    List<String[]> table = new ArrayList<String[]>(model.getNumRows());
    for (int i=1; i<model.getNumRows(); i++) {
      String[] row = new String[model.getNumColumns()];
      for (int j=0; j<row.length; j++) {
        Object item = model.getTableDataItem(i, j);
        if (item instanceof OctetString) {
          // OctetString cells, such as unedited new rows, are stored as hex strings; null cells
          // stay null in the row array.
          item = ((OctetString)item).toHexString();
        }
        if (item != null) {
          row[j] = item.toString();
        }
      }
      table.add(row);
    }
    // The key ends with the type name, for example mibexplorer.transport.tls.accepted.SubjectDN,
    // and must match the key loadProperties reads.
    properties.putTable(new String[]{"mibexplorer.transport.tls.accepted." + type.toString()}, table);

  }

  public boolean isOK() {
    return true;
  }

  public void loadProperties(UserConfigFile properties) {
    // Cuts the model back to the placeholder row first, so loading twice does not duplicate
    // entries.
    if (model.getNumRows() > 1) {
      model.setNumRows(1);
    }
    List<String[]> table =
        properties.getTable(new String[]{"mibexplorer.transport.tls.accepted." + type.toString()});
    for (String[] row : table) {
      Vector vec = new Vector(row.length);
      // Only the first stored column is read, and a null entry becomes an empty string.
      vec.add(row[0] != null ? row[0] : "");
      model.addRow(Integer.MAX_VALUE, null, vec);
    }
  }
}
