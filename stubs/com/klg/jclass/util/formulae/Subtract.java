// Stand-in for the JClass class com.klg.jclass.util.formulae.Subtract, written from the project's calls.
package com.klg.jclass.util.formulae;

/**
 * The left operand minus the right one (scalars, or lists element by element).
 */
public class Subtract extends Operation {

  public Subtract(Object leftOperand, Object rightOperand) {
    super(leftOperand, rightOperand);
  }

  public Result evaluate() {
    return binary((x, y) -> x - y, (x, y) -> x - y);
  }
}
