/*
 * Gives printing code the visible part of a JClass table: the indexes of rows and columns that are
 * not hidden, the column labels, and the cell text read through the table's data view.
 * createPageTable copies these into a document's page table, headers first, and TableFlow uses the
 * same accessors to draw its own pages.
 */
package com.taldatec.common.table.print;

import javax.swing.JComponent;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.table.DataViewModel;
import com.klg.jclass.table.JCTable;

/**
 * The rows of a table, as shown (sorted, without hidden rows and columns),
 * to print.
 */
public class JCTableView implements PageTableView {

  private JCTable table;

  public void setTable(JCTable table) {
    this.table = table;
  }

  public JComponent createView() {
    return table;
  }

  public JCPageTable createPageTable(JCDocument doc) {
    int[] columns = getColumns();
    // The page table is created with at least one column even when no column is shown.
    JCPageTable pageTable = new JCPageTable(doc, Math.max(columns.length, 1));
    JCPageTable header = pageTable.createHeaders();
    for (int c = 0; c < columns.length; c++) {
      header.printToCell(0, c, getColumnLabel(columns[c]));
    }
    int[] rows = getRows();
    for (int r = 0; r < rows.length; r++) {
      for (int c = 0; c < columns.length; c++) {
        pageTable.printToCell(r, c, getText(rows[r], columns[c]));
      }
    }
    return pageTable;
  }

  /**
   * Returns the view rows shown.
   */
  int[] getRows() {
    int n = (table == null) ? 0 : table.getNumRows();
    // With no table set this gives an empty array; otherwise it gives the view rows that are not
    // hidden, in view order.
    return java.util.stream.IntStream.range(0, n).filter(r -> !table.isRowHidden(r)).toArray();
  }

  /**
   * Returns the columns shown.
   */
  int[] getColumns() {
    int n = (table == null) ? 0 : table.getNumColumns();
    return java.util.stream.IntStream.range(0, n).filter(c -> !table.isColumnHidden(c)).toArray();
  }

  String getColumnLabel(int column) {
    DataViewModel view = table.getDataView();
    Object label = (view == null) ? null : view.getTableColumnLabel(column);
    // A missing view or label prints as empty text.
    return (label == null) ? "" : label.toString();
  }

  String getText(int row, int column) {
    Object value = table.getDataView().getObject(row, column);
    // A null cell value prints as empty text.
    return (value == null) ? "" : value.toString();
  }
}
