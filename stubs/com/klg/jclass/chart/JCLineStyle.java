// Stand-in for the JClass class com.klg.jclass.chart.JCLineStyle, written from the project's calls.
package com.klg.jclass.chart;

import java.awt.Color;

/**
 * How a series line is drawn: colour, width and pattern (0 none, 1 solid, others dashed).
 */
public class JCLineStyle {

  private Color color = Color.black;
  private int pattern = 1;
  private int width = 1;

  public Color getColor() {
    return color;
  }

  public void setColor(Color color) {
    this.color = color;
  }

  public int getPattern() {
    return pattern;
  }

  public void setPattern(int pattern) {
    this.pattern = pattern;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }
}
