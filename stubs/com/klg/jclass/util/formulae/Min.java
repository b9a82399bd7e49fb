// Stand-in for the JClass class com.klg.jclass.util.formulae.Min, written from the project's calls.
package com.klg.jclass.util.formulae;

import java.util.List;

/**
 * The smallest number of the operands. Each operand is a scalar or a list; lists are taken element by element.
 */
public class Min extends Operation {

  public Min(Object operand) {
    super(operand);
  }

  public Min(Object operand1, Object operand2) {
    super(operand1, operand2);
  }

  public Result evaluate() {
    List<Double> values = operandValues();
    double min = Double.POSITIVE_INFINITY;
    for (double v : nonEmpty(values, "minimum")) {
      min = Math.min(min, v);
    }
    return new MathScalar(min);
  }
}
