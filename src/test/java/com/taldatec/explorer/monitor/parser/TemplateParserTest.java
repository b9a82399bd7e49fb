/*
 * Tests TemplateParser.parseStream on two inputs: a well-formed template that splits into text and
 * formula parts, and an unclosed brace that is reported as a ParseException.
 */
package com.taldatec.explorer.monitor.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.Vector;

import org.junit.Test;

public class TemplateParserTest {

  /**
   * Renders the parts in order, with StringBuffer formulas in brackets and all other parts quoted.
   */
  private static String describe(Vector parts) {
    StringBuilder sb = new StringBuilder();
    for (Object o : parts) {
      // formulas (StringBuffer) in brackets, text as it is
      sb.append((o instanceof StringBuffer) ? "[" + o + "]" : "'" + o + "'");
    }
    return sb.toString();
  }

  @Test
  public void textAndFormulasAreSplitAtBraces() throws Exception {
    // Braces inside a formula's quoted string stay part of the formula, as "{bit}" shows.
    Vector parts = new TemplateParser().parseStream(new StringReader(
        "Rate of {VALUEOF(\"ifDescr.1\")}: {FORMAT(Z*8, \"#,##0 {bit}\")}/s{Z}"));
    assertEquals("'Rate of '[VALUEOF(\"ifDescr.1\")]': '[FORMAT(Z*8, \"#,##0 {bit}\")]'/s'[Z]",
                 describe(parts));
  }

  @Test
  public void unclosedBraceIsReported() throws Exception {
    try {
      new TemplateParser().parseStream(new StringReader("Load {Z*100"));
      fail();
    }
    catch (java.text.ParseException ex) {
      // Offset 5 is the index of the unclosed '{' in "Load {Z*100", right after the five
      // characters of "Load ".
      assertEquals(5, ex.getErrorOffset());
      assertTrue(ex.getMessage().contains("'}'"));
    }
  }
}
