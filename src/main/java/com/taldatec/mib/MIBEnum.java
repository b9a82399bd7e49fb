package com.taldatec.mib;

import com.taldatec.smi.ext.SMIEnum;
import com.taldatec.smiparser.SMI;

import java.io.Serializable;

/**
 * A single enumeration element that consists of a
 * name and value pair.
 */
public class MIBEnum implements SMIEnum, Serializable {

  public static final long serialVersionUID = 1000;

  protected String label = null;
  protected String value = null;
  protected String comment = null;

  public MIBEnum() {
    super();
    label = null;
    value = null;
  }

  public MIBEnum(String lab, String val) {
    super();
    label = lab;
    value = val;
  }

  public MIBEnum(String lab, String val, String comment) {
    label = lab;
    value = val;
    this.comment = comment;
  }

  /**
   * Copy c-tor.
   * @param other MIBEnum
   */
  public MIBEnum(SMIEnum other) {
    label = other.getLabel();
    value = other.getValue();
    comment = other.getComment();
  }

  /**
   * Returns the label.
   * @return String
   */
  public String getLabel() {
    return label;
  }

  public String getLabelWithoutHyphen() {
    // The label must not be null.
    return label.replace('-','_');
  }

  /**
   * Returns the value.
   * @return String
   */
  public String getValue() {
    return value;
  }

  /**
   * Sets the label.
   * @param lab The label to set
   */
  public void setLabel(String lab) {
    label = lab;
  }

  /**
   * Sets the value.
   * @param val The value to set
   */
  public void setValue(String val) {
    value = val;
  }

  /**
   * Returns this enumerations value as a long integer.
   * @return long
   */
  public long getLongValue() {
    try {
      return SMI.parseLongConstant(value);
    }
    catch (Exception ex) {
      // An unparsable value yields Long.MIN_VALUE. Use hasValidValue to tell this apart from a
      // real value of that size.
      return Long.MIN_VALUE;
    }
  }

  /**
   * Returns whether value of this MIBEnum is valid.
   * @return boolean true if valid otherwise false.
   */
  public boolean hasValidValue() {
    try {
      SMI.parseLongConstant(value);
      return true;
    }
    catch (Exception ex) {
      return false;
    }
  }

  public String toSMI(int mode) {
    // A null value writes the bare label without parentheses.
    StringBuffer smiDef = new StringBuffer(label);
    if (value != null) {
      smiDef.append('(');
      MIBObject.addNum(mode, smiDef, value);
      smiDef.append(')');
    }
    return smiDef.toString();
  }

  /**
   * Equality uses only the numeric value; label and comment are ignored, and two unparsable values
   * compare equal.
   */
  public boolean equals(Object other) {
    if (other instanceof MIBEnum) {
      if (this.getLongValue() == ((MIBEnum) other).getLongValue()) {
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Returns a hashCode for this object.
   * @return int
   */
  public int hashCode() {
    // Matches equals, but truncates to int, e.g. 4294967297 hashes to 1.
    return (int) this.getLongValue();
  }

  public String toString() {
    return label + "(" + value + ")";
  }

  /**
   * Returns whether this MIBEnum has a comment or not.
   * @return boolean
   */
  public boolean hasComment() {
    if (comment != null) {
      return true;
    }
    return false;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

}
