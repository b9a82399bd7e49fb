// Stand-in for the JClass class com.klg.jclass.higrid.HiGridFormatNodeEvent, written from the project's calls.
package com.klg.jclass.higrid;

import java.util.EventObject;

/**
 * Tells that the grid is about to show the rows of a kind of table.
 */
public class HiGridFormatNodeEvent extends EventObject {

  private final FormatNode formatNode;

  public HiGridFormatNodeEvent(Object source, FormatNode formatNode) {
    super(source);
    this.formatNode = formatNode;
  }

  public FormatNode getFormatNode() {
    return formatNode;
  }
}
