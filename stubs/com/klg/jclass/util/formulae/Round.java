// Stand-in for the JClass class com.klg.jclass.util.formulae.Round, written from the project's calls.
package com.klg.jclass.util.formulae;

/**
 * A scalar, or each element of a list, rounded to the nearest whole number (halves up).
 */
public class Round extends Operation {

  public Round(Object operand) {
    super(operand);
  }

  public Result evaluate() {
    return unary(v -> (double)Math.round(v));
  }
}
