// Stand-in for the JClass class com.klg.jclass.cell.validate.JCValidateEvent, written from the
// project's calls: a cell editor asks its listeners whether an edited value may be taken.
package com.klg.jclass.cell.validate;

import java.util.EventObject;

public class JCValidateEvent extends EventObject {

  private final Object oldValue;
  private Object value;
  private boolean valid = true;
  private boolean beep;

  public JCValidateEvent(Object source, Object oldValue, Object value) {
    super(source);
    this.oldValue = oldValue;
    this.value = value;
  }

  public Object getOldValue() {
    return oldValue;
  }

  public Object getValue() {
    return value;
  }

  /** A listener may replace the value, e.g. a host name by its address. */
  public void setValue(Object value) {
    this.value = value;
  }

  public boolean isValid() {
    return valid;
  }

  public void setValid(boolean valid) {
    this.valid = valid;
  }

  public boolean isBeep() {
    return beep;
  }

  public void setBeep(boolean beep) {
    this.beep = beep;
  }
}
