// Stand-in for the JClass class com.klg.jclass.table.JCSelectEvent, written from the project's
// calls: a selection of a range of cells (row or column -1 stands for a whole column or row).
package com.klg.jclass.table;

import java.util.EventObject;

public class JCSelectEvent extends EventObject {

  public static final int INITIAL = 1;
  public static final int EXTEND = 2;
  public static final int ADD = 3;
  /** The selection is complete. */
  public static final int END = 4;
  public static final int DESELECT = 5;

  private final int startRow;
  private final int startColumn;
  private final int endRow;
  private final int endColumn;
  private final int action;
  private boolean cancelled;

  public JCSelectEvent(Object source, int startRow, int startColumn, int endRow, int endColumn,
                       int action) {
    super(source);
    this.startRow = startRow;
    this.startColumn = startColumn;
    this.endRow = endRow;
    this.endColumn = endColumn;
    this.action = action;
  }

  public int getStartRow() {
    return startRow;
  }

  public int getStartColumn() {
    return startColumn;
  }

  public int getEndRow() {
    return endRow;
  }

  public int getEndColumn() {
    return endColumn;
  }

  public int getAction() {
    return action;
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
  }
}
