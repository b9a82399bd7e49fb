// Stand-in for the JClass class com.klg.jclass.util.formulae.Trunc, written from the project's calls.
package com.klg.jclass.util.formulae;

/**
 * A scalar, or each element of a list, with its fraction cut off (towards zero).
 */
public class Trunc extends Operation {

  public Trunc(Object operand) {
    super(operand);
  }

  public Result evaluate() {
    return unary(v -> (v < 0) ? Math.ceil(v) : Math.floor(v));
  }
}
