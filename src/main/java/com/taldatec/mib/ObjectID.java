package com.taldatec.mib;

import com.taldatec.smi.IObjectID;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * An object identifier as a sequence of sub-identifiers. A sub-identifier
 * is normally a number (0..4294967295), but an <code>ObjectID</code> may
 * also hold names, e.g. "sysDescr.0" or "SNMPv2-MIB::sysDescr.0"; such an
 * OID is not {@link #isValid() valid} until it has been resolved by
 * {@link MIBRepository#resolveOID(ObjectID)}.
 */
public class ObjectID implements IObjectID, Comparable, Serializable {

  public static final long serialVersionUID = 1000;

  private static final long MAX_SUBID = 0xFFFFFFFFL;

  /**
   * The sub-identifiers as written (numbers or names).
   */
  protected String[] subIDs;

  public ObjectID() {
    subIDs = new String[0];
  }

  /**
   * Creates an ObjectID from a dotted string. A leading dot is ignored and
   * a module prefix "MODULE::name" stays together with its name. The string
   * is not checked: use {@link #isValid()}.
   * @param oid a dotted OID, e.g. "1.3.6.1" or "ifDescr.1".
   */
  public ObjectID(String oid) {
    subIDs = split(oid);
  }

  public ObjectID(int[] oid) {
    subIDs = new String[(oid == null) ? 0 : oid.length];
    for (int i = 0; i < subIDs.length; i++) {
      subIDs[i] = Long.toString(oid[i] & MAX_SUBID);
    }
  }

  /**
   * Copy constructor.
   * @param other ObjectID
   */
  public ObjectID(ObjectID other) {
    subIDs = (other == null) ? new String[0] : other.subIDs.clone();
  }

  /**
   * Creates an ObjectID from <code>prefix</code> followed by <code>suffix</code>.
   */
  public ObjectID(ObjectID prefix, ObjectID suffix) {
    subIDs = new String[prefix.subIDs.length + suffix.subIDs.length];
    System.arraycopy(prefix.subIDs, 0, subIDs, 0, prefix.subIDs.length);
    System.arraycopy(suffix.subIDs, 0, subIDs, prefix.subIDs.length,
                     suffix.subIDs.length);
  }

  protected ObjectID(String[] subIDs) {
    this.subIDs = subIDs;
  }

  private static String[] split(String oid) {
    if (oid == null) {
      return new String[0];
    }
    oid = trim(oid.trim());
    // keep "MODULE::name" together although the module name may hold no dots
    StringTokenizer st = new StringTokenizer(oid, ".");
    String[] ids = new String[st.countTokens()];
    for (int i = 0; st.hasMoreTokens(); i++) {
      ids[i] = st.nextToken().trim();
    }
    return ids;
  }

  private static boolean isNumber(String s) {
    int n = s.length();
    if ((n == 0) || (n > 10)) {
      return false;
    }
    for (int i = 0; i < n; i++) {
      char c = s.charAt(i);
      if ((c < '0') || (c > '9')) {
        return false;
      }
    }
    return Long.parseLong(s) <= MAX_SUBID;
  }

  /**
   * Determines whether this OID consists of numeric sub-identifiers only and
   * has at least one of them.
   * @return boolean
   */
  public boolean isValid() {
    if (subIDs.length == 0) {
      return false;
    }
    for (int i = 0; i < subIDs.length; i++) {
      if (!isNumber(subIDs[i])) {
        return false;
      }
    }
    return true;
  }

  /**
   * Determines whether the given string is an identifier (a name that
   * starts with a letter, optionally module qualified as "MODULE::name")
   * rather than a numeric OID.
   * @param s String
   * @return boolean
   */
  public static boolean isIdentifier(String s) {
    if ((s == null) || (s.length() == 0)) {
      return false;
    }
    int m = s.indexOf("::");
    if (m >= 0) {
      return isName(s.substring(0, m)) && isName(s.substring(m + 2));
    }
    return isName(s);
  }

  private static boolean isName(String s) {
    if ((s.length() == 0) || !Character.isLetter(s.charAt(0))) {
      return false;
    }
    for (int i = 1; i < s.length(); i++) {
      char c = s.charAt(i);
      if (!Character.isLetterOrDigit(c) && (c != '-') && (c != '_')) {
        return false;
      }
    }
    return true;
  }

  public boolean isEmpty() {
    return subIDs.length == 0;
  }

  public int size() {
    return subIDs.length;
  }

  /**
   * Returns the sub-identifier at <code>index</code> as written.
   */
  public String getSubID(int index) {
    return subIDs[index];
  }

  /**
   * Returns the numeric sub-identifier at <code>index</code>.
   * @throws ObjectIDFormatException if it is not a number.
   */
  public long getSubIDAsLong(int index) throws ObjectIDFormatException {
    if ((index < 0) || (index >= subIDs.length) || !isNumber(subIDs[index])) {
      throw new ObjectIDFormatException("Sub-identifier "+index+" of '"+this+
                                        "' is not a number");
    }
    return Long.parseLong(subIDs[index]);
  }

  public void setSubID(int index, long value) {
    subIDs[index] = Long.toString(value & MAX_SUBID);
  }

  /**
   * Returns the last sub-identifier as a number.
   * @throws NumberFormatException if there is none or it is not a number.
   */
  public long getLastSubID() {
    if ((subIDs.length == 0) || !isNumber(subIDs[subIDs.length - 1])) {
      throw new NumberFormatException("No numeric last sub-identifier in '"+this+"'");
    }
    return Long.parseLong(subIDs[subIDs.length - 1]);
  }

  /**
   * Appends the given sub-identifiers to this OID.
   * @param suffix ObjectID
   * @return this OID.
   */
  public ObjectID append(ObjectID suffix) {
    String[] n = new String[subIDs.length + suffix.subIDs.length];
    System.arraycopy(subIDs, 0, n, 0, subIDs.length);
    System.arraycopy(suffix.subIDs, 0, n, subIDs.length, suffix.subIDs.length);
    subIDs = n;
    return this;
  }

  public ObjectID append(long subID) {
    return append(new ObjectID(new String[] { Long.toString(subID & MAX_SUBID) }));
  }

  /**
   * Returns the first <code>length</code> sub-identifiers as a new OID.
   */
  public ObjectID getPrefix(int length) {
    String[] n = new String[Math.min(length, subIDs.length)];
    System.arraycopy(subIDs, 0, n, 0, n.length);
    return new ObjectID(n);
  }

  /**
   * Returns the last <code>length</code> sub-identifiers as a new OID, e.g.
   * the index part of an instance OID.
   * @throws ObjectIDFormatException if this OID has fewer sub-identifiers
   *         or <code>length</code> is negative.
   */
  public ObjectID getSuffix(int length) throws ObjectIDFormatException {
    if ((length < 0) || (length > subIDs.length)) {
      throw new ObjectIDFormatException("No suffix of length "+length+" in '"+this+"'");
    }
    return suffix(length);
  }

  ObjectID suffix(int length) {
    int n = Math.max(0, Math.min(length, subIDs.length));
    String[] suffix = new String[n];
    System.arraycopy(subIDs, subIDs.length - n, suffix, 0, n);
    return new ObjectID(suffix);
  }

  /**
   * Returns the OID that follows this OID's subtree on the same level, e.g.
   * 1.3.6.2 for 1.3.6.1.
   * @throws ObjectIDFormatException if the last sub-identifier is not a number.
   */
  public ObjectID nextPeer() throws ObjectIDFormatException {
    ObjectID next = new ObjectID(this);
    if (subIDs.length > 0) {
      next.subIDs[subIDs.length - 1] =
          Long.toString(getSubIDAsLong(subIDs.length - 1) + 1);
    }
    return next;
  }

  /**
   * Determines whether this OID is a prefix of (or equal to) <code>other</code>.
   */
  public boolean startsWith(ObjectID prefix) {
    if (prefix.subIDs.length > subIDs.length) {
      return false;
    }
    for (int i = 0; i < prefix.subIDs.length; i++) {
      if (!subIDs[i].equals(prefix.subIDs[i])) {
        return false;
      }
    }
    return true;
  }

  /**
   * Determines whether this OID lies strictly below <code>parent</code>.
   */
  public boolean isChildOf(ObjectID parent) {
    return (subIDs.length > parent.subIDs.length) && startsWith(parent);
  }

  /**
   * Determines whether <code>other</code> lies in the subtree rooted at this OID
   * (the OID itself included).
   */
  public boolean isRootOf(ObjectID other) {
    return (other != null) && other.startsWith(this);
  }

  /**
   * Determines whether this OID comes before <code>other</code> in lexicographic order.
   * @throws ObjectIDFormatException if one of the OIDs is not numeric.
   */
  public boolean isLessThan(ObjectID other) throws ObjectIDFormatException {
    if (!isValid() || !other.isValid()) {
      throw new ObjectIDFormatException("Cannot compare '"+this+"' with '"+other+"'");
    }
    return compareTo(other) < 0;
  }

  private static int compareSubID(String a, String b) {
    boolean na = isNumber(a);
    boolean nb = isNumber(b);
    if (na && nb) {
      return Long.compare(Long.parseLong(a), Long.parseLong(b));
    }
    if (na) {
      return -1;
    }
    if (nb) {
      return 1;
    }
    return a.compareTo(b);
  }

  /**
   * Lexicographic order of the sub-identifiers (numbers by value), a
   * prefix ordering before its extensions.
   */
  public int compareTo(Object o) {
    ObjectID other = (ObjectID) o;
    int n = Math.min(subIDs.length, other.subIDs.length);
    for (int i = 0; i < n; i++) {
      int c = compareSubID(subIDs[i], other.subIDs[i]);
      if (c != 0) {
        return c;
      }
    }
    return subIDs.length - other.subIDs.length;
  }

  /**
   * Returns the sub-identifiers as (unsigned) int values.
   * @throws ObjectIDFormatException if a sub-identifier is not a number.
   */
  public int[] asIntArray() throws ObjectIDFormatException {
    int[] v = new int[subIDs.length];
    for (int i = 0; i < v.length; i++) {
      v[i] = (int) getSubIDAsLong(i);
    }
    return v;
  }

  /**
   * Returns the sub-identifiers as bytes, e.g. the octets of a string index.
   */
  public byte[] asByteArray() {
    byte[] b = new byte[subIDs.length];
    for (int i = 0; i < b.length; i++) {
      b[i] = isNumber(subIDs[i]) ? (byte) Long.parseLong(subIDs[i]) : 0;
    }
    return b;
  }

  /**
   * Returns an OID with one sub-identifier for each (unsigned) byte.
   * @param bytes byte[]
   * @return ObjectID
   */
  public static ObjectID asOID(byte[] bytes) {
    String[] ids = new String[(bytes == null) ? 0 : bytes.length];
    for (int i = 0; i < ids.length; i++) {
      ids[i] = Integer.toString(bytes[i] & 0xFF);
    }
    return new ObjectID(ids);
  }

  /**
   * Returns a copy of the OID without its last sub-identifier.
   * @param oid ObjectID
   * @return ObjectID
   */
  public static ObjectID trim(ObjectID oid) {
    if (oid.size() == 0) {
      return new ObjectID();
    }
    return oid.getPrefix(oid.size() - 1);
  }

  /**
   * Returns a copy of this OID without its last sub-identifier.
   * @return IObjectID
   */
  public IObjectID trim() {
    return trim(this);
  }

  /**
   * Returns the OID string without a leading dot.
   * @param oid String
   * @return String
   */
  public static String trim(String oid) {
    if ((oid != null) && oid.startsWith(".")) {
      return oid.substring(1);
    }
    return oid;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < subIDs.length; i++) {
      if (i > 0) {
        buf.append('.');
      }
      buf.append(subIDs[i]);
    }
    return buf.toString();
  }

  public boolean equals(Object o) {
    if (o instanceof ObjectID) {
      return compareTo(o) == 0;
    }
    return false;
  }

  public int hashCode() {
    int h = 0;
    for (int i = 0; i < subIDs.length; i++) {
      String s = subIDs[i];
      h = 31 * h + (isNumber(s) ? Long.hashCode(Long.parseLong(s)) : s.hashCode());
    }
    return h;
  }

}
