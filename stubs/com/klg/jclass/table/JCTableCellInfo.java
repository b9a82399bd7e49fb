// Stand-in for the JClass class com.klg.jclass.table.JCTableCellInfo, written from the project's
// calls: a cell of a JCTable (view row and column) with its value and style.
package com.klg.jclass.table;

import com.klg.jclass.cell.JCCellInfo;

public class JCTableCellInfo implements JCCellInfo {

  private JCTable table;
  private Object value;
  private int row;
  private int column;
  private CellStyleModel cellStyle;

  public JCTableCellInfo() {
  }

  public void initialize(JCTable table, Object value, int row, int column,
                         CellStyleModel cellStyle) {
    this.table = table;
    this.value = value;
    this.row = row;
    this.column = column;
    this.cellStyle = cellStyle;
  }

  public JCTable getTable() {
    return table;
  }

  public Object getValue() {
    return value;
  }

  public int getRow() {
    return row;
  }

  public int getColumn() {
    return column;
  }

  public CellStyleModel getCellStyle() {
    return cellStyle;
  }
}
