// Stand-in for the JClass class com.klg.jclass.higrid.Controller, written from the project's calls.
package com.klg.jclass.higrid;

/**
 * Moves the current cell of a grid and opens its editor.
 */
public class Controller {

  private final HiGrid grid;

  Controller(HiGrid grid) {
    this.grid = grid;
  }

  /** Makes the cell current (column: the column index within the row's format). */
  public void moveCurrentCell(CellPosition position, int column) {
    grid.select(position.getRowNode(), column);
  }

  /** Opens the editor of the current cell, when it can be edited. */
  public void makeCellEditorVisible() {
    grid.editCurrentCell();
  }
}
