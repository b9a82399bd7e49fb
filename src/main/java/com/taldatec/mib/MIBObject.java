package com.taldatec.mib;

import com.taldatec.smi.IObject;
import com.taldatec.smiparser.SMI;

import java.io.Serializable;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * The base of every node of a MIB module: an OBJECT IDENTIFIER value
 * assignment, and (through the subclasses) OBJECT-TYPE, NOTIFICATION-TYPE,
 * TEXTUAL-CONVENTION, etc. A MIBObject knows its name, its OID, the module
 * it is defined in (by module ID, see {@link MIBModule#getModuleID()}),
 * status, description and reference. The parent and children of a node are
 * looked up through the {@link MIBRepository} that holds it.
 * <p>
 * The <code>mode</code> argument of the <code>toSMI</code> methods and the
 * <code>add...</code> helpers is a bit set of {@link #SMI_PLAIN},
 * {@link #SMI_COLORED}, {@link #SMI_HTML}, {@link #SMI_COMPARE} and
 * {@link #SMI_LINKS}.
 */
public class MIBObject implements IObject, Serializable {

  public static final long serialVersionUID = 1000;

  // object types as returned by getType(), indexes into SMI.ENTRY_TYPES
  public static final int OBJECT_IDENTIFIER = 0;
  public static final int OBJECT_TYPE = 1;
  public static final int NOTIFICATION_TYPE = 2;
  public static final int TRAP_TYPE = 3;
  public static final int TEXTUAL_CONVENTION = 4;
  public static final int OBJECT_IDENTITY = 5;
  public static final int OBJECT_GROUP = 6;
  public static final int NOTIFICATION_GROUP = 7;
  public static final int MODULE_COMPLIANCE = 8;
  public static final int AGENT_CAPABILITIES = 9;
  public static final int MODULE_IDENTITY = 10;

  // output modes of toSMI
  /** Plain text. */
  public static final int SMI_PLAIN = 1;
  /** HTML with colored keywords, numbers and strings. */
  public static final int SMI_COLORED = 2;
  /** HTML: text is escaped. */
  public static final int SMI_HTML = 4;
  /** Marks the parts that differ from the object in the compare result. */
  public static final int SMI_COMPARE = 8;
  /** Object references become links "#name". */
  public static final int SMI_LINKS = 32;

  protected String name = null;
  protected ObjectID oid = null;
  protected Integer moduleID = null;
  protected String status = null;
  protected String description = null;
  protected String reference = null;
  protected String asn1Comment = null;
  protected Integer sequenceID = null;
  protected int type = OBJECT_IDENTIFIER;
  /**
   * The module this object belongs to, if it was added to one (restored by
   * the module when it is read from disk).
   */
  protected transient MIBModule mibModule = null;
  /**
   * The result of the last comparison with another revision of this object.
   */
  protected transient CompareResult compareResult = null;

  /**
   * A transient clients can use to associate any kind of data, e.g. cached
   * value converters.
   */
  public transient Object userObject;

  public MIBObject() {
    super();
  }

  public MIBObject(String name) {
    this.name = name;
  }

  public MIBObject(String name, Integer moduleID) {
    this.name = name;
    this.moduleID = moduleID;
  }

  public MIBObject(String name, ObjectID oid, Integer moduleID) {
    this.name = name;
    this.oid = oid;
    this.moduleID = moduleID;
  }

  public MIBObject(ObjectID oid, String name) {
    this.oid = oid;
    this.name = name;
  }

  /**
   * Copy constructor (the user object is not copied).
   * @param other MIBObject
   */
  public MIBObject(MIBObject other) {
    name = other.name;
    oid = (other.oid == null) ? null : new ObjectID(other.oid);
    moduleID = other.moduleID;
    status = other.status;
    description = other.description;
    reference = other.reference;
    asn1Comment = other.asn1Comment;
    sequenceID = other.sequenceID;
    type = other.type;
    mibModule = other.mibModule;
  }

  public MIBObject getClone() {
    return new MIBObject(this);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public ObjectID getOid() {
    return oid;
  }

  public void setOid(ObjectID oid) {
    this.oid = oid;
  }

  /**
   * Returns the OID of this object (same as {@link #getOid()}).
   * @return ObjectID
   */
  public ObjectID getObjectID() {
    return oid;
  }

  /**
   * Returns the OID in dotted numeric form, or an empty string if there is none.
   * @return String
   */
  public String getPrintableOid() {
    return (oid == null) ? "" : oid.toString();
  }

  public Integer getModuleID() {
    return moduleID;
  }

  public void setModuleID(Integer moduleID) {
    this.moduleID = moduleID;
  }

  /**
   * Returns the module this object was added to, or null.
   */
  public MIBModule getMIBModule() {
    return mibModule;
  }

  public void setMIBModule(MIBModule module) {
    this.mibModule = module;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public boolean hasStatus() {
    return (status != null) && (status.length() > 0);
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getReference() {
    return reference;
  }

  public void setReference(String reference) {
    this.reference = reference;
  }

  /**
   * Returns the ASN.1 comment written before the definition.
   */
  public String getComment() {
    return asn1Comment;
  }

  public void setComment(String comment) {
    this.asn1Comment = comment;
  }

  public boolean hasComment() {
    return (asn1Comment != null) && (asn1Comment.length() > 0);
  }

  /**
   * Returns the position of the definition within its module, if known.
   */
  public Integer getSequenceID() {
    return sequenceID;
  }

  public void setSequenceID(Integer sequenceID) {
    this.sequenceID = sequenceID;
  }

  public boolean hasSequenceID() {
    return sequenceID != null;
  }

  /**
   * Returns the MAX-ACCESS of an object; objects without one return null.
   */
  public String getAccess() {
    return null;
  }

  /**
   * Returns the type of this MIBObject.
   * @return int One of the SMI.*_ENTRY types, e.g. {@link #OBJECT_IDENTIFIER}.
   */
  public int getType() {
    return type;
  }

  /**
   * Sets the type of a plain MIB object, e.g. {@link #OBJECT_IDENTITY} or
   * {@link #MODULE_IDENTITY}.
   */
  public void setType(int type) {
    this.type = type;
  }

  public String getTypeString() {
    return SMI.ENTRY_TYPES[getType()];
  }

  public void setCompareResult(CompareResult compareResult) {
    this.compareResult = compareResult;
  }

  /**
   * Returns the object this object is compared with when the mode asks for
   * a comparison, otherwise null.
   */
  protected MIBObject comparable(int mode) {
    if (((mode & SMI_COMPARE) != 0) && (compareResult != null)) {
      return compareResult.other;
    }
    return null;
  }

  /**
   * Frees user objects from memory.
   */
  public void freeUserObjects() {
    userObject = null;
  }

  // ------------------------------------------------------------------ SMI output

  public static String getLineSeparator() {
    return System.getProperty("line.separator", "\n");
  }

  private static boolean isHTML(int mode) {
    return (mode & (SMI_HTML | SMI_COLORED)) != 0;
  }

  private static String escape(int mode, String s) {
    if (!isHTML(mode) || (s == null)) {
      return s;
    }
    StringBuffer b = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': b.append("&lt;"); break;
        case '>': b.append("&gt;"); break;
        case '&': b.append("&amp;"); break;
        default: b.append(c);
      }
    }
    return b.toString();
  }

  private static void addColored(int mode, StringBuffer smi, String s,
                                 String color) {
    if ((mode & SMI_COLORED) != 0) {
      smi.append("<font color=\"").append(color).append("\">");
      smi.append(escape(mode, s));
      smi.append("</font>");
    }
    else {
      smi.append(escape(mode, s));
    }
  }

  private static void addDiff(int mode, StringBuffer smi, String s,
                              String compare) {
    boolean differs = isHTML(mode) && ((mode & SMI_COMPARE) != 0) &&
        (compare != null) && !compare.equals(s);
    if (differs) {
      smi.append("<b><font color=\"#FF0000\">");
    }
    smi.append(escape(mode, s));
    if (differs) {
      smi.append("</font></b>");
    }
  }

  public static void addKeyWord(int mode, StringBuffer smi, String keyword) {
    addColored(mode, smi, keyword, "#000080");
  }

  public static void addNum(int mode, StringBuffer smi, String num) {
    addColored(mode, smi, num, "#008000");
  }

  public static void addString(int mode, StringBuffer smi, String s) {
    addDiff(mode, smi, s, null);
  }

  /**
   * Appends <code>s</code>, marked when compared and different from <code>compare</code>.
   */
  public static void addString(int mode, StringBuffer smi, String s,
                               String compare) {
    addDiff(mode, smi, s, compare);
  }

  /**
   * Appends a (multi-line) text; its lines are separated by <code>eol</code>.
   */
  public static void addText(String eol, int mode, StringBuffer smi,
                             String text) {
    addText(eol, mode, smi, text, null);
  }

  public static void addText(String eol, int mode, StringBuffer smi,
                             String text, String compare) {
    if (text == null) {
      return;
    }
    String t = text.replace("\r\n", "\n").replace("\n", eol);
    String c = (compare == null) ? null : compare.replace("\r\n", "\n").replace("\n", eol);
    if ((mode & SMI_COLORED) != 0) {
      smi.append("<font color=\"#800000\">");
      addDiff(mode, smi, t, c);
      smi.append("</font>");
    }
    else {
      addDiff(mode, smi, t, c);
    }
  }

  public static void addObjectRef(String module, int mode, StringBuffer smi,
                                  String name) {
    addObjectRef(module, mode, smi, name, null);
  }

  /**
   * Appends a reference to the object <code>name</code> (of <code>module</code>
   * if not null), as a link "#name" in link mode.
   */
  public static void addObjectRef(String module, int mode, StringBuffer smi,
                                  String name, String compare) {
    String ref = (module == null) ? name : module + "::" + name;
    if (((mode & SMI_LINKS) != 0) && isHTML(mode)) {
      smi.append("<a href=\"#").append(escape(mode, ref)).append("\">");
      addDiff(mode, smi, name, compare);
      smi.append("</a>");
    }
    else {
      addDiff(mode, smi, name, compare);
    }
  }

  /**
   * Appends an ASN.1 comment, each line starting with "--".
   */
  public static void addComment(int mode, StringBuffer smi, String comment,
                                String eol) {
    if (comment == null) {
      return;
    }
    StringTokenizer st = new StringTokenizer(comment, "\r\n");
    boolean first = true;
    while (st.hasMoreTokens()) {
      String line = st.nextToken();
      if (!first) {
        smi.append(eol);
      }
      first = false;
      if (!line.trim().startsWith("--")) {
        line = "-- " + line;
      }
      addColored(mode, smi, line, "#808080");
    }
  }

  /**
   * Formats a (description) text as a quoted string whose lines start with
   * <code>prefix</code>.
   */
  public static String formatLines(String prefix, String text) {
    if (text == null) {
      return null;
    }
    StringBuffer b = new StringBuffer(prefix);
    b.append('"');
    String t = getUnquotedString(text).replace("\r\n", "\n");
    int start = 0;
    int nl;
    while ((nl = t.indexOf('\n', start)) >= 0) {
      b.append(t, start, nl);
      b.append('\n').append(prefix);
      start = nl + 1;
      while ((start < t.length()) && ((t.charAt(start) == ' ') || (t.charAt(start) == '\t'))) {
        start++;
      }
    }
    b.append(t.substring(start));
    b.append('"');
    return b.toString();
  }

  /**
   * Formats a list of object names, one per line, separated by commas.
   */
  public static String formatObjectRefs(int mode, String prefix,
                                        Iterator names, String eol) {
    StringBuffer b = new StringBuffer();
    while (names.hasNext()) {
      b.append(prefix);
      addObjectRef(null, mode, b, names.next().toString());
      if (names.hasNext()) {
        b.append(",");
        b.append(eol);
      }
    }
    return b.toString();
  }

  /**
   * Removes the enclosing double quotes of a string, if any.
   */
  public static String getUnquotedString(String s) {
    if ((s != null) && (s.length() >= 2) && s.startsWith("\"") && s.endsWith("\"")) {
      return s.substring(1, s.length() - 1);
    }
    return s;
  }

  protected static boolean saveCompare(Object a, Object b) {
    return (a == null) ? (b == null) : a.equals(b);
  }

  /**
   * Returns the STATUS, DESCRIPTION and REFERENCE clauses (those that are set),
   * each indented by a tab and ending with <code>eol</code>.
   */
  protected String getSMIDefBegin(int mode, String eol) {
    MIBObject cmp = comparable(mode);
    StringBuffer smi = new StringBuffer();
    if (hasStatus()) {
      smi.append('\t');
      addKeyWord(mode, smi, "STATUS ");
      addString(mode, smi, status, (cmp == null) ? null : String.valueOf(cmp.status));
      smi.append(eol);
    }
    if (description != null) {
      smi.append('\t');
      addKeyWord(mode, smi, "DESCRIPTION");
      smi.append(eol);
      addText(eol, mode, smi, formatLines("\t\t", description),
              (cmp == null) ? null : formatLines("\t\t", String.valueOf(cmp.description)));
      smi.append(eol);
    }
    if (reference != null) {
      smi.append('\t');
      addKeyWord(mode, smi, "REFERENCE");
      smi.append(eol);
      addText(eol, mode, smi, formatLines("\t\t", reference),
              (cmp == null) ? null : formatLines("\t\t", String.valueOf(cmp.reference)));
      smi.append(eol);
    }
    return smi.toString();
  }

  /**
   * Returns the "::= { parent n }" value of this object.
   */
  protected String getSMIDefEnd(int mode, MIBRepository rep, String eol) {
    StringBuffer smi = new StringBuffer();
    smi.append("\t::= { ");
    MIBObject parent = (rep == null) ? null : rep.getParent(this);
    if ((parent != null) && (oid != null)) {
      addObjectRef(null, mode, smi, parent.getName());
      smi.append(' ');
      addNum(mode, smi, oid.getSubID(oid.size() - 1));
    }
    else if (oid != null) {
      for (int i = 0; i < oid.size(); i++) {
        if (i > 0) {
          smi.append(' ');
        }
        addNum(mode, smi, oid.getSubID(i));
      }
    }
    smi.append(" }");
    smi.append(eol);
    return smi.toString();
  }

  /**
   * Produces the SMI definition of this object.
   * @param mode int output mode
   * @param smiVersion int 1 or 2
   * @param rep MIBRepository to look up the parent
   * @param eolString String line separator
   * @return String
   */
  public String toSMI(int mode, int smiVersion, MIBRepository rep,
                      String eolString) {
    StringBuffer smi = new StringBuffer();
    if (hasComment()) {
      addComment(mode, smi, asn1Comment, eolString);
      smi.append(eolString);
    }
    MIBObject cmp = comparable(mode);
    addObjectRef(null, mode, smi, name, (cmp == null) ? null : cmp.name);
    smi.append(' ');
    String keyword = ((getType() == OBJECT_IDENTIFIER) || (getType() >= SMI.ENTRY_TYPES.length)) ?
        "OBJECT IDENTIFIER" : getTypeString();
    addKeyWord(mode, smi, keyword);
    smi.append(eolString);
    smi.append(getSMIDefBegin(mode, eolString));
    smi.append(getSMIDefEnd(mode, rep, eolString));
    return smi.toString();
  }

  public String toString() {
    return name;
  }

  /**
   * Two objects are equal when name, OID, type, status, description and
   * reference are equal (the module is not compared).
   */
  public boolean equals(Object obj) {
    if (obj instanceof MIBObject) {
      MIBObject o = (MIBObject) obj;
      return saveCompare(name, o.name) && saveCompare(oid, o.oid) &&
          (getType() == o.getType()) &&
          saveCompare(status, o.status) &&
          saveCompare(description, o.description) &&
          saveCompare(reference, o.reference);
    }
    return false;
  }

  public int hashCode() {
    return (name == null) ? 0 : name.hashCode();
  }
}
