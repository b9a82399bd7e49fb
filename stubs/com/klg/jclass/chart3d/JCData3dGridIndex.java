// Stand-in for the JClass class com.klg.jclass.chart3d.JCData3dGridIndex, written from the project's calls.
package com.klg.jclass.chart3d;

/**
 * Names a grid point (x and y index; -100 for all) that a 3D data event concerns.
 */
public class JCData3dGridIndex extends JCData3dIndex {

  private int x;
  private int y;

  public JCData3dGridIndex(int x, int y) {
    this(null, x, y);
  }

  public JCData3dGridIndex(Chart3dDataView dataView, int x, int y) {
    super(dataView);
    this.x = x;
    this.y = y;
  }
}
