/*
 * Parses formula strings against a three-row, two-column sample table whose newest row is the
 * current one, and evaluates them either as numbers or as boolean conditions. It also checks the
 * messages of the two failure kinds, parser exceptions and lexer errors.
 */
package com.taldatec.common.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.klg.jclass.table.data.JCVectorDataSource;
import com.klg.jclass.util.formulae.Expression;
import com.klg.jclass.util.formulae.MathValue;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * Monitor formulas as the monitor panel evaluates them: the parser gets the sample table, the row
 * of the newest sample, the column of the series and the sample interval.
 */
public class FormulaParserTest {

  private FormulaParser parser;

  /**
   * Rebuilt before each test. Column 0 holds 100, 250, 400 and column 1 holds 7, 9, 11, with
   * current row 2, current column 0 and an interval of 5.
   */
  @Before
  public void setUp() {
    // samples (rows) of two series (columns)
    JCVectorDataSource samples = new JCVectorDataSource();
    samples.setNumColumns(2);
    samples.addRow(Integer.MAX_VALUE, null, new Vector(Arrays.asList(100L, 7)));
    samples.addRow(Integer.MAX_VALUE, null, new Vector(Arrays.asList(250L, 9)));
    samples.addRow(Integer.MAX_VALUE, null, new Vector(Arrays.asList(400L, 11)));
    parser = new FormulaParser();
    parser.tableModel = samples;
    parser.currentRow = samples.getNumRows() - 1;
    parser.currentCol = 0;
    parser.interval = 5;
  }

  private double compute(String formula) throws ParseException {
    Expression e = parser.parseStream(new StringReader(formula),
                                      FormulaParser.MODE_ARITHMETIC_EXPRESSION);
    return ((MathValue) e.evaluate()).numberValue().doubleValue();
  }

  private String condition(String formula) throws ParseException {
    return parser.parseStream(new StringReader(formula),
                              FormulaParser.MODE_BOOLEAN_EXPRESSION).evaluate().toString();
  }

  @Test
  public void rateAndConditionalFormulasUseTheCurrentSeries() throws Exception {
    // rate of the current series over the last interval
    assertEquals(30.0, compute("(Z - Z1) / INTERVAL()"), 1e-9);
    // Above, Z is 400 and Z1 is 250, so the rate is 150 / 5 = 30. Here unary minus binds looser
    // than ^: -4 + 0.75 - 0.25 = -3.5.
    assertEquals(-3.5, compute("-2^2 + 1.5e-1*(10/2) - .25"), 1e-9);
    // Z is 400 and B0 is column 1 of the current row, 11, so both sides hold and IF picks 1.
    assertEquals(1.0, compute("IF(Z > 300 && B0 != 9, 1, 0)"), 1e-9);
  }

  @Test
  public void alarmConditionEvaluatesToTrueOrFalse() throws Exception {
    // 400 >= 400 holds and B0 is 11, not 9, so the result is true.
    assertEquals("true", condition("Z >= 400 && !(B0 == 9)"));
    // Z1 is 250, not above 400, and B2, two rows back in column 1, is 7, not at most 6, so the
    // result is false.
    assertEquals("false", condition("Z1 > Z || B2 <= 6"));
  }

  @Test
  public void syntaxErrorsNameWhatWasExpected() {
    try {
      // A dangling operator: the parser reaches end of input and lists what it expected, a
      // reference among them.
      compute("Z * ");
      fail();
    }
    catch (ParseException ex) {
      assertTrue(ex.getMessage(), ex.getMessage().startsWith("Encountered \"<EOF>\""));
      assertTrue(ex.getMessage(), ex.getMessage().contains("<REFERENCE>"));
    }
    try {
      compute("MEDIAN2(Z)");
      fail();
    }
    catch (ParseException ex) {
      assertEquals("Unknown function: MEDIAN2", ex.getMessage());
    }
    try {
      // # is rejected by the lexer, which throws TokenMgrError rather than ParseException, so a
      // ParseException here fails the test.
      compute("Z # 2");
      fail();
    }
    catch (ParseException ex) {
      fail(ex.getMessage());
    }
    catch (TokenMgrError err) {
      assertTrue(err.getMessage(), err.getMessage().contains("\"#\""));
    }
  }
}
