/*
 * Represents a notification definition and renders it as SMIv2 NOTIFICATION-TYPE or SMIv1
 * TRAP-TYPE text. The form depends on whether an enterprise is set, not on the stored type field.
 * The variable list is created on the first addVariable, so it may be null, and hasVariables and
 * the copy constructor check for that. toSMI writes the comment, name and keyword, the enterprise
 * for traps, the object list, and the inherited STATUS, DESCRIPTION and REFERENCE clauses. It then
 * writes the value: for a trap a bare last sub-identifier, otherwise "::= { parent n }".
 */
package com.taldatec.mib;

import java.io.Serializable;
import java.util.Vector;

/**
 * A NOTIFICATION-TYPE (SMIv2) or TRAP-TYPE (SMIv1) with the names of the
 * objects (OBJECTS / VARIABLES clause) it carries. The OID of a TRAP-TYPE is
 * "enterprise.0.specific-trap".
 */
public class MIBNotifyType extends MIBObject implements Serializable {

  public static final long serialVersionUID = 1000;

  /**
   * Stays null until the first addVariable, so getVariablesVector can return null.
   */
  protected Vector<String> variables = null;
  /**
   * The ENTERPRISE of a TRAP-TYPE, null for a NOTIFICATION-TYPE.
   */
  protected String enterprise = null;

  public MIBNotifyType() {
    super();
    type = NOTIFICATION_TYPE;
  }

  public MIBNotifyType(String name, Integer moduleID) {
    super(name, moduleID);
    type = NOTIFICATION_TYPE;
  }

  public MIBNotifyType(ObjectID oid, String name, Integer moduleID) {
    super(name, oid, moduleID);
    type = NOTIFICATION_TYPE;
  }

  public MIBNotifyType(MIBNotifyType other) {
    super(other);
    if (other.variables != null) {
      // The vector is copied, so adding variables to the clone leaves the original's list
      // unchanged; a null list stays null.
      variables = new Vector<String>(other.variables);
    }
    enterprise = other.enterprise;
  }

  public MIBObject getClone() {
    return new MIBNotifyType(this);
  }

  /**
   * Returns {@link #TRAP_TYPE} for a trap with an enterprise, otherwise
   * {@link #NOTIFICATION_TYPE}.
   */
  public int getType() {
    // Derived on each call, so setEnterprise(null) turns a trap back into a notification whatever
    // the type field holds.
    return (enterprise != null) ? TRAP_TYPE : NOTIFICATION_TYPE;
  }

  public String getEnterprise() {
    return enterprise;
  }

  public void setEnterprise(String enterprise) {
    this.enterprise = enterprise;
  }

  public boolean hasVariables() {
    return (variables != null) && (variables.size() > 0);
  }

  public void addVariable(String name) {
    if (variables == null) {
      variables = new Vector<String>();
    }
    variables.add(name);
  }

  public Vector<String> getVariablesVector() {
    return variables;
  }

  public String toSMI(int mode, int smiVersion, MIBRepository rep,
                      String eolString) {
    MIBObject cmp = comparable(mode);
    StringBuffer smi = new StringBuffer();
    if (hasComment()) {
      addComment(mode, smi, asn1Comment, eolString);
      smi.append(eolString);
    }
    // In compare mode the other revision's name is passed, so a renamed notification is marked.
    addObjectRef(null, mode, smi, name, (cmp == null) ? null : cmp.name);
    smi.append(' ');
    boolean trap = (getType() == TRAP_TYPE);
    addKeyWord(mode, smi, trap ? "TRAP-TYPE" : "NOTIFICATION-TYPE");
    smi.append(eolString);
    if (trap) {
      smi.append('\t');
      addKeyWord(mode, smi, "ENTERPRISE ");
      addObjectRef(null, mode, smi, enterprise);
      smi.append(eolString);
    }
    if (hasVariables()) {
      smi.append('\t');
      addKeyWord(mode, smi, trap ? "VARIABLES" : "OBJECTS");
      smi.append(" {");
      smi.append(eolString);
      smi.append(formatObjectRefs(mode, "\t\t", variables.iterator(), eolString));
      smi.append(" }");
      smi.append(eolString);
    }
    smi.append(getSMIDefBegin(mode, eolString));
    if (trap) {
      smi.append("\t::= ");
      // Only the last sub-identifier is printed; OID 1.3.6.1.4.1.99.0.7 gives "::= 7". With no
      // OID, nothing follows "::= ".
      addNum(mode, smi, (oid == null) ? "" : oid.getSubID(oid.size() - 1));
      smi.append(eolString);
    }
    else {
      // The inherited getSMIDefEnd needs rep to find the parent; with a null rep it prints every
      // sub-identifier instead.
      smi.append(getSMIDefEnd(mode, rep, eolString));
    }
    return smi.toString();
  }

  public boolean equals(Object obj) {
    if ((obj instanceof MIBNotifyType) && super.equals(obj)) {
      MIBNotifyType o = (MIBNotifyType) obj;
      // saveCompare compares the variable lists element by element in order; two null lists are
      // equal, but a null list does not equal an empty one.
      return saveCompare(variables, o.variables) && saveCompare(enterprise, o.enterprise);
    }
    return false;
  }

  public int hashCode() {
    // Hashing only the name stays consistent with equals, since objects that are equal have equal
    // names.
    return super.hashCode();
  }
}
