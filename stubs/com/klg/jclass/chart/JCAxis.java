// Stand-in for the JClass class com.klg.jclass.chart.JCAxis, written from the project's calls.
package com.klg.jclass.chart;

import java.awt.Font;
import java.util.Date;

/**
 * An axis of a 2D chart: its title, annotation method, font, grid (visible, spacing, style), a
 * time base for time annotation, and the range it is zoomed to (none: the data's range).
 */
public class JCAxis {

  /** Annotation methods: by value, by point label, by time. */
  public static final int VALUE = 0;
  public static final int POINT_LABELS = 2;
  public static final int TIME_LABELS = 3;

  private final Title title = new Title();
  private int annotationMethod = VALUE;
  private boolean gridVisible;
  private double gridSpacing;
  private boolean gridSpacingIsDefault = true;
  private Font font = new Font("Dialog", Font.PLAIN, 11);
  private final JCChartStyle gridStyle = new JCChartStyle();
  private Date timeBase;
  private boolean vertical;
  Double zoomMin;
  Double zoomMax;

  JCAxis(boolean vertical) {
    this.vertical = vertical;
    gridStyle.getLineStyle().setColor(java.awt.Color.lightGray);
  }

  public Title getTitle() {
    return title;
  }

  public void setTitle(String text) {
    title.setText(text, true);
  }

  public int getAnnotationMethod() {
    return annotationMethod;
  }

  public void setAnnotationMethod(int annotationMethod) {
    this.annotationMethod = annotationMethod;
  }

  public boolean isGridVisible() {
    return gridVisible;
  }

  public void setGridVisible(boolean gridVisible) {
    this.gridVisible = gridVisible;
  }

  public double getGridSpacing() {
    return gridSpacing;
  }

  public void setGridSpacing(double gridSpacing) {
    this.gridSpacing = gridSpacing;
  }

  public boolean getGridSpacingIsDefault() {
    return gridSpacingIsDefault;
  }

  public void setGridSpacingIsDefault(boolean isDefault) {
    this.gridSpacingIsDefault = isDefault;
  }

  public Font getFont() {
    return font;
  }

  public void setFont(Font font) {
    this.font = font;
  }

  public JCChartStyle getGridStyle() {
    return gridStyle;
  }

  public Date getTimeBase() {
    return timeBase;
  }

  public void setTimeBase(Date timeBase) {
    this.timeBase = timeBase;
  }

  /** The title of an axis: text, whether shown, placement and rotation. */
  public static class Title {

    private String text = "";
    private boolean visible;
    private int placement;
    private int rotation;

    public String getText() {
      return text;
    }

    public void setText(String text, boolean visible) {
      this.text = (text == null) ? "" : text;
      this.visible = visible;
    }

    public boolean isVisible() {
      return visible;
    }

    public int getPlacement() {
      return placement;
    }

    public void setPlacement(int placement) {
      this.placement = placement;
    }

    public int getRotation() {
      return rotation;
    }

    public void setRotation(int rotation) {
      this.rotation = rotation;
    }
  }
}
