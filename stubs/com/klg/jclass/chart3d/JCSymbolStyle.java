// Stand-in for the JClass class com.klg.jclass.chart3d.JCSymbolStyle, written from the project's calls.
package com.klg.jclass.chart3d;

import java.awt.Color;

/**
 * How points of a 3D chart are marked: a shape named by one of getDefaultShapes, size and colour.
 */
public class JCSymbolStyle {

  private static final String[] SHAPES = {"none", "dot", "box", "triangle", "diamond", "cross"};

  private String shape = SHAPES[0];
  private int size = 6;
  private Color color = Color.black;

  /** The names of the shapes, the first being none. */
  public static String[] getDefaultShapes() {
    return SHAPES.clone();
  }

  public String getShape() {
    return shape;
  }

  public void setShape(String shape) {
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
