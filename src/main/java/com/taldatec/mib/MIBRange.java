package com.taldatec.mib;

import com.taldatec.smiparser.SMI;

import java.io.Serializable;

/**
 * A range (or single value) of a range or SIZE restriction, e.g. (0..255).
 * The bounds are kept as written (decimal, or 'xx'h / 'bb'b constants).
 */
public class MIBRange implements Serializable {

  public static final long serialVersionUID = 1000;

  protected String lowerValue = null;
  protected String upperValue = null;

  public MIBRange() {
    super();
  }

  /**
   * A range that holds a single value.
   */
  public MIBRange(String value) {
    lowerValue = value;
    upperValue = value;
  }

  public MIBRange(String lower, String upper) {
    lowerValue = lower;
    upperValue = (upper == null) ? lower : upper;
  }

  public MIBRange(MIBRange other) {
    lowerValue = other.lowerValue;
    upperValue = other.upperValue;
  }

  public String getLowerValue() {
    return lowerValue;
  }

  public String getUpperValue() {
    return upperValue;
  }

  public boolean isSingleValue() {
    return MIBObject.saveCompare(lowerValue, upperValue);
  }

  /**
   * Returns the lower bound as a number.
   * @throws NumberFormatException if it is no number.
   */
  public long getLowerLong() {
    return parse(lowerValue);
  }

  public long getUpperLong() {
    return parse(upperValue);
  }

  static long parse(String v) {
    if (v == null) {
      throw new NumberFormatException("null");
    }
    try {
      return SMI.parseLongConstant(v);
    }
    catch (ArithmeticException ax) {
      throw new NumberFormatException(v);
    }
  }

  public String toString() {
    return isSingleValue() ? lowerValue : lowerValue + ".." + upperValue;
  }

  public boolean equals(Object o) {
    if (o instanceof MIBRange) {
      MIBRange r = (MIBRange) o;
      return MIBObject.saveCompare(lowerValue, r.lowerValue) &&
          MIBObject.saveCompare(upperValue, r.upperValue);
    }
    return false;
  }

  public int hashCode() {
    return toString().hashCode();
  }
}
