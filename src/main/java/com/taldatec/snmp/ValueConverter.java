package com.taldatec.snmp;

import com.taldatec.explorer.editors.DisplayHint;
import com.taldatec.mib.MIBEnum;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBSyntax;
import com.taldatec.mib.ObjectID;
import com.taldatec.smiparser.SMI;
import com.taldatec.snmp.types.ComparableIpAddress;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Opaque;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;

/**
 * Converts the values of a MIB object between SNMP4J variables and the native objects that the
 * tables and editors show and take, by the object's effective syntax (an index into
 * {@link SMI#SMI_SYNTAX}) and DISPLAY-HINT:
 * <ul>
 * <li>INTEGER, Integer32: <code>Integer</code> (enumerations by number, or by label where asked);</li>
 * <li>Counter, Gauge, Counter32, Gauge32, TimeTicks, Unsigned32: <code>Long</code>;</li>
 * <li>Counter64: <code>BigDecimal</code>;</li>
 * <li>OCTET STRING, Opaque: the octets in hex ("0a:1b"), or as the display hint formats them;</li>
 * <li>OBJECT IDENTIFIER: {@link ObjectID}; IpAddress, NetworkAddress: {@link ComparableIpAddress};</li>
 * <li>BITS: the names of the set bits in braces ("{a, c}"), or the bits as "1010 0000" where the
 * syntax names none.</li>
 * </ul>
 * The text that the user sees is the native value's string; {@link #fromString} parses it back.
 */
public class ValueConverter implements Serializable {

  public static final long serialVersionUID = 2519387457617893043L;

  protected int smiSyntax = -1;
  private MIBObjectType objectType;
  private MIBSyntax effectiveSyntax;
  private String displayHint;

  public ValueConverter(ValueConverter other) {
    this.smiSyntax = other.smiSyntax;
    this.objectType = other.objectType;
    this.effectiveSyntax = other.effectiveSyntax;
    this.displayHint = other.displayHint;
  }

  /**
   * @param objectType
   *    the object whose values are converted (may be null).
   * @param effectiveSyntax
   *    the syntax after all textual conventions are resolved; its name is a base syntax.
   * @param displayHint
   *    the DISPLAY-HINT that applies, or null.
   */
  public ValueConverter(MIBObjectType objectType, MIBSyntax effectiveSyntax, String displayHint) {
    this.objectType = objectType;
    setEffectiveSyntax(effectiveSyntax);
    setDisplayHint(displayHint);
  }

  /**
   * @param syntax
   *    an index into {@link SMI#SMI_SYNTAX}.
   */
  public ValueConverter(int syntax) {
    this.smiSyntax = syntax;
    this.effectiveSyntax = new MIBSyntax(((syntax >= 0) && (syntax < SMI.SMI_SYNTAX.length)) ?
                                         SMI.SMI_SYNTAX[syntax] : null);
  }

  /**
   * @param variableClass
   *    the SNMP4J variable class whose values are converted.
   */
  public ValueConverter(Class variableClass) {
    this(getSmiSyntaxOfClass(variableClass));
  }

  private static int getSmiSyntaxOfClass(Class c) {
    if ((c == null) || Null.class.isAssignableFrom(c)) {
      return -1;
    }
    if (Integer32.class.isAssignableFrom(c)) return 0;
    if (Opaque.class.isAssignableFrom(c)) return 14;
    if (IpAddress.class.isAssignableFrom(c)) return 9;
    if (OctetString.class.isAssignableFrom(c)) return 1;
    if (OID.class.isAssignableFrom(c)) return 2;
    if (Counter32.class.isAssignableFrom(c)) return 3;
    if (TimeTicks.class.isAssignableFrom(c)) return 11;
    if (UnsignedInteger32.class.isAssignableFrom(c)) return 4;
    if (Counter64.class.isAssignableFrom(c)) return 6;
    return -1;
  }

