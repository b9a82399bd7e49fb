// Stand-in for the JClass class com.klg.jclass.util.formulae.Multiply, written from the project's calls.
package com.klg.jclass.util.formulae;

/**
 * The product of two operands (scalars, or lists element by element).
 */
public class Multiply extends Operation {

  public Multiply(Object leftOperand, Object rightOperand) {
    super(leftOperand, rightOperand);
  }

  public Result evaluate() {
    return binary((x, y) -> x * y, (x, y) -> x * y);
  }
}
