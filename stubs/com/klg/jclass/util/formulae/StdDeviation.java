// Stand-in for the JClass class com.klg.jclass.util.formulae.StdDeviation, written from the project's calls.
package com.klg.jclass.util.formulae;

import java.util.List;

/**
 * The sample standard deviation (divided by n-1) of the numbers of the operands; 0 for a single number. Each operand is a scalar or a list; lists are taken element by element.
 */
public class StdDeviation extends Operation {

  public StdDeviation(Object operand) {
    super(operand);
  }

  public StdDeviation(Object operand1, Object operand2) {
    super(operand1, operand2);
  }

  public Result evaluate() {
    List<Double> values = operandValues();
    int n = nonEmpty(values, "standard deviation").size();
    if (n == 1) {
      return new MathScalar(0.0);
    }
    double mean = 0;
    for (double v : values) {
      mean += v;
    }
    mean /= n;
    double squares = 0;
    for (double v : values) {
      squares += (v - mean) * (v - mean);
    }
    return new MathScalar(Math.sqrt(squares / (n - 1)));
  }
}
