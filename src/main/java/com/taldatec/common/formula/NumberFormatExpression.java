/*
 * Evaluates a wrapped expression, formats the result with a DecimalFormat built from the pattern,
 * and left-pads it with spaces to width. The text is returned as a StringConstant. If evaluation
 * or formatting throws, the text is the raw result's toString(), or "undefined" when evaluate
 * itself failed.
 */
package com.taldatec.common.formula;

import com.klg.jclass.util.formulae.Expression;
import com.klg.jclass.util.formulae.MathScalar;
import com.klg.jclass.util.formulae.Result;

import java.text.DecimalFormat;

public class NumberFormatExpression implements Expression {

  private DecimalFormat formatter;
  private Expression    expression;
  private String        pattern;
  private int           width = 0;

    /**
     * Creates new NumberFormatExpression
     */
    public NumberFormatExpression(Expression expr, String pat) {
        expression = expr;
        pattern    = pat;
        formatter = new DecimalFormat(pat);
    }

    public NumberFormatExpression(Expression expr, String pat, int width) {
        expression = expr;
        pattern    = pat;
        formatter = new DecimalFormat(pat);
        this.width = width;
    }

  @Override
  public Object clone() {
    return new NumberFormatExpression(expression, pattern, width);
  }

  @Override
  public Result evaluate() {
    Result result = null;
    try {
      String value;
      // A MathScalar is unwrapped to its number first; any other result goes to
      // DecimalFormat.format(Object), which throws for non-numbers and lands in the fallback
      // below.
      if ((result = expression.evaluate()) instanceof MathScalar) {
        value = formatter.format( ((MathScalar)result).numberValue());
      }
      else {
        value = formatter.format(result);
      }
      // Example: width 8 with the formatted value "12.5" gives four spaces and then "12.5"; width
      // 0 or a longer value leaves the text unchanged.
      if (width > value.length()) {
        StringBuffer pad = new StringBuffer(width);
        for(int i = 0 ; i < (width - value.length()); i++) {
            pad.append(' ');
        }
        pad.append(value);
        value = pad.toString();
      }
      return new StringConstant(value);
    }
    catch (Exception e) {
      if (result != null) 
        return new StringConstant(result.toString());
      else
        return new StringConstant("undefined");
    }
  }

}
