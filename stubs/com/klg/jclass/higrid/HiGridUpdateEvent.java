// Stand-in for the JClass class com.klg.jclass.higrid.HiGridUpdateEvent, written from the project's calls.
package com.klg.jclass.higrid;

import java.util.EventObject;

/**
 * Tells that the grid made a row.
 */
public class HiGridUpdateEvent extends EventObject {

  private final RowNode rowNode;

  public HiGridUpdateEvent(Object source, RowNode rowNode) {
    super(source);
    this.rowNode = rowNode;
  }

  public RowNode getRowNode() {
    return rowNode;
  }
}
