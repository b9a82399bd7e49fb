/*
 * Moves rows between two JCVectorDataSource lists shown in side-by-side tables, using four
 * buttons: selected rows or all rows, in either direction. Every move goes through move(), which
 * copies each row's cells and label to the end of the target source, deletes the originals from
 * the highest index down, and re-sorts both tables. The data sources sit in protected fields so
 * subclasses can fill them, and setLeftData and setRightData bind each table and its sorter to the
 * same source.
 */
package com.taldatec.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.data.JCVectorDataSource;
import com.taldatec.common.table.ExtendedListTable;
import com.taldatec.common.table.TableUtils;

/**
 * Two lists side by side with buttons between them that move the selected
 * (or all) rows from one list to the other, row labels included.
 */
public class ShufflePanel extends JPanel {

  protected JCVectorDataSource leftData;
  protected JCVectorDataSource rightData;

  private ExtendedListTable leftTable = new ExtendedListTable();
  private ExtendedListTable rightTable = new ExtendedListTable();
  /**
   * Sorters start with no data source; setLeftData and setRightData bind them during construction.
   */
  private TableSorter leftTableSorter = new TableSorter(leftTable, null);
  private TableSorter rightTableSorter = new TableSorter(rightTable, null);
  private TitledBorder leftBorder = BorderFactory.createTitledBorder("");
  private TitledBorder rightBorder = BorderFactory.createTitledBorder("");
  private JButton toRightButton = new JButton(">");
  private JButton allToRightButton = new JButton(">>");
  private JButton toLeftButton = new JButton("<");
  private JButton allToLeftButton = new JButton("<<");

  public ShufflePanel() {
    this(new JCVectorDataSource(), new JCVectorDataSource());
  }

