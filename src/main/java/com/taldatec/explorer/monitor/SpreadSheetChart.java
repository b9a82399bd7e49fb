/*
 * Acts as its own chart data model. The constructor copies numeric values from table cell ranges
 * into arrays, and the ChartDataModel methods hand those arrays to the chart. Each table column
 * becomes one series, and the x values are row positions 0, 1, 2 and so on.
 */
package com.taldatec.explorer.monitor;

import com.klg.jclass.chart.ChartDataModel;
import com.klg.jclass.chart.JCAxis;
import com.klg.jclass.chart.JCChart;
import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.util.formulae.Expression;
import com.klg.jclass.util.formulae.MathScalar;

import java.util.Iterator;

/**
 * Displays a <code>JCChart</code> from a spreadsheet cell range.
 * The range is a continuous, rectangular block of cells containing valid y values.
 * For example, "A1:F6" is a legal range of values but "A1,E6,B4:E7" is not.
 *
 */
public class SpreadSheetChart extends JCChart implements ChartDataModel {
    protected double[] xvalues;
    protected double[][] yvalues;

    /**
     * Constructs a <code>SpreadSheetChart</code> with the specified table and data source.
     */
    public SpreadSheetChart(JCTable table, Iterator cellRanges) {
        int minrow;
        int maxrow;
        int numrows;
        int mincol;
        int maxcol;
        int numcols;
        JCCellRange crange;


        // Each range replaces the arrays, so only the last range in the iterator ends up in the
        // chart.
        while (cellRanges.hasNext()) {
            crange = (JCCellRange) cellRanges.next();
            // Taking the min and max accepts ranges selected in either direction.
            minrow = Math.min(crange.start_row, crange.end_row);
            maxrow = Math.max(crange.start_row, crange.end_row);
            mincol = Math.min(crange.start_column, crange.end_column);
            maxcol = Math.max(crange.start_column, crange.end_column);
            numrows = maxrow - minrow + 1;
            numcols = maxcol - mincol + 1;

            if (numrows <= 0 || numcols <= 0)
                return;

            xvalues = new double[numrows];
            yvalues = new double[numcols][numrows];
            for (int n = 0; n < numrows; n++) {
                xvalues[n] = n;
            }
            Object dataitem;
            for (int col = 0; col < numcols; col++) {
                for (int row = 0; row < numrows; row++) {
                    dataitem = table.getDataSource().getTableDataItem(minrow + row, mincol + col);
                    // Numeric strings are parsed. A string that fails leaves the entry at the
                    // array default 0.0, as do items that are neither strings nor expressions.
                    if (dataitem instanceof String) {
                        try {
                            yvalues[col][row] = Double.valueOf((String) dataitem).doubleValue();
                        } catch (NumberFormatException nfe) {
                        }
                    } else {
                        if (dataitem instanceof Expression) {
                            Expression exp = ((Expression) dataitem);
                            // Formula cells are evaluated, and their result is read as a
                            // MathScalar.
                            MathScalar m = ((MathScalar) exp.evaluate());
                            yvalues[col][row] = m.numberValue().doubleValue();
                        }
                    }
                }
            }
        }

        // Registers this object as the data source, so the chart reads through getXSeries,
        // getYSeries and getNumSeries.
        getDataView(0).setDataSource(this);
        getChartArea().getXAxis(0).setAnnotationMethod(JCAxis.TIME_LABELS);

        getLegend().setVisible(true);
    }

    public double[] getXSeries(int chart) {
        return xvalues;
    }

    /**
     * The series index selects a column of the range.
     */
    public double[] getYSeries(int chart) {
        return yvalues[chart];
    }

    public int getNumSeries() {
        return yvalues.length;
    }
}
