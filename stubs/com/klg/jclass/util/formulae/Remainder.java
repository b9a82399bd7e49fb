// Stand-in for the JClass class com.klg.jclass.util.formulae.Remainder, written from the project's calls.
package com.klg.jclass.util.formulae;

/**
 * The remainder of dividing the left operand by the right one (scalars, or lists element by element).
 */
public class Remainder extends Operation {

  public Remainder(Object leftOperand, Object rightOperand) {
    super(leftOperand, rightOperand);
  }

  public Result evaluate() {
    return binary((x, y) -> x % y, null);
  }
}
