// Stand-in for the JClass class com.klg.jclass.chart.JCSymbolStyle, written from the project's calls.
package com.klg.jclass.chart;

import java.awt.Color;

/**
 * How the points of a series are marked: shape (0 none, 1 dot, 2 box, others a cross), size and
 * colour.
 */
public class JCSymbolStyle {

  private int shape = 0;
  private int size = 6;
  private Color color = Color.black;

  public int getShape() {
    return shape;
  }

  public void setShape(int shape) {
    this.shape = shape;
  }

  public int getSize() {
    return size;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public Color getColor() {
    return color;
  }

  public void setColor(Color color) {
    this.color = color;
  }
}
