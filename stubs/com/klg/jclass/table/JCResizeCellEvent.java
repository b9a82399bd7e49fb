// Stand-in for the JClass class com.klg.jclass.table.JCResizeCellEvent, written from the
// project's calls: a column of a JCTable is being resized by the user.
package com.klg.jclass.table;

import java.util.EventObject;

public class JCResizeCellEvent extends EventObject {

  private final int column;
  private final int newWidth;

  public JCResizeCellEvent(JCTable source, int column, int newWidth) {
    super(source);
    this.column = column;
    this.newWidth = newWidth;
  }

  public JCTable getTable() {
    return (JCTable) getSource();
  }

  public int getColumn() {
    return column;
  }

  public int getNewWidth() {
    return newWidth;
  }
}
