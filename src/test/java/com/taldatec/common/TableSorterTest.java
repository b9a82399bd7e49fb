/*
 * Fills a two-column vector data source, shows it in a list table and attaches a sorter. It then
 * fires synthetic clicks on a header cell and reads each column back through the table's data
 * view, which carries the sorted order.
 */
package com.taldatec.common;

import static org.junit.Assert.assertArrayEquals;

import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.table.JTableHeader;

import org.junit.Test;

import com.klg.jclass.table.JCListTable;
import com.klg.jclass.table.data.JCVectorDataSource;

/**
 * A click on a column header sorts the rows by that column, a second click in
 * the other direction.
 */
public class TableSorterTest {

  /**
   * Reads through the data view, not the data source, because the view carries the sorted order.
   */
  private static Object[] column(JCListTable table, int column) {
    Object[] values = new Object[table.getNumRows()];
    for (int i = 0; i < values.length; i++) {
      values[i] = table.getDataView().getTableDataItem(i, column);
    }
    return values;
  }

  /**
   * Dispatches a single MOUSE_CLICKED event one pixel inside the column's header cell, at y 1 and
   * with no modifiers, straight to the header component.
   */
  private static void clickHeader(JCListTable table, int column) {
    JTableHeader header = table.getCellAreaHandler().getCellArea().getTableHeader();
    int x = header.getHeaderRect(column).x + 1;
    header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0L, 0, x, 1, 1, false));
  }

  @Test
  public void headerClicksSortAscendingThenDescending() {
    JCVectorDataSource data = new JCVectorDataSource();
    data.setNumColumns(2);
    data.setColumnLabel(0, "Name");
    data.setColumnLabel(1, "Count");
    Object[][] rows = { {"b", 10}, {"a", 9}, {"c", null}, {"d", 100} };
    for (Object[] row : rows) {
      Vector v = new Vector();
      v.add(row[0]);
      v.add(row[1]);
      data.addRow(Integer.MAX_VALUE, null, v);
    }
    JCListTable table = new JCListTable(data);
    // The sorter is not kept; the test relies on its constructor hooking into the table so that
    // header clicks reach it.
    new TableSorter(table, data);

    clickHeader(table, 1);
    // numbers by value, the empty cell first
    assertArrayEquals(new Object[] {null, 9, 10, 100}, column(table, 1));
    // Whole rows move with the sort: c carries the empty count, a 9, b 10 and d 100.
    assertArrayEquals(new Object[] {"c", "a", "b", "d"}, column(table, 0));
    clickHeader(table, 1);
    assertArrayEquals(new Object[] {100, 10, 9, null}, column(table, 1));
  }
}