  /**
   * Returns the syntax code (index into {@link SMI#SMI_SYNTAX}) of an SNMP (BER) syntax, or -1.
   */
  public static int getSmiSyntax(int snmpSyntax) {
    switch (snmpSyntax) {
      case SMIConstants.SYNTAX_INTEGER: return 0;
      case SMIConstants.SYNTAX_OCTET_STRING: return 1;
      case SMIConstants.SYNTAX_OBJECT_IDENTIFIER: return 2;
      case SMIConstants.SYNTAX_COUNTER32: return 3;
      case SMIConstants.SYNTAX_GAUGE32: return 4;
      case SMIConstants.SYNTAX_COUNTER64: return 6;
      case SMIConstants.SYNTAX_IPADDRESS: return 9;
      case SMIConstants.SYNTAX_TIMETICKS: return 11;
      case SMIConstants.SYNTAX_OPAQUE: return 14;
      default: return -1;
    }
  }

  /**
   * Returns the SNMP (BER) syntax of a syntax code (index into {@link SMI#SMI_SYNTAX}), or
   * SYNTAX_NULL.
   */
  public static int getSnmpSyntax(int smiSyntax) {
    switch (smiSyntax) {
      case 0:
      case 8:
        return SMIConstants.SYNTAX_INTEGER;
      case 1:
      case 12:
        return SMIConstants.SYNTAX_OCTET_STRING;
      case 2:
        return SMIConstants.SYNTAX_OBJECT_IDENTIFIER;
      case 3:
      case 5:
        return SMIConstants.SYNTAX_COUNTER32;
      case 4:
      case 7:
      case 13:
        return SMIConstants.SYNTAX_GAUGE32;
      case 6:
        return SMIConstants.SYNTAX_COUNTER64;
      case 9:
      case 10:
        return SMIConstants.SYNTAX_IPADDRESS;
      case 11:
        return SMIConstants.SYNTAX_TIMETICKS;
      case 14:
        return SMIConstants.SYNTAX_OPAQUE;
      default:
        return SMIConstants.SYNTAX_NULL;
    }
  }

  /**
   * Returns the name of an exception value (noSuchObject, noSuchInstance, endOfMibView, Null), or
   * null for any other syntax.
   */
  public static String getExceptionString(int syntax) {
    switch (syntax) {
      case SMIConstants.EXCEPTION_NO_SUCH_OBJECT: return "noSuchObject";
      case SMIConstants.EXCEPTION_NO_SUCH_INSTANCE: return "noSuchInstance";
      case SMIConstants.EXCEPTION_END_OF_MIB_VIEW: return "endOfMibView";
      case SMIConstants.SYNTAX_NULL: return "Null";
      default: return null;
    }
  }

  /**
   * Parses hex octets, separated by ':' or spaces or not at all (e.g. "0a:1B", "0a 1b", "0a1b").
   * Returns null if the text is no such hex string.
   */
  public static OctetString fromHexString(String hex) {
    if (hex == null) {
      return null;
    }
    String[] parts = hex.trim().split("[:\\s]+");
    List<Byte> bytes = new ArrayList<>();
    for (String part : parts) {
      if (part.length() == 0) {
        continue;
      }
      if ((parts.length > 1) && (part.length() <= 2)) {
        int b = parseHex(part);
        if (b < 0) {
          return null;
        }
        bytes.add((byte) b);
      }
      else {
        if (part.length() % 2 != 0) {
          return null;
        }
        for (int i = 0; i < part.length(); i += 2) {
          int b = parseHex(part.substring(i, i + 2));
          if (b < 0) {
            return null;
          }
          bytes.add((byte) b);
        }
      }
    }
    byte[] result = new byte[bytes.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = bytes.get(i);
    }
    return new OctetString(result);
  }

  private static int parseHex(String s) {
    try {
      return Integer.parseInt(s, 16);
    }
    catch (NumberFormatException ex) {
      return -1;
    }
  }

  /**
   * Returns the octets as text when they are printable, else in hex.
   */
  public static String getPrintableString(OctetString os) {
    if (os == null) {
      return null;
    }
    return os.isPrintable() ? os.toString() : os.toHexString();
  }

  /**
   * Returns the bits of the octets, eight per octet, the octets separated by a space (e.g.
   * "10100000 00000001").
   */
  public static String toBinaryString(OctetString os) {
    StringBuilder buf = new StringBuilder();
    for (int i = 0; i < os.length(); i++) {
      if (i > 0) {
        buf.append(' ');
      }
      String b = Integer.toBinaryString(os.get(i) & 0xFF);
      for (int j = b.length(); j < 8; j++) {
        buf.append('0');
      }
      buf.append(b);
    }
    return buf.toString();
  }

