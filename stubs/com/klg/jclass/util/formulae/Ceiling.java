// Stand-in for the JClass class com.klg.jclass.util.formulae.Ceiling, written from the project's calls.
package com.klg.jclass.util.formulae;

/**
 * The smallest whole number not below a scalar, or each element of a list.
 */
public class Ceiling extends Operation {

  public Ceiling(Object operand) {
    super(operand);
  }

  public Result evaluate() {
    return unary(Math::ceil);
  }
}
