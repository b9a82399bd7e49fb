package com.taldatec.common.formula;

import com.klg.jclass.util.formulae.Result;

/**
 * Immutable truth value. Its text is "true" or "false", which is what boolean expressions and
 * alarm checks read back through Boolean.valueOf.
 */
public class BooleanConstant implements Result {

  private boolean value;

  public BooleanConstant(boolean value) {
    this.value = value;
  }

  public boolean getValue() {
    return value;
  }

  public Object clone() {
    return new BooleanConstant(value);
  }

  public Result evaluate() {
    return this;
  }

  public String toString() {
    return String.valueOf(value);
  }
}
