// Stand-in for the JClass interface com.klg.jclass.util.JCTableDataModel, written from the
// project's calls: read access to a grid of values with row and column labels.
package com.klg.jclass.util;

public interface JCTableDataModel {
  int getNumRows();

  int getNumColumns();

  Object getTableDataItem(int row, int column);

  Object getTableRowLabel(int row);

  Object getTableColumnLabel(int column);
}
