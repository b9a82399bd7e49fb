// Stand-in for the JClass class com.klg.jclass.table.JCTraverseCellEvent, written from the
// project's calls: the current cell moves from one cell to the next.
package com.klg.jclass.table;

import java.util.EventObject;

public class JCTraverseCellEvent extends EventObject {

  /** Moved by a mouse click. */
  public static final int MOUSE = 0;
  /** Moved by the keyboard or by the program. */
  public static final int KEY = 1;

  private final int row;
  private final int column;
  private int nextRow;
  private int nextColumn;
  private final int traverseType;

  public JCTraverseCellEvent(Object source, int row, int column, int nextRow, int nextColumn,
                             int traverseType) {
    super(source);
    this.row = row;
    this.column = column;
    this.nextRow = nextRow;
    this.nextColumn = nextColumn;
    this.traverseType = traverseType;
  }

  public int getRow() {
    return row;
  }

  public int getColumn() {
    return column;
  }

  public int getNextRow() {
    return nextRow;
  }

  public int getNextColumn() {
    return nextColumn;
  }

  public int getTraverseType() {
    return traverseType;
  }
}
