package com.taldatec.mib;

import java.io.Serializable;
import java.util.Vector;

/**
 * An OBJECT-GROUP, or with the type {@link #NOTIFICATION_GROUP} a
 * NOTIFICATION-GROUP, with the names of its objects or notifications.
 */
public class MIBGroup extends MIBObject implements Serializable {

  public static final long serialVersionUID = 1000;

  protected Vector<String> members = new Vector<String>();

  public MIBGroup(String name, ObjectID oid, Integer moduleID) {
    super(name, oid, moduleID);
    type = OBJECT_GROUP;
  }

  public void addMember(String name) {
    members.add(name);
  }

  public String toSMI(int mode, int smiVersion, MIBRepository rep,
                      String eolString) {
    MIBObject cmp = comparable(mode);
    StringBuffer smi = new StringBuffer();
    if (hasComment()) {
      addComment(mode, smi, asn1Comment, eolString);
      smi.append(eolString);
    }
    addObjectRef(null, mode, smi, name, (cmp == null) ? null : cmp.name);
    smi.append(' ');
    addKeyWord(mode, smi, getTypeString());
    smi.append(eolString).append('\t');
    addKeyWord(mode, smi, (type == NOTIFICATION_GROUP) ? "NOTIFICATIONS" : "OBJECTS");
    smi.append(" {");
    smi.append(eolString);
    smi.append(formatObjectRefs(mode, "\t\t", members.iterator(), eolString));
    smi.append(" }");
    smi.append(eolString);
    smi.append(getSMIDefBegin(mode, eolString));
    smi.append(getSMIDefEnd(mode, rep, eolString));
    return smi.toString();
  }
}
