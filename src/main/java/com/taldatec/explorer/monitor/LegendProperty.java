package com.taldatec.explorer.monitor;

import com.klg.jclass.util.legend.JCLegend;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

/**
 * This class implements the serializable legend property of a
 * <tt>JClass</tt> chart.
 */
public class LegendProperty implements Serializable {
  public static final long serialVersionUID = 6602485346452300802L;
  private Color foreground;
  private Color background;
  private int orientation;
  private boolean opaque;
  private Font font;
  private int anchor;
  /**
   * Visible starts as true, so applying a property made with the no-arg constructor shows the
   * legend.
   */
  private boolean visible = true;

  public LegendProperty() {
  }

  /**
   * Copies colors, anchor, font, opacity, orientation and visibility from the legend.
   */
  public LegendProperty(JCLegend l) {
    foreground = l.getForeground();
    background = l.getBackground();
    anchor = l.getAnchor();
    font = l.getFont();
    opaque = l.isOpaque();
    orientation = l.getOrientation();
    visible = l.isVisible();
  }

  /**
   * Writes every stored value into the legend. On an object from the no-arg constructor that means
   * null colors and font, and anchor and orientation 0.
   */
  public void getLegend(JCLegend l) {
    l.setAnchor(anchor);
    l.setOrientation(orientation);
    l.setFont(font);
    l.setOpaque(opaque);
    l.setForeground(foreground);
    l.setBackground(background);
    l.setVisible(visible);
  }

  /**
   * Gets the foreground.
   * @return Color
   */
  public Color getForeground() {
    return foreground;
  }

  /**
   * Sets the foreground.
   * @param foreground The foreground to set
   */
  public void setForeground(Color foreground) {
    this.foreground = foreground;
  }

  /**
   * Sets the background.
   * @param background The background to set
   */
  public void setBackground(Color background) {
    this.background = background;
  }

  /**
   * Gets the background.
   * @return Color
   */
  public Color getBackground() {
    return background;
  }

  /**
   * Sets the orientation.
   * @param orientation The orientation to set
   */
  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }

  /**
   * Gets the orientation.
   * @return int
   */
  public int getOrientation() {
    return orientation;
  }

  /**
   * Sets the opaque.
   * @param opaque The opaque to set
   */
  public void setOpaque(boolean opaque) {
    this.opaque = opaque;
  }

  /**
   * Gets the opaque.
   * @return boolean
   */
  public boolean isOpaque() {
    return opaque;
  }

  /**
   * Sets the font.
   * @param font The font to set
   */
  public void setFont(Font font) {
    this.font = font;
  }

  /**
   * Gets the font.
   * @return Font
   */
  public Font getFont() {
    return font;
  }

  /**
   * Sets the anchor.
   * @param anchor The anchor to set
   */
  public void setAnchor(int anchor) {
    this.anchor = anchor;
  }

  /**
   * Gets the anchor.
   * @return int
   */
  public int getAnchor() {
    return anchor;
  }

  /**
   * Sets the visible.
   * @param visible The visible to set
   */
  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  /**
   * Gets the visible.
   * @return boolean
   */
  public boolean isVisible() {
    return visible;
  }

}
