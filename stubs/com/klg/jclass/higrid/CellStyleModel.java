// Stand-in for the JClass class com.klg.jclass.higrid.CellStyleModel, written from the project's calls.
package com.klg.jclass.higrid;

import java.awt.Color;

/**
 * The style of grid cells: their background.
 */
public class CellStyleModel {

  private Color background = Color.white;

  public Color getBackground() {
    return background;
  }

  public void setBackground(Color background) {
    this.background = background;
  }
}
