// Stand-in for the JClass class com.klg.jclass.higrid.RowNode, written from the project's calls.
package com.klg.jclass.higrid;

import com.klg.jclass.datasource.DataTableModel;

/**
 * A row shown in the grid: the table and row (bookmark) it shows and its format.
 */
public class RowNode {

  private final DataTableModel table;
  private final long bookmark;
  private final RowFormat rowFormat;

  public RowNode(DataTableModel table, long bookmark, RowFormat rowFormat) {
    this.table = table;
    this.bookmark = bookmark;
    this.rowFormat = rowFormat;
  }

  public DataTableModel getDataTableModel() {
    return table;
  }

  public long getBookmark() {
    return bookmark;
  }

  public RowFormat getRowFormat() {
    return rowFormat;
  }
}