  /**
   * Returns the DEFVAL of the object as a variable of its effective syntax, or null if it has none
   * or it cannot be converted.
   */
  public static Variable getDefaultValue(MIBRepository repository, MIBObjectType objectType,
                                         MIBSyntax effectiveSyntax) {
    if ((objectType == null) || !objectType.hasDefaultValue()) {
      return null;
    }
    String defval = objectType.getDefaultValue().trim();
    if (defval.startsWith("{") && defval.endsWith("}")) {
      String inner = defval.substring(1, defval.length() - 1).trim();
      if (!"BITS".equals((effectiveSyntax == null) ? null : effectiveSyntax.getSyntax())) {
        defval = inner;
      }
    }
    ValueConverter vc = new ValueConverter(objectType, effectiveSyntax, null);
    try {
      switch (vc.smiSyntax) {
        case 1:
        case 14: {
          if (defval.startsWith("\"")) {
            return new OctetString(MIBObject.getUnquotedString(defval));
          }
          if (defval.startsWith("'")) {
            int end = defval.lastIndexOf('\'');
            String v = defval.substring(1, end);
            if (Character.toUpperCase(defval.charAt(defval.length() - 1)) == 'B') {
              byte[] b = new BigInteger("1" + v + "0000000".substring(0, (8 - v.length() % 8) % 8),
                                        2).toByteArray();
              byte[] r = new byte[(v.length() + 7) / 8];
              System.arraycopy(b, b.length - r.length, r, 0, r.length);
              return new OctetString(r);
            }
            return fromHexString(v);
          }
          return null;
        }
        case 2: {
          ObjectID oid = new ObjectID(defval);
          if (!oid.isValid() && (repository != null)) {
            oid = repository.getObjectID(defval);
          }
          return ((oid != null) && oid.isValid()) ? new OID(oid.toString()) : null;
        }
        case 12:
          return vc.fromNative(defval);
        default: {
          if (defval.startsWith("'")) {
            return vc.fromNative(Long.valueOf(SMI.parseLongConstant(defval)));
          }
          return vc.fromNative(defval);
        }
      }
    }
    catch (RuntimeException ex) {
      return null;
    }
  }

  public int getSMISyntax() {
    return smiSyntax;
  }

  public MIBObjectType getObjectType() {
    return objectType;
  }

  public void setObjectType(MIBObjectType objectType) {
    this.objectType = objectType;
  }

  public MIBSyntax getEffectiveSyntax() {
    return effectiveSyntax;
  }

  /**
   * Sets the effective syntax and with it the syntax code.
   */
  public void setEffectiveSyntax(MIBSyntax effectiveSyntax) {
    this.effectiveSyntax = effectiveSyntax;
    this.smiSyntax = (effectiveSyntax == null) ? -1 : SMI.smiSyntax(effectiveSyntax.getSyntax());
  }

  public String getDisplayHint() {
    return displayHint;
  }

  /**
   * Sets the DISPLAY-HINT (quoted or not); null or empty for none.
   */
  public void setDisplayHint(String displayHint) {
    this.displayHint = ((displayHint == null) || (displayHint.length() == 0)) ? null : displayHint;
  }

  private String getUnquotedHint() {
    return (displayHint == null) ? null : MIBObject.getUnquotedString(displayHint);
  }

  private boolean hasEnums() {
    return (effectiveSyntax != null) && effectiveSyntax.hasEnums();
  }

  public boolean isNumber() {
    switch (smiSyntax) {
      case 0:
      case 8:
        return (displayHint == null) || hasEnums();
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 11:
      case 13:
        return (displayHint == null);
      default:
        return false;
    }
  }

  public boolean isWritable() {
    return (objectType != null) && SMI.isWritable(objectType.getAccess());
  }

  /**
   * Whether a variable of the given SNMP (BER) syntax can be converted by this converter.
   */
  public boolean isSyntaxCompatible(int snmpSyntax) {
    return getSnmpSyntax(smiSyntax) == snmpSyntax;
  }

