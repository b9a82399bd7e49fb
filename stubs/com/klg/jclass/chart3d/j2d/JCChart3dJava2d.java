// Stand-in for the JClass class com.klg.jclass.chart3d.j2d.JCChart3dJava2d, written from the project's calls.
package com.klg.jclass.chart3d.j2d;

import com.klg.jclass.chart3d.JCChart3d;

/**
 * A 3D chart drawn with Java2D.
 */
public class JCChart3dJava2d extends JCChart3d {

  /** A new chart, with a first data view when withDataView is set. */
  public static JCChart3d createJava3dChart(boolean withDataView) {
    JCChart3d chart = new JCChart3dJava2d();
    if (withDataView) {
      chart.addDataView(0, 0);
    }
    return chart;
  }
}
