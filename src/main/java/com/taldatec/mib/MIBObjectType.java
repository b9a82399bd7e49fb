package com.taldatec.mib;

import java.io.Serializable;
import java.util.Vector;

/**
 * An OBJECT-TYPE: a scalar, a table ("SEQUENCE OF"), a conceptual row (an
 * object with an INDEX or AUGMENTS clause, for which {@link #isTable()} is
 * true) or a columnar object of a row.
 */
public class MIBObjectType extends MIBObject implements Serializable {

  public static final long serialVersionUID = 1000;

  protected MIBSyntax syntax = null;
  protected String access = null;
  protected String units = null;
  protected MIBIndexPart indexPart = null;
  protected String defaultValue = null;
  /**
   * True if the parent of this object is a conceptual row. Set by the
   * repository (or the compiler) when the tree is known.
   */
  protected boolean columnar = false;

  public MIBObjectType() {
    super();
    type = OBJECT_TYPE;
  }

  public MIBObjectType(String name) {
    super(name);
    type = OBJECT_TYPE;
  }

  public MIBObjectType(String name, Integer moduleID) {
    super(name, moduleID);
    type = OBJECT_TYPE;
  }

  public MIBObjectType(ObjectID oid, String name, Integer moduleID) {
    super(name, oid, moduleID);
    type = OBJECT_TYPE;
  }

  /**
   * Deep copy.
   * @param other MIBObjectType
   */
  public MIBObjectType(MIBObjectType other) {
    super(other);
    syntax = (other.syntax == null) ? null : new MIBSyntax(other.syntax);
    access = other.access;
    units = other.units;
    indexPart = (other.indexPart == null) ? null : new MIBIndexPart(other.indexPart);
    defaultValue = other.defaultValue;
    columnar = other.columnar;
  }

  public MIBObject getClone() {
    return new MIBObjectType(this);
  }

  public int getType() {
    return OBJECT_TYPE;
  }

  public MIBSyntax getSyntax() {
    return syntax;
  }

  public void setSyntax(MIBSyntax syntax) {
    this.syntax = syntax;
  }

  public String getAccess() {
    return access;
  }

  public void setAccess(String access) {
    this.access = access;
  }

  public String getUnits() {
    return units;
  }

  public void setUnits(String units) {
    this.units = units;
  }

  public MIBIndexPart getIndexPart() {
    return indexPart;
  }

  public void setIndexPart(MIBIndexPart indexPart) {
    this.indexPart = indexPart;
  }

