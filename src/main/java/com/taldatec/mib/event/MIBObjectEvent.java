package com.taldatec.mib.event;

import com.taldatec.mib.MIBObject;

import java.util.EventObject;

/**
 * Tells that a MIB object was chosen (type {@link #SELECT}), e.g. to show it
 * in the MIB tree. A listener that handled the event sets it successful.
 */
public class MIBObjectEvent extends EventObject {

  public static final long serialVersionUID = 1000;

  public static final int SELECT = 0;

  private MIBObject object;
  private int type;
  private boolean success = false;

  public MIBObjectEvent(Object source, MIBObject object, int type) {
    super(source);
    this.object = object;
    this.type = type;
  }

  public MIBObject getObject() {
    return object;
  }

  public int getType() {
    return type;
  }

  public boolean isSuccess() {
    return success;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }
}
