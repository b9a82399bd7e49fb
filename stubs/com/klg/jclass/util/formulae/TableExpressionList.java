// Stand-in for the JClass class com.klg.jclass.util.formulae.TableExpressionList, written from the project's calls.
package com.klg.jclass.util.formulae;

import com.klg.jclass.util.JCTableDataModel;

import java.awt.Point;

/**
 * The cells of a block of a table data model as a list, row by row. The bounds are expressions
 * giving row and column numbers; the cells are read again on every evaluation.
 */
public class TableExpressionList extends ExpressionList {

  private JCTableDataModel model;
  private Expression firstRow;
  private Expression lastRow;
  private Expression firstColumn;
  private Expression lastColumn;

  public TableExpressionList(JCTableDataModel model, Expression firstRow, Expression lastRow,
                             Expression firstColumn, Expression lastColumn) {
    this.model = model;
    this.firstRow = firstRow;
    this.lastRow = lastRow;
    this.firstColumn = firstColumn;
    this.lastColumn = lastColumn;
  }

  private static int bound(Expression e) {
    return (int)Operation.scalar(Operation.evaluate(e));
  }

  /**
   * Reloads this list with the current cells, each read through a TableReference, with empty
   * cells left out, and returns it.
   */
  public Result evaluate() {
    int r1 = bound(firstRow);
    int r2 = bound(lastRow);
    int c1 = bound(firstColumn);
    int c2 = bound(lastColumn);
    clear();
    for (int r = Math.min(r1, r2); r <= Math.max(r1, r2); r++) {
      for (int c = Math.min(c1, c2); c <= Math.max(c1, c2); c++) {
        if (model.getTableDataItem(r, c) != null) {
          add(new TableReference(model, new Point(c, r)).evaluate());
        }
      }
    }
    return this;
  }

  public Object clone() {
    return new TableExpressionList(model, firstRow, lastRow, firstColumn, lastColumn);
  }
}
