/*
 * Builds one-column tables of names, then sorts or selects rows in the table's view. The tests
 * check that the utility methods translate the view selection into data rows when reading,
 * removing or moving them, and they read results back from the data source itself.
 */
package com.taldatec.common.table;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.klg.jclass.table.JCListTable;
import com.klg.jclass.table.SortableDataViewModel;
import com.klg.jclass.table.data.JCVectorDataSource;

import java.util.Vector;

import org.junit.Test;

/**
 * Row operations on a list table whose view is sorted: the selected view rows map to the data
 * rows they show.
 */
public class TableUtilsTest {

  private static JCVectorDataSource names(String... names) {
    JCVectorDataSource data = new JCVectorDataSource();
    data.setNumColumns(1);
    for (String name : names) {
      Vector row = new Vector();
      row.add(name);
      data.addRow(Integer.MAX_VALUE, null, row);
    }
    return data;
  }

  /**
   * Reads the data source directly, in data order, whatever the view's sort.
   */
  private static Object[] column(JCVectorDataSource data) {
    Object[] values = new Object[data.getNumRows()];
    for (int i = 0; i < values.length; i++) {
      values[i] = data.getTableDataItem(i, 0);
    }
    return values;
  }

  @Test
  public void selectedRowsOfASortedViewAreTheirDataRows() {
    JCVectorDataSource data = names("delta", "alpha", "charlie", "bravo");
    JCListTable table = new JCListTable();
    // The comparator below receives data row indices and orders them by name, so the view becomes
    // alpha (1), bravo (3), charlie (2), delta (0).
    table.setDataSource(data);
    ((SortableDataViewModel) table.getDataView()).sort(
        (a, b) -> ((String) data.getTableDataItem(a, 0))
            .compareTo((String) data.getTableDataItem(b, 0)));

    // rows 1..2 of the view show bravo and charlie
    table.setRowSelection(1, 2);
    assertArrayEquals(new int[] {3, 2}, TableUtils.getSelectedRows(table));
    // The first selected view row, bravo, maps to data row 3.
    assertEquals(3, TableUtils.getFirstSelectedRow(table));
    assertEquals("bravo\ncharlie\n", TableUtils.selectionAsString(table, 0, 0, true, null));

    // their data rows descend (3, 2): both go, and no other row
    TableUtils.removeSelectedRows(table, data);
    assertArrayEquals(new Object[] {"delta", "alpha"}, column(data));
    assertEquals(2, table.getNumRows());
    // The view stays sorted after the removal: alpha, now data row 1, is shown first.
    assertEquals("alpha", table.getDataView().getTableDataItem(0, 0));
  }

  @Test
  public void movedRowKeepsItsSelection() {
    JCVectorDataSource data = names("a", "b", "c", "d");
    JCListTable table = new JCListTable();
    table.setDataSource(data);
    // No sort here, so view rows and data rows coincide, and row 1 is b.
    table.setRowSelection(1, 1);

    // Moving by +1 swaps b with c and the selection follows to row 2; moving by -1 undoes both.
    assertTrue(TableUtils.moveSelectedRow(table, data, 1));
    assertArrayEquals(new Object[] {"a", "c", "b", "d"}, column(data));
    assertEquals(2, TableUtils.getFirstSelectedRow(table));

    assertTrue(TableUtils.moveSelectedRow(table, data, -1));
    assertArrayEquals(new Object[] {"a", "b", "c", "d"}, column(data));
    assertEquals(1, TableUtils.getFirstSelectedRow(table));
  }
}
