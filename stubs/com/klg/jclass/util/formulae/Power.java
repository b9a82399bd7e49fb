// Stand-in for the JClass class com.klg.jclass.util.formulae.Power, written from the project's calls.
package com.klg.jclass.util.formulae;

/**
 * The left operand raised to the power of the right one (scalars, or lists element by element).
 */
public class Power extends Operation {

  public Power(Object leftOperand, Object rightOperand) {
    super(leftOperand, rightOperand);
  }

  public Result evaluate() {
    return binary(Math::pow, null);
  }
}