  public boolean hasIndexPart() {
    return (indexPart != null) && (indexPart.getIndexPartVector() != null) &&
        (indexPart.getIndexPartVector().size() > 0);
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  public boolean hasDefaultValue() {
    return defaultValue != null;
  }

  /**
   * Returns whether this object is a conceptual row (it has an INDEX or
   * AUGMENTS clause), i.e. it describes the rows of a table.
   */
  public boolean isTable() {
    return hasIndexPart();
  }

  /**
   * Returns whether this object is the "SEQUENCE OF" table object.
   */
  public boolean isSequenceOf() {
    return (syntax != null) &&
        ((syntax.getType() == MIBSyntax.SEQUENCE_OF) ||
         ((syntax.getSyntax() != null) && syntax.getSyntax().startsWith("SEQUENCE OF")));
  }

  /**
   * Returns whether this object is a column of a conceptual row.
   */
  public boolean isColumnarObject() {
    return columnar;
  }

  public void setColumnarObject(boolean columnar) {
    this.columnar = columnar;
  }

  /**
   * Returns whether this object is a scalar (no table, row or column).
   */
  public boolean isScalar() {
    return !isTable() && !isSequenceOf() && !isColumnarObject();
  }

  /**
   * Returns "TABLE", "ROW", "COLUMN" or "SCALAR".
   */
  public String getSubTypeString() {
    if (isSequenceOf()) {
      return "TABLE";
    }
    if (isTable()) {
      return "ROW";
    }
    if (isColumnarObject()) {
      return "COLUMN";
    }
    return "SCALAR";
  }

  public String toSMI(int mode, int smiVersion, MIBRepository rep,
                      String eolString) {
    MIBObjectType cmp = (MIBObjectType) ((comparable(mode) instanceof MIBObjectType) ?
                                         comparable(mode) : null);
    StringBuffer smi = new StringBuffer();
    if (hasComment()) {
      addComment(mode, smi, asn1Comment, eolString);
      smi.append(eolString);
    }
    addObjectRef(null, mode, smi, name, (cmp == null) ? null : cmp.name);
    smi.append(' ');
    addKeyWord(mode, smi, "OBJECT-TYPE");
    smi.append(eolString);
    if (syntax != null) {
      smi.append('\t');
      addKeyWord(mode, smi, "SYNTAX ");
      smi.append(syntax.toSMI(mode, rep, (cmp == null) ? null :
                              ((cmp.syntax == null) ? new MIBSyntax() : cmp.syntax), eolString));
    }
    if (units != null) {
      smi.append('\t');
      addKeyWord(mode, smi, "UNITS ");
      addString(mode, smi, "\"" + getUnquotedString(units) + "\"",
                (cmp == null) ? null : "\"" + getUnquotedString(String.valueOf(cmp.units)) + "\"");
      smi.append(eolString);
    }
    if (access != null) {
      smi.append('\t');
      addKeyWord(mode, smi, (smiVersion == 1) ? "ACCESS " : "MAX-ACCESS ");
      addString(mode, smi, access, (cmp == null) ? null : String.valueOf(cmp.access));
      smi.append(eolString);
    }
    smi.append(getSMIDefBegin(mode, eolString));
    if (indexPart != null) {
      smi.append('\t');
      smi.append(indexPart.toSMI(mode, eolString));
    }
    if (defaultValue != null) {
      smi.append('\t');
      addKeyWord(mode, smi, "DEFVAL ");
      smi.append("{ ");
      addString(mode, smi, defaultValue, (cmp == null) ? null : String.valueOf(cmp.defaultValue));
      smi.append(" }");
      smi.append(eolString);
    }
    smi.append(getSMIDefEnd(mode, rep, eolString));
    return smi.toString();
  }

  /**
   * Produces the SEQUENCE type of a conceptual row from its columns, e.g.
   * "IfEntry ::= SEQUENCE { ifIndex InterfaceIndex, ... }".
   */
  public String toSequenceSMI(int mode, MIBRepository rep, String eolString) {
    StringBuffer smi = new StringBuffer();
    addString(mode, smi, syntax.getSyntax());
    smi.append(" ::= ");
    addKeyWord(mode, smi, "SEQUENCE");
    smi.append(" {");
    Vector children = rep.getChildren(this);
    for (int i = 0; i < children.size(); i++) {
      MIBObjectType column = (MIBObjectType) children.get(i);
      smi.append(eolString).append('\t');
      addObjectRef(null, mode, smi, column.getName());
      smi.append(' ');
      if (column.getSyntax().getType() == MIBSyntax.DEFINED_TYPE) {
        addObjectRef(null, mode, smi, column.getSyntax().getSyntax());
      }
      else {
        addString(mode, smi, column.getSyntax().getSyntax());
      }
      if (i + 1 < children.size()) {
        smi.append(',');
      }
    }
    smi.append(eolString).append('}').append(eolString);
    return smi.toString();
  }

  public boolean equals(Object obj) {
    if ((obj instanceof MIBObjectType) && super.equals(obj)) {
      MIBObjectType o = (MIBObjectType) obj;
      return saveCompare(syntax, o.syntax) && saveCompare(access, o.access) &&
          saveCompare(units, o.units) && saveCompare(defaultValue, o.defaultValue) &&
          saveCompare((indexPart == null) ? null : indexPart.toString(),
                      (o.indexPart == null) ? null : o.indexPart.toString());
    }
    return false;
  }

  public int hashCode() {
    return super.hashCode();
  }

  public void freeUserObjects() {
    super.freeUserObjects();
    if (syntax != null) {
      syntax.userObject = null;
    }
  }
}
