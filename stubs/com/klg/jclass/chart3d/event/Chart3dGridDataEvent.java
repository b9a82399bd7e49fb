// Stand-in for the JClass class com.klg.jclass.chart3d.event.Chart3dGridDataEvent, written from the project's calls.
package com.klg.jclass.chart3d.event;

import com.klg.jclass.chart3d.JCData3dIndex;

import java.util.EventObject;

/**
 * Tells that 3D chart data changed: a type code of what changed and the index of the data it
 * concerns (null for all).
 */
public class Chart3dGridDataEvent extends EventObject {

  private int type;
  private JCData3dIndex index;

  public Chart3dGridDataEvent(Object source, int type, JCData3dIndex index) {
    super(source);
    this.type = type;
    this.index = index;
  }
}
