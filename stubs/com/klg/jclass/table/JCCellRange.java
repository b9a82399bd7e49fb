// Stand-in for the JClass class com.klg.jclass.table.JCCellRange, written from the project's
// calls: a rectangle of cells; a row or column of -1 stands for a whole column or row.
package com.klg.jclass.table;

public class JCCellRange {
  public int start_row;
  public int start_column;
  public int end_row;
  public int end_column;

  public JCCellRange() {
  }

  public JCCellRange(int startRow, int startColumn, int endRow, int endColumn) {
    this.start_row = startRow;
    this.start_column = startColumn;
    this.end_row = endRow;
    this.end_column = endColumn;
  }

  public String toString() {
    return "[" + start_row + "," + start_column + " - " + end_row + "," + end_column + "]";
  }
}
