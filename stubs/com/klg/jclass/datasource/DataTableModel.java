// Stand-in for the JClass interface com.klg.jclass.datasource.DataTableModel, written from the project's calls.
package com.klg.jclass.datasource;

/**
 * A table of rows in a tree of tables. Rows are named by bookmarks (numbers that stay with a
 * row), cells by bookmark and column identifier. A table below another one belongs to a row of
 * it (its parent bookmark).
 */
public interface DataTableModel {

  MetaDataModel getMetaData();

  int getRowCount();

  long getRowIdentifier(int row);

  int getRowIndex(long bookmark);

  long getParentBookmark();

  Object getResultData(long bookmark, String column) throws DataModelException;

  void setValueAt(long bookmark, String column, Object value) throws DataModelException;

  /** Stores the (edited) row, e.g. in the source of the data. */
  void saveRow(long bookmark) throws DataModelException;

  void cancelAllRowChanges(DataModelListener l) throws DataModelException;
}
