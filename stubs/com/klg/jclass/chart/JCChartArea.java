// Part of the stand-in for the JClass chart (com.klg.jclass.chart): the plot area of a chart,
// with its axes and its 3D effect settings (depth, elevation, rotation).
package com.klg.jclass.chart;

import java.util.List;

public class JCChartArea {

  private final List<JCAxis> xAxes;
  private final List<JCAxis> yAxes;
  private int depth;
  private int elevation;
  private int rotation;

  JCChartArea(List<JCAxis> xAxes, List<JCAxis> yAxes) {
    this.xAxes = xAxes;
    this.yAxes = yAxes;
  }

  public JCAxis getXAxis(int index) {
    return xAxes.get(index);
  }

  public JCAxis getYAxis(int index) {
    return yAxes.get(index);
  }

  public int getDepth() {
    return depth;
  }

  public void setDepth(int depth) {
    this.depth = depth;
  }

  public int getElevation() {
    return elevation;
  }

  public void setElevation(int elevation) {
    this.elevation = elevation;
  }

  public int getRotation() {
    return rotation;
  }

  public void setRotation(int rotation) {
    this.rotation = rotation;
  }
}
