// Stand-in for the JClass class com.klg.jclass.util.formulae.Add, written from the project's calls.
package com.klg.jclass.util.formulae;

/**
 * The sum of two operands (scalars, or lists element by element).
 */
public class Add extends Operation {

  public Add(Object leftOperand, Object rightOperand) {
    super(leftOperand, rightOperand);
  }

  public Result evaluate() {
    return binary((x, y) -> x + y, (x, y) -> x + y);
  }
}
