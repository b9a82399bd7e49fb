/*
 * Captures a JClass 3D chart area's plot-cube scale factors and the elevation and contour flags
 * and colours of its data view 0, and can later push those values back onto an area. The area
 * constructor reads them, getChart3dArea writes them, and the accessors in between change single
 * values. Being Serializable, an instance can be stored and restored as a whole; the series-colour
 * flag travels only through its own accessors.
 */
package com.taldatec.explorer.monitor;

import com.klg.jclass.chart3d.JCChart3dArea;
import com.klg.jclass.chart3d.JCContour;
import com.klg.jclass.chart3d.JCElevation;

import java.awt.Color;
import java.io.Serializable;

/**
 * Serializable snapshot of a 3D chart area's plot-cube scales and its first data view's elevation
 * and contour settings.
 */
public class Chart3dAreaProperty
    implements Serializable
{

  /**
   * A fixed UID keeps previously serialized instances readable after compatible class changes.
   * Changing it makes them fail to deserialize.
   */
  static final long serialVersionUID = 1176360558693241333L;
  /**
   * A default instance applied through getChart3dArea sets all three plot-cube scales to 1.0.
   */
  private double xScale = 1.0;
  private double yScale = 1.0;
  private double zScale = 1.0;
  private boolean meshed;
  private boolean shaded;
  private boolean transparent;
  private boolean contoured;
  private boolean zoned;
  /**
   * Colours are kept as references; a default instance hands null for all four to the elevation
   * setters in getChart3dArea.
   */
  private Color shadedBottomColor;
  private Color shadedTopColor;
  private Color meshBottomColor;
  private Color meshTopColor;
  /**
   * getChart3dArea does not write this flag to the area, so it has effect only where other code
   * reads it.
   */
  private boolean shadedWithSeriesColor = false;

  /**
   * Scales start at 1.0, flags start false and all four colours start null.
   */
  public Chart3dAreaProperty()
  {
  }

  /**
   * Reads only data view 0. shadedWithSeriesColor is not read from the area and stays false.
   */
  public Chart3dAreaProperty(JCChart3dArea area)
  {
    this.xScale = area.getPlotCube().getXScale();
    this.yScale = area.getPlotCube().getYScale();
    this.zScale = area.getPlotCube().getZScale();
    // getDataView(0) is used directly, so the chart must already have data view 0, or this throws
    // NullPointerException.
    JCElevation ele = area.getChart3d().getDataView(0).getElevation();
    this.meshed = ele.isMeshed();
    this.transparent = ele.isTransparent();
    this.shaded = ele.isShaded();
    this.shadedBottomColor = ele.getShadedBottomColor();
    this.shadedTopColor = ele.getShadedTopColor();
    this.meshBottomColor = ele.getMeshBottomColor();
    this.meshTopColor = ele.getMeshTopColor();
    JCContour con = area.getChart3d().getDataView(0).getContour();
    this.contoured = con.isContoured();
    this.zoned = con.isZoned();
  }

  /**
   * Despite its name, this writes the stored settings into the given area, touching only data view
   * 0 of its chart.
   */
  public void getChart3dArea(JCChart3dArea area)
  {
    area.getPlotCube().setXScale(xScale);
    area.getPlotCube().setYScale(yScale);
    area.getPlotCube().setZScale(zScale);
    JCElevation ele = area.getChart3d().getDataView(0).getElevation();
    // From here on values are read through the is/get accessors rather than the fields, so a
    // subclass overriding them changes what is written; the scales above use the fields directly.
    ele.setShaded(isShaded());
    ele.setTransparent(isTransparent());
    ele.setMeshed(isMeshed());
    // The getShade*Color accessors return the shaded*Color fields, so a colour read by the
    // constructor comes back out unchanged here.
    ele.setShadedBottomColor(getShadeBottomColor());
    ele.setShadedTopColor(getShadeTopColor());
    ele.setMeshBottomColor(getMeshBottomColor());
    ele.setMeshTopColor(getMeshTopColor());
    JCContour con = area.getChart3d().getDataView(0).getContour();
    con.setZoned(isZoned());
    con.setContoured(isContoured());
  }

  public double getXScale()
  {
    return xScale;
  }

  /**
   * No range check: the value is passed unchanged to the plot cube's setXScale by getChart3dArea,
   * as with the Y and Z setters.
   */
  public void setXScale(double xScale)
  {
    this.xScale = xScale;
  }

  public void setYScale(double yScale)
  {
    this.yScale = yScale;
  }

  public double getYScale()
  {
    return yScale;
  }

  public void setZScale(double zScale)
  {
    this.zScale = zScale;
  }

  public double getZScale()
  {
    return zScale;
  }

  public void setMeshed(boolean meshed)
  {
    this.meshed = meshed;
  }

  public boolean isMeshed()
  {
    return meshed;
  }

  public void setShaded(boolean shaded)
  {
    this.shaded = shaded;
  }

  public boolean isShaded()
  {
    return shaded;
  }

  public void setTransparent(boolean transparent)
  {
    this.transparent = transparent;
  }

  public boolean isTransparent()
  {
    return transparent;
  }

  public void setContoured(boolean contoured)
  {
    this.contoured = contoured;
  }

  public boolean isContoured()
  {
    return contoured;
  }

  public void setZoned(boolean zoned)
  {
    this.zoned = zoned;
  }

  public boolean isZoned()
  {
    return zoned;
  }

  /**
   * The public name says Shade while the field and elevation property say Shaded; this value feeds
   * ele.setShadedBottomColor.
   */
  public void setShadeBottomColor(Color shadedBottomColor)
  {
    this.shadedBottomColor = shadedBottomColor;
  }

  public Color getShadeBottomColor()
  {
    return shadedBottomColor;
  }

  public void setShadeTopColor(Color shadedTopColor)
  {
    this.shadedTopColor = shadedTopColor;
  }

  public Color getShadeTopColor()
  {
    return shadedTopColor;
  }

  public void setMeshBottomColor(Color meshBottomColor)
  {
    this.meshBottomColor = meshBottomColor;
  }

  public Color getMeshBottomColor()
  {
    return meshBottomColor;
  }

  public void setMeshTopColor(Color meshTopColor)
  {
    this.meshTopColor = meshTopColor;
  }

  public Color getMeshTopColor()
  {
    return meshTopColor;
  }

  public void setShadedWithSeriesColor(boolean shadedWithSeriesColor)
  {
    this.shadedWithSeriesColor = shadedWithSeriesColor;
  }

  public boolean isShadedWithSeriesColor()
  {
    return shadedWithSeriesColor;
  }

}
