// Stand-in for the JClass class com.klg.jclass.util.formulae.Count, written from the project's calls.
package com.klg.jclass.util.formulae;

import java.util.List;

/**
 * How many numbers the operands hold (empty cells are not counted). Each operand is a scalar or a list; lists are taken element by element.
 */
public class Count extends Operation {

  public Count(Object operand) {
    super(operand);
  }

  public Count(Object operand1, Object operand2) {
    super(operand1, operand2);
  }

  public Result evaluate() {
    List<Double> values = operandValues();
    return new MathScalar(Integer.valueOf(values.size()));
  }
}
