// Stand-in for the JClass class com.klg.jclass.util.formulae.Sum, written from the project's calls.
package com.klg.jclass.util.formulae;

import java.util.List;

/**
 * The sum of all numbers of the operands (0 for none). Each operand is a scalar or a list; lists are taken element by element.
 */
public class Sum extends Operation {

  public Sum(Object operand) {
    super(operand);
  }

  public Sum(Object operand1, Object operand2) {
    super(operand1, operand2);
  }

  public Result evaluate() {
    List<Double> values = operandValues();
    double sum = 0;
    for (double v : values) {
      sum += v;
    }
    return new MathScalar(sum);
  }
}
