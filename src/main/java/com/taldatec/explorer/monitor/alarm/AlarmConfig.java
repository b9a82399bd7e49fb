/*
 * Holds one alarm's settings: raise, clear and value formulas as strings, an activation flag, a
 * delivery type from three int constants, a target, a log severity, raise and clear scripts with
 * their embedded flags, and a runtime raised flag. Instances are Serializable, and the copy
 * constructor duplicates every field into a new instance.
 */
package com.taldatec.explorer.monitor.alarm;

import com.taldatec.snmp.GenTarget;

import java.io.Serializable;

public class AlarmConfig implements Serializable {
  /**
   * Fixed so that instances serialized earlier still deserialize; changing it makes Java reject
   * those streams with InvalidClassException.
   */
  public static final long serialVersionUID = 1154055024069925526L;

  /**
   * Allowed values for type; setType does not check its argument, so any int can be stored.
   */
  public static final int TRAP = 0;
  public static final int INFORM = 1;
  public static final int LOG_ONLY = 2;

  private String    raiseFormula;
  private String    clearFormula;
  private String    valueFormula;
  /**
   * A new config starts activated, with type LOG_ONLY, and logSeverity left at 0.
   */
  private boolean   activated = true;
  private int       type = LOG_ONLY;
  private GenTarget target;
  private int       logSeverity;
  /**
   * Not serialized; default deserialization leaves transient fields at their zero value, so a
   * restored instance reports raised as false.
   */
  private transient boolean     raised = false;
  private String raiseScript;
  private String clearScript;
  private boolean embeddedRaiseScript;
  private boolean embeddedClearScript;


  public AlarmConfig() {
  }

  /**
   * Copies every field, including the transient raised flag; target is copied by reference, so
   * both configs share one GenTarget object. A null argument throws NullPointerException.
   */
  public AlarmConfig(AlarmConfig c) {
      raiseFormula = c.raiseFormula;
      clearFormula = c.clearFormula;
      valueFormula = c.valueFormula;
      activated = c.activated;
      type = c.type;
      target = c.target;
      logSeverity = c.logSeverity;
      raised = c.raised;
      clearScript = c.clearScript;
      raiseScript = c.raiseScript;
      embeddedRaiseScript = c.embeddedRaiseScript;
      embeddedClearScript = c.embeddedClearScript;
  }
  public String getRaiseScript() {
      return raiseScript;
  }

  public void setRaiseScript(String raiseScript) {
      this.raiseScript = raiseScript;
  }

  public void setRaiseFormula(String raiseFormula) {
    this.raiseFormula = raiseFormula;
  }

  public String getRaiseFormula() {
    return raiseFormula;
  }

  public void setClearFormula(String clearFormula) {
    this.clearFormula = clearFormula;
  }

  public String getClearFormula() {
    return clearFormula;
  }

  public void setValueFormula(String valueFormula) {
    this.valueFormula = valueFormula;
  }

  public String getValueFormula() {
    return valueFormula;
  }

  public void setActivated(boolean activated) {
    this.activated = activated;
  }

  public boolean isActivated() {
    return activated;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }

  public void setTarget(com.taldatec.snmp.GenTarget target) {
    this.target = target;
  }

  public com.taldatec.snmp.GenTarget getTarget() {
    return target;
  }

  public void setLogSeverity(int logSeverity) {
    this.logSeverity = logSeverity;
  }

  public int getLogSeverity() {
    return logSeverity;
  }

  public void setRaised(boolean raised) {
    this.raised = raised;
  }

  public boolean isRaised() {
    return raised;
  }

  public void setClearScript(String clearScript) {
      this.clearScript = clearScript;
  }

  public String getClearScript() {
      return clearScript;
  }

  public void setEmbeddedRaiseScript(boolean embeddedRaiseScript) {
      this.embeddedRaiseScript = embeddedRaiseScript;
  }

  public boolean isEmbeddedRaiseScript() {
      return embeddedRaiseScript;
  }

  public void setEmbeddedClearScript(boolean embeddedClearScript) {
      this.embeddedClearScript = embeddedClearScript;
  }

  public boolean isEmbeddedClearScript() {
      return embeddedClearScript;
  }
}
