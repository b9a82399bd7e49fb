// Stand-in for the JClass class com.klg.jclass.util.formulae.Root, written from the project's calls.
package com.klg.jclass.util.formulae;

/**
 * The square root of a scalar, or of each element of a list.
 */
public class Root extends Operation {

  public Root(Object operand) {
    super(operand);
  }

  public Result evaluate() {
    return unary(Math::sqrt);
  }
}
