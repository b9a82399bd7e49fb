// Stand-in for the JClass class com.klg.jclass.util.formulae.Floor, written from the project's calls.
package com.klg.jclass.util.formulae;

/**
 * The largest whole number not above a scalar, or each element of a list.
 */
public class Floor extends Operation {

  public Floor(Object operand) {
    super(operand);
  }

  public Result evaluate() {
    return unary(Math::floor);
  }
}
