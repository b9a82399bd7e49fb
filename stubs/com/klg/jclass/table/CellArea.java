// Stand-in for the JClass class com.klg.jclass.table.CellArea, written from the project's calls:
// the component of a JCTable that shows the cells (drops land on it).
package com.klg.jclass.table;

import java.awt.Point;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class CellArea extends JTable {

  private final JCTable table;

  public CellArea(JCTable table) {
    this.table = table;
  }

  public JCTable getJCTable() {
    return table;
  }

  /** Where the cell area's origin lies in the table's coordinates. */
  public int getStandardOffsetX() {
    return SwingUtilities.convertPoint(this, new Point(0, 0), table).x;
  }

  public int getStandardOffsetY() {
    return SwingUtilities.convertPoint(this, new Point(0, 0), table).y;
  }
}
