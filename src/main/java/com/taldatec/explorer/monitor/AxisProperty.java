package com.taldatec.explorer.monitor;

import com.klg.jclass.chart.JCAxis;

import java.awt.Font;
import java.io.Serializable;

/**
 * This class encapsulates a <tt>JClass</tt> axis and defines the serializable
 * properties of an axis.
 */
public class AxisProperty implements Serializable {
  public static final long serialVersionUID = 6958787414561163626L;
  private String text;
  private boolean visible;
  private int placement;
  private int rotation;
  private boolean gridVisible;
  private double gridSpacing;
  private boolean gridSpacingIsDefault;
  private Font font;
  private boolean titleVisible;
  private LineStyleProperty lineStyle;


  /**
   * Leaves every field at its Java default, so lineStyle stays null. Both getAxis methods
   * dereference lineStyle, so setLineStyle must be called before either is used.
   */
  public AxisProperty() {
  }

  /**
   * Captures title text, visibility, placement and rotation, grid spacing and visibility, font and
   * grid line style from a 2D axis. The grid line style is copied into a new LineStyleProperty, so
   * later changes to the axis style do not alter this object.
   */
  public AxisProperty(JCAxis axis) {
    text = axis.getTitle().getText();
    titleVisible = axis.getTitle().isVisible();
    placement = axis.getTitle().getPlacement();
    rotation = axis.getTitle().getRotation();
    gridSpacing = axis.getGridSpacing();
    gridSpacingIsDefault = axis.getGridSpacingIsDefault();
    font = axis.getFont();
    gridVisible = axis.isGridVisible();
    lineStyle = new LineStyleProperty(axis.getGridStyle().getLineStyle());
  }

  /**
   * A 3D axis only supplies the title, annotation font and grid line style. The other fields get
   * fixed values: title and grid visible, placement and rotation 0, spacing 0 marked as default.
   */
  public AxisProperty(com.klg.jclass.chart3d.JCAxis axis) {
    text = axis.getTitle();
    titleVisible = true;
    placement = 0;
    rotation = 0;
    gridSpacing = 0;
    gridSpacingIsDefault = true;
    font = axis.getAnnoFont();
    gridVisible = true;
    lineStyle = new LineStyleProperty(axis.getGridLines().getLineStyle());
  }

  /**
   * Writes the stored values into the given 2D axis. A null axis is ignored.
   */
  public void getAxis(JCAxis axis) {
    if (axis == null) {
      return;
    }

    // Sets title text and title visibility in one call.
    axis.getTitle().setText(text, titleVisible);
    axis.getTitle().setRotation(rotation);
    // If the axis rejects the stored placement, the exception is printed and skipped, so grid,
    // font and line style are still applied.
    try {
      axis.getTitle().setPlacement(placement);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

    axis.setGridSpacing(gridSpacing);
    axis.setGridSpacingIsDefault(gridSpacingIsDefault);
    axis.setGridVisible(gridVisible);
    axis.setFont(this.font);
    lineStyle.getLineStyle(axis.getGridStyle().getLineStyle());
  }

  /**
   * Only title, annotation font and grid line style are written to a 3D axis. A null axis is
   * ignored.
   */
  public void getAxis(com.klg.jclass.chart3d.JCAxis axis) {
    if (axis == null) {
      return;
    }

    axis.setTitle(text);
    axis.setAnnoFont(font);
    lineStyle.getLineStyle(axis.getGridLines().getLineStyle());
  }


  /**
   * Gets the text.
   *
   * @return String
   */
  public String getText() {
    return text;
  }

  /**
   * Sets the text.
   *
   * @param text The text to set
   */
  public void setText(String text) {
    this.text = text;
  }

  /**
   * Sets the visible.
   *
   * @param visible The visible to set
   */
  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  /**
   * Gets the visible.
   *
   * @return boolean
   */
  public boolean isVisible() {
    return visible;
  }

  /**
   * Sets the placement.
   *
   * @param placement The placement to set
   */
  public void setPlacement(int placement) {
    this.placement = placement;
  }

  /**
   * Gets the placement.
   *
   * @return int
   */
  public int getPlacement() {
    return placement;
  }

  /**
   * Sets the rotation.
   *
   * @param rotation The rotation to set
   */
  public void setRotation(int rotation) {
    this.rotation = rotation;
  }

  /**
   * Gets the rotation.
   *
   * @return int
   */
  public int getRotation() {
    return rotation;
  }

  /**
   * Sets the gridVisible.
   *
   * @param gridVisible The gridVisible to set
   */
  public void setGridVisible(boolean gridVisible) {
    this.gridVisible = gridVisible;
  }

  /**
   * Gets the gridVisible.
   *
   * @return boolean
   */
  public boolean isGridVisible() {
    return gridVisible;
  }

  /**
   * Sets the gridSpacing.
   *
   * @param gridSpacing The gridSpacing to set
   */
  public void setGridSpacing(double gridSpacing) {
    this.gridSpacing = gridSpacing;
  }

  /**
   * Gets the gridSpacing.
   *
   * @return double
   */
  public double getGridSpacing() {
    return gridSpacing;
  }

  /**
   * Sets the gridSpacingIsDefault.
   *
   * @param gridSpacingIsDefault The gridSpacingIsDefault to set
   */
  public void setGridSpacingIsDefault(boolean gridSpacingIsDefault) {
    this.gridSpacingIsDefault = gridSpacingIsDefault;
  }

  /**
   * Gets the gridSpacingIsDefault.
   *
   * @return boolean
   */
  public boolean isGridSpacingIsDefault() {
    return gridSpacingIsDefault;
  }

  /**
   * Sets the font.
   *
   * @param font The font to set
   */
  public void setFont(Font font) {
    this.font = font;
  }

  /**
   * Gets the font.
   *
   * @return Font
   */
  public Font getFont() {
    return font;
  }

  /**
   * Sets the titleVisible.
   *
   * @param titleVisible The titleVisible to set
   */
  public void setTitleVisible(boolean titleVisible) {
    this.titleVisible = titleVisible;
  }

  /**
   * Gets the titleVisible.
   *
   * @return boolean
   */
  public boolean isTitleVisible() {
    return titleVisible;
  }

  /**
   * Sets the lineStyle.
   *
   * @param lineStyle The lineStyle to set
   */
  public void setLineStyle(LineStyleProperty lineStyle) {
    this.lineStyle = lineStyle;
  }

  /**
   * Gets the lineStyle.
   *
   * @return LineStyleProperty
   */
  public LineStyleProperty getLineStyle() {
    return lineStyle;
  }

}