  /**
   * Returns a native value of this converter's type, e.g. for a new row.
   */
  public Object getNativeExample() {
    switch (smiSyntax) {
      case 0:
      case 8:
        if (hasEnums()) {
          return Integer.valueOf((int) effectiveSyntax.getEnums()[0].getLongValue());
        }
        return (displayHint == null) ? (Object) Integer.valueOf(0) : toNative(new Integer32(0));
      case 3:
      case 4:
      case 5:
      case 7:
      case 11:
      case 13:
        return (displayHint == null) ? (Object) Long.valueOf(0) : toNative(new Gauge32(0));
      case 6:
        return BigDecimal.ZERO;
      case 2:
        return new ObjectID("0.0");
      case 9:
      case 10:
        return new ComparableIpAddress("0.0.0.0");
      default:
        return "";
    }
  }

  /**
   * Converts a variable to its native value; null for no variable or an exception value.
   */
  public Object toNative(Variable v) {
    return toNative(v, false);
  }

  /**
   * Converts a variable to its native value; null for no variable or an exception value.
   *
   * @param enumLabels
   *    whether an enumerated integer is returned as its label ("up(1)") instead of its number.
   */
  public Object toNative(Variable v, boolean enumLabels) {
    if ((v == null) || v.isException() || (v instanceof Null)) {
      return null;
    }
    if (!isSyntaxCompatible(v.getSyntax())) {
      return new ValueConverter(v.getClass()).toNative(v, enumLabels);
    }
    String hint = getUnquotedHint();
    switch (smiSyntax) {
      case 0:
      case 8: {
        int value = ((Integer32) v).getValue();
        if (enumLabels && hasEnums()) {
          MIBEnum e = effectiveSyntax.getEnum(value);
          if (e != null) {
            return e.toString();
          }
        }
        if ((hint != null) && !hasEnums()) {
          return new DisplayHint(hint).formatLong(value);
        }
        return Integer.valueOf(value);
      }
      case 3:
      case 4:
      case 5:
      case 7:
      case 11:
      case 13: {
        long value = ((UnsignedInteger32) v).getValue();
        if (hint != null) {
          return new DisplayHint(hint).formatLong(value);
        }
        return Long.valueOf(value);
      }
      case 6:
        return new BigDecimal(new BigInteger(1, longToBytes(((Counter64) v).getValue())));
      case 2:
        return new ObjectID(v.toString());
      case 9:
      case 10:
        return new ComparableIpAddress(((IpAddress) v).getInetAddress().getHostAddress());
      case 12:
        return bitsToString((OctetString) v);
      default: {
        OctetString os = (OctetString) v;
        if (hint != null) {
          return new DisplayHint(hint).formatString(os);
        }
        return os.toHexString();
      }
    }
  }

  private static byte[] longToBytes(long l) {
    byte[] b = new byte[8];
    for (int i = 7; i >= 0; i--) {
      b[i] = (byte) l;
      l >>>= 8;
    }
    return b;
  }

  private String bitsToString(OctetString os) {
    if (!hasEnums()) {
      return toBinaryString(os);
    }
    StringBuilder buf = new StringBuilder("{");
    for (int i = 0; i < os.length() * 8; i++) {
      if ((os.get(i / 8) & (0x80 >> (i % 8))) != 0) {
        MIBEnum e = effectiveSyntax.getEnum(i);
        if (buf.length() > 1) {
          buf.append(", ");
        }
        buf.append((e == null) ? Integer.toString(i) : e.getLabel());
      }
    }
    return buf.append('}').toString();
  }

