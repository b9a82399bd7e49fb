// Stand-in for the JClass class com.klg.jclass.util.formulae.GeometricMean, written from the project's calls.
package com.klg.jclass.util.formulae;

import java.util.List;

/**
 * The geometric mean (n-th root of the product) of all numbers of the operands. Each operand is a scalar or a list; lists are taken element by element.
 */
public class GeometricMean extends Operation {

  public GeometricMean(Object operand) {
    super(operand);
  }

  public GeometricMean(Object operand1, Object operand2) {
    super(operand1, operand2);
  }

  public Result evaluate() {
    List<Double> values = operandValues();
    double logSum = 0;
    for (double v : nonEmpty(values, "geometric mean")) {
      if (v < 0) {
        throw new OperandMismatchException("Geometric mean of a negative number");
      }
      logSum += Math.log(v);
    }
    return new MathScalar(Math.exp(logSum / values.size()));
  }
}
