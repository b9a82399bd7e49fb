// Stand-in for the JClass interface com.klg.jclass.table.SortableDataViewModel, written from the
// project's calls: a data view whose rows may be shown in another order than the data source's.
package com.klg.jclass.table;

import java.util.Comparator;

public interface SortableDataViewModel extends DataViewModel {
  /** The data source row shown at a view row. */
  int getDataRow(int viewRow);

  /** The view row showing a data source row, or -1. */
  int getViewRow(int dataRow);

  int getDataColumn(int viewColumn);

  /** Orders the view rows by the given comparison of data source rows (stable). */
  void sort(Comparator<Integer> dataRowComparator);

  /** Shows the rows in the data source's order again. */
  void resetSortedRows();
}