  private OctetString stringToBits(String s) {
    s = s.trim();
    if (s.startsWith("{") && s.endsWith("}")) {
      byte[] bits = new byte[0];
      for (String name : s.substring(1, s.length() - 1).split(",")) {
        name = name.trim();
        if (name.length() == 0) {
          continue;
        }
        int bit = -1;
        for (MIBEnum e : effectiveSyntax.getEnums()) {
          if (e.getLabel().equals(name) || e.toString().equals(name)) {
            bit = (int) e.getLongValue();
          }
        }
        if (bit < 0) {
          try {
            bit = Integer.parseInt(name);
          }
          catch (NumberFormatException ex) {
            return null;
          }
        }
        if (bits.length <= bit / 8) {
          byte[] nb = new byte[bit / 8 + 1];
          System.arraycopy(bits, 0, nb, 0, bits.length);
          bits = nb;
        }
        bits[bit / 8] |= (byte) (0x80 >> (bit % 8));
      }
      return new OctetString(bits);
    }
    String digits = s.replace(" ", "");
    if ((digits.length() % 8 != 0) || !digits.matches("[01]*")) {
      return null;
    }
    byte[] bits = new byte[digits.length() / 8];
    for (int i = 0; i < bits.length; i++) {
      bits[i] = (byte) Integer.parseInt(digits.substring(i * 8, i * 8 + 8), 2);
    }
    return new OctetString(bits);
  }

  /**
   * Parses the text that {@link #toNative} gives (as a string) back into a variable.
   */
  public Variable fromString(String s) {
    return fromNative(s);
  }

  public Variable fromNative(String s) {
    return fromNative((Object) s);
  }

  /**
   * Converts a native value (or its text) into a variable of this converter's syntax; null if it
   * cannot be converted.
   */
  public Variable fromNative(Object o) {
    if (o == null) {
      return null;
    }
    if (o instanceof Variable) {
      return (Variable) o;
    }
    String hint = getUnquotedHint();
    try {
      switch (smiSyntax) {
        case 0:
        case 8: {
          Long l = toLong(o, hint);
          if ((l == null) || (l < Integer.MIN_VALUE) || (l > Integer.MAX_VALUE)) {
            return null;
          }
          return new Integer32(l.intValue());
        }
        case 3:
        case 4:
        case 5:
        case 7:
        case 11:
        case 13: {
          Long l = toLong(o, hint);
          if ((l == null) || (l < 0) || (l > 0xFFFFFFFFL)) {
            return null;
          }
          switch (smiSyntax) {
            case 3:
            case 5:
              return new Counter32(l);
            case 11:
              return new TimeTicks(l);
            case 13:
              return new UnsignedInteger32(l);
            default:
              return new Gauge32(l);
          }
        }
        case 6: {
          BigInteger bi = (o instanceof BigDecimal) ? ((BigDecimal) o).toBigIntegerExact() :
              new BigDecimal(o.toString().trim()).toBigIntegerExact();
          if ((bi.signum() < 0) || (bi.bitLength() > 64)) {
            return null;
          }
          return new Counter64(bi.longValue());
        }
        case 2: {
          ObjectID oid = (o instanceof ObjectID) ? (ObjectID) o : new ObjectID(o.toString().trim());
          return oid.isValid() ? new OID(oid.toString()) : null;
        }
        case 9:
        case 10: {
          if (o instanceof InetAddress) {
            return new IpAddress((InetAddress) o);
          }
          ComparableIpAddress a = new ComparableIpAddress(o.toString());
          return a.isValid() ? new IpAddress(a.toByteArray()) : null;
        }
        case 12:
          return stringToBits(o.toString());
        case -1:
          return new Null();
        default: {
          OctetString os;
          if (o instanceof byte[]) {
            os = new OctetString((byte[]) o);
          }
          else if (hint != null) {
            os = new DisplayHint(hint).scanString(o.toString());
          }
          else {
            os = fromHexString(o.toString());
          }
          if ((os != null) && (smiSyntax == 14)) {
            return new Opaque(os.getValue());
          }
          return os;
        }
      }
    }
    catch (RuntimeException ex) {
      return null;
    }
  }

  private Long toLong(Object o, String hint) {
    if (o instanceof Number) {
      return ((Number) o).longValue();
    }
    String s = o.toString().trim();
    if (hasEnums()) {
      for (MIBEnum e : effectiveSyntax.getEnums()) {
        if (e.getLabel().equals(s) || e.toString().equals(s)) {
          return e.getLongValue();
        }
      }
    }
    if ((hint != null) && !hint.equals("d")) {
      return DisplayHint.scanLong(hint, s);
    }
    return Long.valueOf(s);
  }
}
