/*
 * Flattens a rectangular range of a table model into a list of MathScalar values that the formula
 * library can use as an ExpressionList. The row and column bounds are expressions cast to
 * MathScalar and truncated to ints. loadValues reads the cells, and evaluate reruns it, so the
 * list reflects the table's current contents. A first column of -1 puts the row labels in front of
 * the data cells. The list queries delegate to the shared values vector.
 */
package com.taldatec.common.formula;

import com.klg.jclass.util.JCTableDataModel;
import com.klg.jclass.util.formulae.Expression;
import com.klg.jclass.util.formulae.ExpressionList;
import com.klg.jclass.util.formulae.MathScalar;
import com.klg.jclass.util.formulae.Result;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public class ArithmeticExpressionList extends ExpressionList {
    
    private Vector values;
    private Expression firstRow;
    private Expression lastRow;
    private Expression firstColumn;
    private Expression lastColumn;
    private JCTableDataModel tableModel;
    
    /** Creates a new instance of ArithmeticExpressionList */
    public ArithmeticExpressionList(JCTableDataModel model, 
                                    Expression firstRow, Expression lastRow,
                                    Expression firstColumn, Expression lastColumn) {
        this.tableModel = model;
        this.firstRow = firstRow;
        this.lastRow = lastRow;
        this.firstColumn = firstColumn;
        this.lastColumn = lastColumn;
        loadValues();
    }
    
    private void loadValues() {
        // Bounds are inclusive, and each cast throws ClassCastException if a bound expression is
        // not a MathScalar.
        int r1 = ((MathScalar)firstRow).numberValue().intValue();
        int c1 = ((MathScalar)firstColumn).numberValue().intValue();
        int r2 = ((MathScalar)lastRow).numberValue().intValue();
        int c2 = ((MathScalar)lastColumn).numberValue().intValue();
        
        // A first column of -1 means the row labels come first and the data starts at column 0;
        // for example, rows 0 to 2 with columns -1 to 1 gives 3 labels then columns 0 and 1, up to
        // 9 values. If the last column is also -1, the cell loop below runs zero times, so only
        // labels are loaded.
        if (c1 == -1) {
            c1 = 0;
            if (c2 == -1) {
                c2 = -1;
            }
            values = new Vector((r2-r1+1)*(c2-c1+1)+1);
            // include row labels
            for (int r=r1; r<=r2; r++) {
                Object o = tableModel.getTableRowLabel(r);
                // Cells that are neither Number nor Date, including nulls and strings, are
                // skipped, so a list index does not map directly to a cell position.
                if (o instanceof Number) {
                    values.add(new MathScalar(((Number)o).doubleValue()));
                } else if (o instanceof Date) {
                    // Dates are stored as milliseconds since the epoch so they can take part in
                    // arithmetic.
                    values.add(new MathScalar(((Date)o).getTime()));
                }
            }
        } else {
            values = new Vector((r2-r1+1)*(c2-c1+1)+1);
        }
        // Order is column-major: every row of the first column, then every row of the next.
        for (int c=c1; c<=c2; c++) {
            for (int r=r1; r<=r2; r++) {
                Object o = tableModel.getTableDataItem(r, c);
                if (o instanceof Number) {
                    values.add(new MathScalar(((Number)o).doubleValue()));
                } else if (o instanceof Date) {
                    values.add(new MathScalar(((Date)o).getTime()));
                }
            }
        }
    }
    

    /**
     * Reloads from the table so repeated evaluation picks up edits, and returns this list itself
     * as the Result.
     */
    public Result evaluate() {
        loadValues();
        return this;
    }
    
    public boolean contains(Object o) {
        return values.contains(o);
    }
    
    public Object[] toArray(Object o[]) {
        return values.toArray(o);
    }
    
    public int lastIndexOf(Object o) {
        return values.lastIndexOf(o);
    }
    
    public int indexOf(Object o) {
        return values.indexOf(o);
    }
    
    public int size() {
        return values.size();
    }
    
    public List subList(int fromIndex, int toIndex) {
        return values.subList(fromIndex, toIndex);
    }
    
    public ListIterator listIterator(int index) {
        return values.listIterator(index);
    }
    
    public Object get(int index) {
        return values.get(index);
    }
    
    /**
     * Equality compares only the loaded values, not the bounds or the table model.
     */
    public boolean equals(Object o) {
        if (o instanceof ArithmeticExpressionList) {
            return values.equals(((ArithmeticExpressionList)o).values);
        }
        return false;
    }
    
    public Iterator iterator() {
        return values.iterator();
    }
}
