/*
 * Resolves one table cell to a formula Result each time it is evaluated. The location is stored as
 * a Point with x as column and y as row, and a column of -1 reads the row label instead of a data
 * item. Values are converted by type: strings become StringConstant, dates become milliseconds,
 * nested expressions are evaluated, and numbers become MathScalar. Any other value yields null.
 */
package com.taldatec.common.formula;

import com.klg.jclass.util.JCTableDataModel;
import com.klg.jclass.util.formulae.Expression;
import com.klg.jclass.util.formulae.ExpressionReference;
import com.klg.jclass.util.formulae.MathScalar;
import com.klg.jclass.util.formulae.Result;

import java.awt.Point;
import java.util.Date;

public class ExtTableReference implements ExpressionReference {
    
    private JCTableDataModel table;
    private Point location;
    
    /** Creates a new instance of ExtTableReference */
    public ExtTableReference(JCTableDataModel table, int row, int col) {
        this.table = table;
        // Point takes (x, y), so the column goes first, which reverses this constructor's row, col
        // parameter order.
        location = new Point(col,row);
    }
    
    public ExtTableReference(JCTableDataModel table, Point location) {
        this.table = table;
        this.location = location;
    }

    public Object clone() {
        // The clone shares the same mutable Point, so changing one location changes both.
        return new ExtTableReference(table,location);
    }

    public Result evaluate() {
        Object val;
        if (location.x == -1) {
            val = table.getTableRowLabel(location.y);
        } else {
            val = table.getTableDataItem(location.y,location.x);
        }
        if (val instanceof String) return new StringConstant((String)val);
        if (val instanceof Date) return new MathScalar(((Date)val).getTime());
        // A cell holding an expression is evaluated on every call, so one formula cell can depend
        // on another.
        if (val instanceof Expression) return ((Expression)val).evaluate();
        if (val instanceof Number) return new MathScalar((Number)val);
        // A null cell or any other value type yields a null Result.
        return null;
    }
    
}
