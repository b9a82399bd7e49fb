// Stand-in for the JClass class com.klg.jclass.table.CellAreaHandler, written from the project's
// calls: gives access to a table's cell area.
package com.klg.jclass.table;

public class CellAreaHandler {

  /** The type of the area that shows the cells. */
  public static final int CELL_AREA = 0;

  private final CellArea cellArea;

  public CellAreaHandler(CellArea cellArea) {
    this.cellArea = cellArea;
  }

  public CellArea getCellArea() {
    return cellArea;
  }

  /** The area of the given type; this table has only the cell area. */
  public CellArea findByType(int type) {
    return (type == CELL_AREA) ? cellArea : null;
  }

  public void createRequiredCellAreas() {
  }
}
