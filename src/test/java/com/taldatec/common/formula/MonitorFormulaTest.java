/*
 * Builds a one-column round-robin values model from the given samples, stamped one second apart,
 * and points a formula parser at its newest row. It then evaluates arithmetic formulas over rows
 * and row ranges, where A0 is the newest sample and higher numbers count back.
 */
package com.taldatec.common.formula;

import static org.junit.Assert.assertEquals;

import com.klg.jclass.util.formulae.MathScalar;
import com.klg.jclass.util.formulae.OperandMismatchException;
import com.taldatec.common.table.RoundRobinDataSource;

import java.io.StringReader;
import java.util.Date;
import java.util.Vector;

import org.junit.Test;

/**
 * Monitor formulas as the monitor evaluates them: parsed by FormulaParser against the values
 * model (a RoundRobinDataSource), with the newest row as the current row.
 */
public class MonitorFormulaTest {

  /** A values model with one sample per value in column A (rows oldest first). */
  private static FormulaParser parserOver(Object... samples) {
    RoundRobinDataSource values = new RoundRobinDataSource(100);
    values.setNumColumns(1);
    for (int i = 0; i < samples.length; i++) {
      Vector row = new Vector();
      row.add(samples[i]);
      values.addRow(Integer.MAX_VALUE, new Date(1000L * i), row);
    }
    FormulaParser parser = new FormulaParser();
    parser.tableModel = values;
    parser.currentRow = values.getNumRows() - 1;
    parser.currentCol = 1;
    return parser;
  }

  private static double evaluate(FormulaParser parser, String formula) throws ParseException {
    return ((MathScalar)parser.parseStream(new StringReader(formula),
        FormulaParser.MODE_ARITHMETIC_EXPRESSION).evaluate()).numberValue().doubleValue();
  }

  @Test
  public void sumAndAverageOverTheLastSamples() throws Exception {
    // A0 is the newest sample, 60, A1 is 20 and A2 is 10: SUM is 90 and AVERAGE 30, and the mixed
    // formula is 60 - 20 - 20 + 60 / 3 = 40.
    FormulaParser parser = parserOver(Double.valueOf(10), Double.valueOf(20), Double.valueOf(60));
    assertEquals(90.0, evaluate(parser, "SUM(A2:A0)"), 0.0);
    assertEquals(30.0, evaluate(parser, "AVERAGE(A2:A0)"), 0.0);
    assertEquals(40.0, evaluate(parser, "A0 - A1 * 2 / 2 + -A1 + MAX(A2:A0) / 3"), 0.0);
  }

  @Test
  public void undefinedSamplesAreLeftOutOfAggregates() throws Exception {
    // A3..A0 are 1, undefined, 3, 8. The string is skipped, leaving 1, 3, 8: count 3, median 3,
    // mean 4, and squared deviations 9 + 1 + 16 = 26 over n - 1 = 2 give 13, hence the square root
    // of 13.
    FormulaParser parser = parserOver(Double.valueOf(1), "undefined", Double.valueOf(3),
                                      Double.valueOf(8));
    assertEquals(3.0, evaluate(parser, "COUNT(A3:A0)"), 0.0);
    assertEquals(3.0, evaluate(parser, "MEDIAN(A3:A0)"), 0.0);
    assertEquals(Math.sqrt(13), evaluate(parser, "STDDEVIATION(A3:A0)"), 1e-9);
  }

  @Test
  public void deltaOfACounterCorrectsTheWrap() throws Exception {
    // The counter goes from 4294967290 to 5 across the 32-bit limit 4294967296: 6 to reach the
    // limit plus 5 gives 11, with two arguments or with a range.
    FormulaParser parser = parserOver(Double.valueOf(4294967290.0), Double.valueOf(5));
    assertEquals(11.0, evaluate(parser, "DELTA32(A1, A0)"), 0.0);
    assertEquals(11.0, evaluate(parser, "DELTA32(A1:A0)"), 0.0);
  }

  @Test(expected = OperandMismatchException.class)
  public void averageOfNoSamplesFails() throws Exception {
    // With every sample undefined there is nothing to average, and evaluation throws
    // OperandMismatchException.
    evaluate(parserOver("undefined", "undefined"), "AVERAGE(A1:A0)");
  }
}
