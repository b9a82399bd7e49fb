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

  /**
   * Returns the OBJECTS or NOTIFICATIONS clause, then STATUS and DESCRIPTION.
   */
  protected String getSMIDefBegin(int mode, String eol) {
    StringBuffer smi = new StringBuffer("\t");
    addKeyWord(mode, smi, (type == NOTIFICATION_GROUP) ? "NOTIFICATIONS" : "OBJECTS");
    smi.append(" {");
    smi.append(eol);
    smi.append(formatObjectRefs(mode, "\t\t", members.iterator(), eol));
    smi.append(" }");
    smi.append(eol);
    smi.append(super.getSMIDefBegin(mode, eol));
    return smi.toString();
  }
}
