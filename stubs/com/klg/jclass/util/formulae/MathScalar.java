// Stand-in for the JClass class com.klg.jclass.util.formulae.MathScalar, written from the project's calls.
package com.klg.jclass.util.formulae;

/**
 * A single number. It evaluates to itself; its text is the text of the number it holds.
 */
public class MathScalar implements MathValue {

  private Number value;

  public MathScalar(double value) {
    this.value = Double.valueOf(value);
  }

  public MathScalar(Number value) {
    if (value == null) {
      throw new OperandMismatchException("A scalar needs a number");
    }
    this.value = value;
  }

  public Number numberValue() {
    return value;
  }

  public Result evaluate() {
    return this;
  }

  public Object clone() {
    return new MathScalar(value);
  }

  public boolean equals(Object o) {
    if (o instanceof MathScalar) {
      return Double.compare(value.doubleValue(), ((MathScalar)o).value.doubleValue()) == 0;
    }
    return false;
  }

  public int hashCode() {
    return Double.valueOf(value.doubleValue()).hashCode();
  }

  public String toString() {
    return value.toString();
  }
}
