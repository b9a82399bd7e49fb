package com.taldatec.mib;

import com.taldatec.smi.ext.SMISyntax;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The SYNTAX of an object type or textual convention: the name of a base
 * type (e.g. "INTEGER", "OCTET STRING", "Counter32") or of a defined type
 * (a textual convention such as "DisplayString", type {@link #DEFINED_TYPE}),
 * optionally refined by named numbers (enums) or by value ranges / SIZE.
 */
public class MIBSyntax implements SMISyntax, Serializable {

  public static final long serialVersionUID = 1000;

  /** A base type of ASN.1 or of the SMI (INTEGER, OCTET STRING, IpAddress, ...). */
  public static final int BASE_TYPE = 0;
  /** "SEQUENCE OF entry type": the syntax of a table. */
  public static final int SEQUENCE_OF = 1;
  /** "SEQUENCE { ... }": the type of a conceptual row. */
  public static final int SEQUENCE = 2;
  /** A reference to a type assignment or textual convention. */
  public static final int DEFINED_TYPE = 3;

  protected String syntax = null;
  protected int type = BASE_TYPE;
  /**
   * The module the defined type is imported from or defined in, or null if unknown.
   */
  protected String module = null;
  protected Vector<MIBEnum> enums = null;
  protected Vector<MIBRange> ranges = null;
  /**
   * Whether the ranges restrict the SIZE (strings, BITS) rather than the value.
   */
  protected boolean sizeRestriction = false;

  /**
   * A transient clients can use to associate any kind of data.
   */
  public transient Object userObject;

  public MIBSyntax() {
    super();
  }

  public MIBSyntax(String syntax) {
    this.syntax = syntax;
  }

  public MIBSyntax(String syntax, int type) {
    this.syntax = syntax;
    this.type = type;
  }

  /**
   * Deep copy (an argument of null gives an empty syntax).
   * @param other MIBSyntax
   */
  public MIBSyntax(MIBSyntax other) {
    if (other == null) {
      return;
    }
    syntax = other.syntax;
    type = other.type;
    module = other.module;
    sizeRestriction = other.sizeRestriction;
    if (other.enums != null) {
      enums = new Vector<MIBEnum>(other.enums.size());
      for (MIBEnum e : other.enums) {
        enums.add(new MIBEnum(e));
      }
    }
    if (other.ranges != null) {
      ranges = new Vector<MIBRange>(other.ranges.size());
      for (MIBRange r : other.ranges) {
        ranges.add(new MIBRange(r));
      }
    }
  }

  public String getSyntax() {
    return syntax;
  }

  public void setSyntax(String syntax) {
    this.syntax = syntax;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public String getModule() {
    return module;
  }

  public void setModule(String module) {
    this.module = module;
  }

  public boolean isSizeRestriction() {
    return sizeRestriction;
  }

  public void setSizeRestriction(boolean size) {
    this.sizeRestriction = size;
  }

  public boolean hasEnums() {
    return (enums != null) && (enums.size() > 0);
  }

  public void addEnum(MIBEnum e) {
    if (enums == null) {
      enums = new Vector<MIBEnum>();
    }
    enums.add(e);
  }

  public MIBEnum[] getEnums() {
    if (enums == null) {
      return new MIBEnum[0];
    }
    return enums.toArray(new MIBEnum[enums.size()]);
  }

  /**
   * Returns the named number with the given value, or null.
   */
  public MIBEnum getEnum(long value) {
    if (enums != null) {
      for (MIBEnum e : enums) {
        if (e.hasValidValue() && (e.getLongValue() == value)) {
          return e;
        }
      }
    }
    return null;
  }

  /**
   * Returns the names of the bits set in a BITS value, e.g. "{a, c}" (a bit without a name by its
   * number), or null if this syntax names no bits.
   */
  public String getBitsEnum(byte[] bits) {
    if (!hasEnums()) {
      return null;
    }
    StringBuilder buf = new StringBuilder("{");
    for (int i = 0; i < bits.length * 8; i++) {
      if ((bits[i / 8] & (0x80 >> (i % 8))) != 0) {
        MIBEnum e = getEnum(i);
        buf.append((buf.length() > 1) ? ", " : "").append((e == null) ? "" + i : e.getLabel());
      }
    }
    return buf.append('}').toString();
  }

  /**
   * Returns the BITS value for a set of bit names in braces, e.g. "{a, c}", or null if a name is
   * not one of this syntax's named bits.
   */
  public byte[] getBitsEnum(String names) {
    String s = names.trim();
    byte[] bits = new byte[0];
    for (String name : s.substring(s.indexOf('{') + 1, s.lastIndexOf('}')).split(",")) {
      if (name.trim().length() == 0) {
        continue;
      }
      int bit = -1;
      for (MIBEnum e : getEnums()) {
        if (e.getLabel().equals(name.trim()) && e.hasValidValue()) {
          bit = (int) e.getLongValue();
        }
      }
      if (bit < 0) {
        return null;
      }
      if (bits.length <= bit / 8) {
        byte[] nb = new byte[bit / 8 + 1];
        System.arraycopy(bits, 0, nb, 0, bits.length);
        bits = nb;
      }
      bits[bit / 8] |= (byte) (0x80 >> (bit % 8));
    }
    return bits;
  }

  public Vector<MIBEnum> getEnumsVector() {
    return enums;
  }

  public void setEnumsVector(Vector<MIBEnum> enums) {
    this.enums = enums;
  }

  public boolean hasRanges() {
    return (ranges != null) && (ranges.size() > 0);
  }

  public void addRange(MIBRange r) {
    if (ranges == null) {
      ranges = new Vector<MIBRange>();
    }
    ranges.add(r);
  }

  public MIBRange[] getRanges() {
    if (ranges == null) {
      return new MIBRange[0];
    }
    return ranges.toArray(new MIBRange[ranges.size()]);
  }

  public Vector<MIBRange> getRangesVector() {
    return ranges;
  }

  public void setRangesVector(Vector<MIBRange> ranges) {
    this.ranges = ranges;
  }

  /**
   * Returns the smallest lower bound of the ranges.
   * @throws NumberFormatException if there are no ranges or a bound is no number.
   */
  public long getMinOfRanges() {
    if (!hasRanges()) {
      throw new NumberFormatException("No ranges");
    }
    long min = Long.MAX_VALUE;
    for (MIBRange r : ranges) {
      min = Math.min(min, r.getLowerLong());
    }
    return min;
  }

  /**
   * Returns the largest upper bound of the ranges.
   * @throws NumberFormatException if there are no ranges or a bound is no number.
   */
  public long getMaxOfRanges() {
    if (!hasRanges()) {
      throw new NumberFormatException("No ranges");
    }
    long max = Long.MIN_VALUE;
    for (MIBRange r : ranges) {
      max = Math.max(max, r.getUpperLong());
    }
    return max;
  }

  /**
   * Produces the SMI text of the syntax, e.g. "INTEGER { up(1), down(2) }"
   * or "OCTET STRING (SIZE (0..255))".
   */
  public String toSMI(int mode, MIBRepository rep, MIBSyntax comparable,
                      String eolString) {
    StringBuffer smi = new StringBuffer();
    String cmpSyntax = (comparable == null) ? null : String.valueOf(comparable.syntax);
    if (type == DEFINED_TYPE) {
      MIBObject.addObjectRef(null, mode, smi, syntax, cmpSyntax);
    }
    else {
      MIBObject.addString(mode, smi, syntax, cmpSyntax);
    }
    if (hasEnums()) {
      smi.append(" {");
      smi.append(eolString);
      for (int i = 0; i < enums.size(); i++) {
        MIBEnum e = enums.get(i);
        smi.append("\t\t");
        String s = e.toSMI(mode);
        String c = null;
        if (comparable != null) {
          c = ((comparable.enums != null) && (i < comparable.enums.size())) ?
              comparable.enums.get(i).toSMI(mode) : "";
        }
        MIBObject.addString(mode, smi, s, c);
        if (i + 1 < enums.size()) {
          smi.append(',');
        }
        if (e.hasComment()) {
          smi.append(' ');
          MIBObject.addComment(mode, smi, e.getComment(), eolString);
        }
        smi.append(eolString);
      }
      smi.append("\t}");
    }
    else if (hasRanges()) {
      smi.append(" (");
      if (sizeRestriction) {
        MIBObject.addKeyWord(mode, smi, "SIZE");
        smi.append(" (");
      }
      String r = rangesToString();
      MIBObject.addString(mode, smi, r, (comparable == null) ? null : comparable.rangesToString());
      if (sizeRestriction) {
        smi.append(')');
      }
      smi.append(')');
    }
    smi.append(eolString);
    return smi.toString();
  }

  private String rangesToString() {
    StringBuffer b = new StringBuffer();
    if (ranges != null) {
      for (Enumeration e = ranges.elements(); e.hasMoreElements(); ) {
        b.append(e.nextElement());
        if (e.hasMoreElements()) {
          b.append(" | ");
        }
      }
    }
    return b.toString();
  }

  public String toString() {
    return toSMI(MIBObject.SMI_PLAIN, null, null, "").replace('\t', ' ');
  }

  public boolean equals(Object o) {
    if (o instanceof MIBSyntax) {
      MIBSyntax s = (MIBSyntax) o;
      return MIBObject.saveCompare(syntax, s.syntax) && (type == s.type) &&
          (hasEnums() ? s.hasEnums() && enums.equals(s.enums) : !s.hasEnums()) &&
          (hasRanges() ? s.hasRanges() && ranges.equals(s.ranges) : !s.hasRanges());
    }
    return false;
  }

  public int hashCode() {
    return (syntax == null) ? 0 : syntax.hashCode();
  }
}
