// Stand-in for the JClass class com.klg.jclass.util.formulae.Product, written from the project's calls.
package com.klg.jclass.util.formulae;

import java.util.List;

/**
 * The product of all numbers of the operands (1 for none). Each operand is a scalar or a list; lists are taken element by element.
 */
public class Product extends Operation {

  public Product(Object operand) {
    super(operand);
  }

  public Product(Object operand1, Object operand2) {
    super(operand1, operand2);
  }

  public Result evaluate() {
    List<Double> values = operandValues();
    double product = 1;
    for (double v : values) {
      product *= v;
    }
    return new MathScalar(product);
  }
}
