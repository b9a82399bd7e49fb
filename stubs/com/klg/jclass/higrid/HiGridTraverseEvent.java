// Stand-in for the JClass class com.klg.jclass.higrid.HiGridTraverseEvent, written from the project's calls.
package com.klg.jclass.higrid;

import java.util.EventObject;

/**
 * Tells that the current cell of the grid moved.
 */
public class HiGridTraverseEvent extends EventObject {

  private final CellPosition position;

  public HiGridTraverseEvent(Object source, CellPosition position) {
    super(source);
    this.position = position;
  }

  public CellPosition getPosition() {
    return position;
  }
}
