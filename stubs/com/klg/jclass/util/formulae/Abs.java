// Stand-in for the JClass class com.klg.jclass.util.formulae.Abs, written from the project's calls.
package com.klg.jclass.util.formulae;

/**
 * The absolute value of a scalar, or of each element of a list.
 */
public class Abs extends Operation {

  public Abs(Object operand) {
    super(operand);
  }

  public Result evaluate() {
    return unary(Math::abs);
  }
}
