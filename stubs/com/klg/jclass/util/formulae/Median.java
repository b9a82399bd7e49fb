// Stand-in for the JClass class com.klg.jclass.util.formulae.Median, written from the project's calls.
package com.klg.jclass.util.formulae;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The middle number of the operands; for an even count, the mean of the two middle ones. Each operand is a scalar or a list; lists are taken element by element.
 */
public class Median extends Operation {

  public Median(Object operand) {
    super(operand);
  }

  public Median(Object operand1, Object operand2) {
    super(operand1, operand2);
  }

  public Result evaluate() {
    List<Double> values = operandValues();
    List<Double> sorted = new ArrayList<Double>(nonEmpty(values, "median"));
    Collections.sort(sorted);
    int n = sorted.size();
    if (n % 2 == 1) {
      return new MathScalar(sorted.get(n / 2).doubleValue());
    }
    return new MathScalar((sorted.get(n / 2 - 1).doubleValue() + sorted.get(n / 2).doubleValue()) / 2);
  }
}
