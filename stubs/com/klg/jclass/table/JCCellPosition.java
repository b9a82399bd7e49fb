// Stand-in for the JClass class com.klg.jclass.table.JCCellPosition, written from the project's
// calls.
package com.klg.jclass.table;

public class JCCellPosition {
  public int row;
  public int column;

  public JCCellPosition() {
    this(-999, -999);
  }

  public JCCellPosition(int row, int column) {
    this.row = row;
    this.column = column;
  }
}
