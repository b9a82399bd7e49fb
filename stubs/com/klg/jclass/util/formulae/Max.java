// Stand-in for the JClass class com.klg.jclass.util.formulae.Max, written from the project's calls.
package com.klg.jclass.util.formulae;

import java.util.List;

/**
 * The largest number of the operands. Each operand is a scalar or a list; lists are taken element by element.
 */
public class Max extends Operation {

  public Max(Object operand) {
    super(operand);
  }

  public Max(Object operand1, Object operand2) {
    super(operand1, operand2);
  }

  public Result evaluate() {
    List<Double> values = operandValues();
    double max = Double.NEGATIVE_INFINITY;
    for (double v : nonEmpty(values, "maximum")) {
      max = Math.max(max, v);
    }
    return new MathScalar(max);
  }
}
