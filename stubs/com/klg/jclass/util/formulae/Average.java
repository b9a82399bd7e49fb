// Stand-in for the JClass class com.klg.jclass.util.formulae.Average, written from the project's calls.
package com.klg.jclass.util.formulae;

import java.util.List;

/**
 * The arithmetic mean of all numbers of the operands. Each operand is a scalar or a list; lists are taken element by element.
 */
public class Average extends Operation {

  public Average(Object operand) {
    super(operand);
  }

  public Average(Object operand1, Object operand2) {
    super(operand1, operand2);
  }

  public Result evaluate() {
    List<Double> values = operandValues();
    double sum = 0;
    for (double v : nonEmpty(values, "average")) {
      sum += v;
    }
    return new MathScalar(sum / values.size());
  }
}
