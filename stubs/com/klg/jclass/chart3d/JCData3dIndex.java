// Stand-in for the JClass class com.klg.jclass.chart3d.JCData3dIndex, written from the project's calls.
package com.klg.jclass.chart3d;

/**
 * Names the data (of a data view) that a 3D data event concerns.
 */
public class JCData3dIndex {

  private Chart3dDataView dataView;

  public JCData3dIndex(Chart3dDataView dataView) {
    this.dataView = dataView;
  }
}
