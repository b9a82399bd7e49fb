// Stand-in for the JClass class com.klg.jclass.table.JCEditCellEvent, written from the project's
// calls: the start, commit and end of editing a cell (row and column of the view).
package com.klg.jclass.table;

import java.util.EventObject;

public class JCEditCellEvent extends EventObject {

  private final int row;
  private final int column;
  private final Object value;
  private boolean cancelled;

  public JCEditCellEvent(Object source, int row, int column, Object value) {
    super(source);
    this.row = row;
    this.column = column;
    this.value = value;
  }

  public int getRow() {
    return row;
  }

  public int getColumn() {
    return column;
  }

  public Object getValue() {
    return value;
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
  }
}
