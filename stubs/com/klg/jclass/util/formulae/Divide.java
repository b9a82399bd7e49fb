// Stand-in for the JClass class com.klg.jclass.util.formulae.Divide, written from the project's calls.
package com.klg.jclass.util.formulae;

/**
 * The left operand divided by the right one (scalars, or lists element by element).
 */
public class Divide extends Operation {

  public Divide(Object leftOperand, Object rightOperand) {
    super(leftOperand, rightOperand);
  }

  public Result evaluate() {
    return binary((x, y) -> x / y, null);
  }
}
