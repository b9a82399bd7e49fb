// Stand-in for the JClass class com.klg.jclass.higrid.CellPosition, written from the project's calls.
package com.klg.jclass.higrid;

/**
 * A cell of the grid: a row and a column.
 */
public class CellPosition {

  private final RowNode rowNode;
  private final int columnIndex;

  public CellPosition(RowNode rowNode, int columnIndex) {
    this.rowNode = rowNode;
    this.columnIndex = columnIndex;
  }

  public RowNode getRowNode() {
    return rowNode;
  }

  public int getColumnIndex() {
    return columnIndex;
  }
}
