// Stand-in for the JClass class com.klg.jclass.util.formulae.Sort, written from the project's calls.
package com.klg.jclass.util.formulae;

import java.util.Collections;
import java.util.List;

/**
 * The numbers of the operands as one list, in ascending order. Each operand is a scalar or a list; lists are taken element by element.
 */
public class Sort extends Operation {

  public Sort(Object operand) {
    super(operand);
  }

  public Sort(Object operand1, Object operand2) {
    super(operand1, operand2);
  }

  public Result evaluate() {
    List<Double> values = operandValues();
    Collections.sort(values);
    ExpressionList sorted = new ExpressionList();
    for (double v : values) {
      sorted.add(new MathScalar(v));
    }
    return sorted;
  }
}
