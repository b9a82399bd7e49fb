package com.taldatec.snmp;

import java.util.EventObject;

/**
 * Tells that a target was added or changed. The type is 0 for a general change (the target list
 * is to be refreshed), 1 for a target to be added, 2 for a target found to be changed.
 */
public class GenTargetEvent extends EventObject {

  private static final long serialVersionUID = 2203648512883210397L;

  private GenTarget target;
  private int type;

  public GenTargetEvent(Object source, GenTarget target, int type) {
    super(source);
    this.target = target;
    this.type = type;
  }

  public GenTarget getTarget() {
    return target;
  }

  public int getType() {
    return type;
  }
}