  public ShufflePanel(JCVectorDataSource leftData, JCVectorDataSource rightData) {
    super(new GridBagLayout());
    toRightButton.setToolTipText("Move the selected rows to the right");
    allToRightButton.setToolTipText("Move all rows to the right");
    toLeftButton.setToolTipText("Move the selected rows to the left");
    allToLeftButton.setToolTipText("Move all rows to the left");
    // The lambdas read this.leftData and this.rightData at click time (the constructor parameters
    // would shadow them), so sources replaced later through setLeftData or setRightData are the
    // ones moved.
    toRightButton.addActionListener(e -> moveSelected(leftTable, this.leftData, this.rightData));
    toLeftButton.addActionListener(e -> moveSelected(rightTable, this.rightData, this.leftData));
    allToRightButton.addActionListener(e -> moveAll(this.leftData, this.rightData));
    allToLeftButton.addActionListener(e -> moveAll(this.rightData, this.leftData));

    JPanel buttons = new JPanel(new GridBagLayout());
    JButton[] b = { toRightButton, allToRightButton, toLeftButton, allToLeftButton };
    for (int i = 0; i < b.length; i++) {
      buttons.add(b[i], new GridBagConstraints(0, i, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(2, 5, 2, 5), 0, 0));
    }
    add(wrap(leftTable, leftBorder), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 0), 0, 0));
    add(buttons, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
    add(wrap(rightTable, rightBorder), new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 0, 0));
    // Both tables allow several selection ranges, which moveSelected relies on, and are read-only;
    // row labels are hidden, and they carry each row's object, such as the ModuleInfo in
    // ModulesSelectionPanel.
    for (JCTable t : new JCTable[] { leftTable, rightTable }) {
      t.setSelectionPolicy(JCTable.SELECT_MULTIRANGE);
      t.setRowLabelDisplay(false);
      t.setPixelWidth(JCTable.ALLCELLS, JCTable.VARIABLE_ESTIMATE);
      t.getDefaultCellStyle().setEditable(false);
    }
    setLeftData(leftData);
    setRightData(rightData);
  }

  private static JPanel wrap(JCTable table, TitledBorder border) {
    JPanel p = new JPanel(new BorderLayout());
    p.setBorder(border);
    p.setPreferredSize(new Dimension(250, 250));
    p.add(table, BorderLayout.CENTER);
    return p;
  }

  private void moveSelected(JCTable from, JCVectorDataSource fromData,
                            JCVectorDataSource toData) {
    int[] rows = TableUtils.getSelectedRows(from);
    // Selected rows may repeat or come out of order across ranges, while move needs distinct
    // ascending indexes: {4, 1, 4} becomes {1, 4}.
    rows = Arrays.stream(rows).distinct().sorted().toArray();
    move(fromData, toData, rows);
    // Cleared because the selected indexes now point at other rows.
    from.clearSelection();
  }

  private void moveAll(JCVectorDataSource fromData, JCVectorDataSource toData) {
    // All rows 0 to n-1, already ascending; an empty source gives an empty array, which move
    // ignores.
    int[] rows = new int[fromData.getNumRows()];
    for (int i = 0; i < rows.length; i++) {
      rows[i] = i;
    }
    move(fromData, toData, rows);
  }

  /**
   * Moves the given rows (data rows, ascending) with their labels.
   */
  private void move(JCVectorDataSource fromData, JCVectorDataSource toData, int[] rows) {
    if (rows.length == 0) {
      return;
    }
    // resetSortedRows is called on both tables before the sources change, and both sorters sort
    // again at the end.
    leftTable.resetSortedRows();
    rightTable.resetSortedRows();
    // The first pass copies rows in ascending order, so they arrive at the target's end in their
    // source order; out-of-range indexes are skipped.
    for (int i = 0; i < rows.length; i++) {
      if ((rows[i] < 0) || (rows[i] >= fromData.getNumRows())) {
        continue;
      }
      Vector row = new Vector(fromData.getNumColumns());
      for (int c = 0; c < fromData.getNumColumns(); c++) {
        row.addElement(fromData.getTableDataItem(rows[i], c));
      }
      // The row label goes along with the cells, keeping any object attached to the row.
      toData.addRow(Integer.MAX_VALUE, fromData.getTableRowLabel(rows[i]), row);
    }
    // Deleting from the highest index down keeps the lower indexes valid: for rows {1, 3}, row 3
    // goes first, then row 1, whereas deleting row 1 first would shift old row 3 to index 2.
    for (int i = rows.length - 1; i >= 0; i--) {
      if ((rows[i] >= 0) && (rows[i] < fromData.getNumRows())) {
        fromData.deleteRows(rows[i], 1);
      }
    }
    leftTableSorter.sort();
    rightTableSorter.sort();
  }

  public void setLeftData(JCVectorDataSource data) {
    leftData = data;
    // The field, the table and the sorter must share one source, since move edits the field's
    // source and then sorts through the sorter.
    leftTable.setDataSource(data);
    leftTableSorter.setDataSource(data);
  }

  public void setRightData(JCVectorDataSource data) {
    rightData = data;
    rightTable.setDataSource(data);
    rightTableSorter.setDataSource(data);
  }

  public JCVectorDataSource getRightData() {
    return rightData;
  }

  public ExtendedListTable getLeftTable() {
    return leftTable;
  }

  public ExtendedListTable getRightTable() {
    return rightTable;
  }

  public TableSorter getLeftTableSorter() {
    return leftTableSorter;
  }

  public TableSorter getRightTableSorter() {
    return rightTableSorter;
  }

  public void setLeftTitle(String title) {
    leftBorder.setTitle(title);
    // Changing a TitledBorder's title does not repaint the panel by itself.
    repaint();
  }

  public void setRightTitle(String title) {
    rightBorder.setTitle(title);
    repaint();
  }

  public void setToolTipText(String text) {
    // Passes the tooltip on to both tables, which cover most of the panel.
    super.setToolTipText(text);
    leftTable.setToolTipText(text);
    rightTable.setToolTipText(text);
  }
}
