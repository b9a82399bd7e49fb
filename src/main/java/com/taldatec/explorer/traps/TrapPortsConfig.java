/*
 * Shows and edits the addresses on which notifications are received, as a two-column table of
 * listen address and status. The constructor only builds an empty table and registers listeners.
 * init must be called next to load the proxy's current rows, because add, remove and getAddresses
 * all use the data source created there. Row 0 is an empty placeholder that is hidden, frozen and
 * blocked from selection, so data rows start at 1. New addresses come from a NewAddressPanel
 * dialog, and getAddresses returns rows in the same row-vector form the proxy supplied.
 */
package com.taldatec.explorer.traps;

import com.taldatec.common.StandardDialog;
import com.taldatec.common.TableSorter;
import com.taldatec.common.table.ExtendedListTable;
import com.taldatec.common.table.TableUtils;
import com.taldatec.util.UserConfigFile;
import com.taldatec.util.gui.VerticalFlowLayout;
import com.klg.jclass.table.JCCellDisplayEvent;
import com.klg.jclass.table.JCCellDisplayListener;
import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.JCSelectEvent;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.data.JCVectorDataSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class TrapPortsConfig extends JPanel implements JCCellDisplayListener,
    JCSelectListener {
  private JCTable table = new ExtendedListTable();
  private BorderLayout layout = new BorderLayout();
  private Border etchedBorder;
  private TitledBorder titledBorder;
  private JPanel buttonPanel = new JPanel();
  private JButton addButton = new JButton();
  private JButton removeButton = new JButton();
  private TrapProxy proxy;
  private JCVectorDataSource dataSource;
  private UserConfigFile config;
  private Frame frame;
  private VerticalFlowLayout buttonLayout = new VerticalFlowLayout();
  private Border emptyBorder;

  public TrapPortsConfig() {
    try {
      jbInit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    table.addSelectListener(this);
    table.addCellDisplayListener(this);
  }

  public void init(Frame frame, TrapProxy proxy) {
    this.frame = frame;
    this.config = config;
    this.proxy = proxy;
    dataSource = new JCVectorDataSource();
    dataSource.setNumColumns(2);
    dataSource.setNumRows(0);
    dataSource.setColumnLabel(0, "Listen Address");
    dataSource.setColumnLabel(1, "Status");
    // This null row becomes the hidden placeholder at index 0.
    dataSource.addRow(Integer.MAX_VALUE, null, null);

    Vector addresses = this.proxy.getCurrentConfig();
    for (int i=0; i < addresses.size(); i++) {
      // Each element of the proxy's configuration is itself a Vector holding one row's address and
      // status.
      dataSource.addRow(Integer.MAX_VALUE, null, (Vector) addresses.elementAt(i));
    }

    new TableSorter(table, dataSource);
    table.setDataSource(dataSource);
    table.setRowHidden(0, true);
    table.setFrozenRows(1);
    table.setPixelWidth(JCTable.ALL, JCTable.VARIABLE);
    table.setVisibleColumns(JCTable.NOVALUE);
    table.setVisibleRows(5);
    table.setRowLabelDisplay(false);
    table.setColumnLabelDisplay(true);
    table.setResizeEven(true);
    // Range selection lets several rows be chosen for removal at once.
    table.setSelectionPolicy(JCTable.SELECT_RANGE);
    updateButtons();
  }

  private void jbInit() throws Exception {
    // A placeholder source keeps the table usable until init installs the real one.
    table.setDataSource(new JCVectorDataSource());
    etchedBorder = new EtchedBorder(EtchedBorder.RAISED, Color.white,
                                    new Color(148, 145, 140));
    titledBorder = new TitledBorder(etchedBorder,
                                    "Notification Listen Addresses");
    emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
    this.setLayout(layout);
    this.setBorder(titledBorder);
    addButton.setText("Add");
    addButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addAddress();
      }
    });
    removeButton.setText("Remove");
    removeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        removeSelectedAddresses();
      }
    });
    buttonPanel.setLayout(buttonLayout);
    buttonLayout.setHgap(10);
    buttonLayout.setVgap(10);
    buttonPanel.setBorder(emptyBorder);
    this.add(table, BorderLayout.CENTER);
    this.add(buttonPanel, BorderLayout.EAST);
    buttonPanel.add(addButton, null);
    buttonPanel.add(removeButton, null);
  }

  final void addAddress() {
    StandardDialog dialog = new StandardDialog(frame,
                                               "New Trap Listen Address", true);
    NewAddressPanel panel = new NewAddressPanel();
    dialog.setCenterPanel(panel);
    dialog.setLocationRelativeTo(this);
    dialog.setVisible(true);
    // Only OK adds a row; a null selection or a duplicate returns early without updating the
    // buttons.
    if (dialog.getResult() == JOptionPane.OK_OPTION) {
      Vector row = new Vector(2);
      String address = panel.getAddress();
      if (address == null) {
        return;
      }
      try {
        address = address.substring(address.indexOf("/")+1)+":"+panel.getPort();
        // Duplicates are found by exact string match against column 0 of every data row.
        for (int i=1; i < dataSource.getNumRows(); i++) {
          if (dataSource.getTableDataItem(i, 0).equals(address)) {
            JOptionPane.showMessageDialog(frame, new String[] {
                "Address "+address+" is already configured!"
            }, "Duplicate Address",
                                          JOptionPane.ERROR_MESSAGE);
            return;
          }
        }
        row.addElement(address);
        // The status starts null, which is not a Boolean, so cellDisplay leaves it as it is.
        row.addElement(null);
        dataSource.addRow(Integer.MAX_VALUE, null, row);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    updateButtons();
  }

  final void removeSelectedAddresses() {
    Collection ranges = table.getSelectedCells();
    if (ranges == null) {
      return;
    }
    Iterator it = ranges.iterator();
    while (it.hasNext()) {
      JCCellRange range = (JCCellRange) it.next();
      // Each selected range is passed through TableUtils.setRangeAfterCopy before its rows are
      // deleted.
      TableUtils.setRangeAfterCopy(range);

      for (int row = range.start_row; row <= range.end_row;  row++) {

      }
      // Deletes end_row - start_row + 1 rows; a range over rows 2 to 4 deletes three rows starting
      // at 2.
      dataSource.deleteRows(range.start_row,
                            (range.end_row - range.start_row) + 1);

    }
    updateButtons();
  }

  public Vector getAddresses() {
    Vector addresses = new Vector();
    // Starting at 1 skips the placeholder, and each row is copied column by column into its own
    // Vector.
    for (int i=1; i < dataSource.getNumRows(); i++) {
      Vector address = new Vector(dataSource.getNumColumns());
      for (int c=0; c < dataSource.getNumColumns(); c++) {
        address.addElement(dataSource.getTableDataItem(i, c));
      }
      addresses.addElement(address);
    }
    return addresses;
  }

  public void cellDisplay(JCCellDisplayEvent e) {
    // Only Boolean status values are rewritten, true as "Active" and false as "Unavailable"; other
    // data keeps its default display.
    if (e.getCellData() instanceof Boolean) {
      if (((Boolean)e.getCellData()).booleanValue()) {
        e.setDisplayData("Active");
      }
      else {
        e.setDisplayData("Unavailable");
      }
    }
  }

  public void beforeSelect(JCSelectEvent e) {
    // Selections that start on the hidden row 0 are cancelled, so the placeholder can never be
    // selected and removed.
    if (e.getStartRow() == 0) {
      e.setCancelled(true);
    }
  }

  public void select(JCSelectEvent e) {
  }

  public void afterSelect(JCSelectEvent e) {
    updateButtons();
  }

  private void updateButtons() {
    // Remove is enabled only when something is selected and at least one data row exists besides
    // the placeholder.
    removeButton.setEnabled(table.getSelectedCells() != null &&
                            (dataSource.getNumRows() > 1));
  }
}
