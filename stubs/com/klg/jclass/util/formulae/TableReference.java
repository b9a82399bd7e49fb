// Stand-in for the JClass class com.klg.jclass.util.formulae.TableReference, written from the project's calls.
package com.klg.jclass.util.formulae;

import com.klg.jclass.util.JCTableDataModel;

import java.awt.Point;
import java.util.Date;

/**
 * A reference to one cell of a table data model (x = column, y = row), read when evaluated. A
 * cell holding an expression is evaluated; numbers and dates (as milliseconds) become scalars.
 */
public class TableReference implements ExpressionReference {

  private JCTableDataModel model;
  private Point location;

  public TableReference(JCTableDataModel model, Point location) {
    this.model = model;
    this.location = location;
  }

  public Result evaluate() {
    Object value = model.getTableDataItem(location.y, location.x);
    if (value instanceof Expression) {
      return ((Expression)value).evaluate();
    }
    if (value instanceof Number) {
      return new MathScalar((Number)value);
    }
    if (value instanceof Date) {
      return new MathScalar(((Date)value).getTime());
    }
    if (value instanceof String) {
      try {
        return new MathScalar(Double.parseDouble(((String)value).trim()));
      }
      catch (NumberFormatException ex) {
        // falls through to the mismatch below
      }
    }
    throw new OperandMismatchException("Cell " + location.y + "," + location.x +
                                       " holds no number: " + value);
  }

  public Object clone() {
    return new TableReference(model, new Point(location));
  }
}
