// Stand-in for the JClass class com.klg.jclass.higrid.RowFormat, written from the project's calls.
package com.klg.jclass.higrid;

import java.awt.Color;
import java.util.Vector;

/**
 * How a kind of grid row is shown: its data cells and its indicator cells (the row marker at
 * the left), and a background.
 */
public class RowFormat {

  private final Vector dataFormats = new Vector();
  private final Vector indicatorFormats = new Vector();
  private Color background;

  public RowFormat() {
    indicatorFormats.add(new CellFormat(null, ""));
  }

  public Vector getDataFormats() {
    return dataFormats;
  }

  public Vector getIndicatorFormats() {
    return indicatorFormats;
  }

  public Color getBackground() {
    return background;
  }

  public void setBackground(Color background) {
    this.background = background;
  }
}
