package com.taldatec.explorer.monitor;

import com.klg.jclass.chart.JCLineStyle;

import java.awt.Color;
import java.io.Serializable;

/**
 * Class to encapsulate <tt>JClass</tt> line style properties.
 */
public class LineStyleProperty implements Serializable {
  public static final long serialVersionUID = -3192213664970316876L;
  /**
   * Color starts as black so the no-arg constructor yields a non-null color. Pattern and width
   * start at 0.
   */
  private Color color = Color.black;
  private int pattern;
  private int width;

  public LineStyleProperty() {
  }

  /**
   * Separate overloads exist because the 2D and 3D line style classes are distinct types with the
   * same accessors.
   */
  public LineStyleProperty(JCLineStyle ls) {
    setLineStyle(ls);
  }

  public LineStyleProperty(com.klg.jclass.chart3d.JCLineStyle ls) {
    setLineStyle(ls);
  }

  private void setLineStyle(JCLineStyle ls) {
    color = ls.getColor();
    pattern = ls.getPattern();
    width = ls.getWidth();
  }

  private void setLineStyle(com.klg.jclass.chart3d.JCLineStyle ls) {
    color = ls.getColor();
    pattern = ls.getPattern();
    width = ls.getWidth();
  }

  /**
   * Copies the values rather than the reference. Color is immutable, so sharing the same Color
   * instance is enough.
   */
  public LineStyleProperty(LineStyleProperty p) {
    color = p.getColor();
    pattern = p.getPattern();
    width = p.getWidth();
  }

  /**
   * Despite its name, this writes the stored color, width and pattern into ls.
   */
  public void getLineStyle(JCLineStyle ls) {
    ls.setColor(color);
    ls.setWidth(width);
    ls.setPattern(pattern);
  }

  public void getLineStyle(com.klg.jclass.chart3d.JCLineStyle ls) {
    ls.setColor(color);
    ls.setWidth(width);
    ls.setPattern(pattern);
  }


  /**
   * Gets the color.
   * @return Color
   */
  public Color getColor() {
    return color;
  }

  /**
   * Sets the color.
   * @param color The color to set
   */
  public void setColor(Color color) {
    this.color = color;
  }

  /**
   * Sets the pattern.
   * @param pattern The pattern to set
   */
  public void setPattern(int pattern) {
    this.pattern = pattern;
  }

  /**
   * Gets the pattern.
   * @return int
   */
  public int getPattern() {
    return pattern;
  }

  /**
   * Sets the width.
   * @param width The width to set
   */
  public void setWidth(int width) {
    this.width = width;
  }

  /**
   * Gets the width.
   * @return int
   */
  public int getWidth() {
    return width;
  }

}
