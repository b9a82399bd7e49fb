// Stand-in for the JClass class com.klg.jclass.chart3d.JCChart3dArea, written from the project's calls.
package com.klg.jclass.chart3d;

/**
 * The plot area of a 3D chart: its three axes and the plot cube with the scale of each axis.
 */
public class JCChart3dArea {

  private final JCChart3d chart;
  private final JCAxis xAxis = new JCAxis("X");
  private final JCAxis yAxis = new JCAxis("Y");
  private final JCAxis zAxis = new JCAxis("Z");
  private final PlotCube plotCube = new PlotCube();

  JCChart3dArea(JCChart3d chart) {
    this.chart = chart;
  }

  public JCChart3d getChart3d() {
    return chart;
  }

  public JCAxis getXAxis() {
    return xAxis;
  }

  public JCAxis getYAxis() {
    return yAxis;
  }

  public JCAxis getZAxis() {
    return zAxis;
  }

  public PlotCube getPlotCube() {
    return plotCube;
  }

  /** The relative size of the plot along each axis. */
  public static class PlotCube {

    private double xScale = 1.0;
    private double yScale = 1.0;
    private double zScale = 1.0;

    public double getXScale() {
      return xScale;
    }

    public void setXScale(double xScale) {
      this.xScale = xScale;
    }

    public double getYScale() {
      return yScale;
    }

    public void setYScale(double yScale) {
      this.yScale = yScale;
    }

    public double getZScale() {
      return zScale;
    }

    public void setZScale(double zScale) {
      this.zScale = zScale;
    }
  }
}
