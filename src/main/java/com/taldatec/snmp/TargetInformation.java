package com.taldatec.snmp;

import org.snmp4j.Snmp;
import org.snmp4j.Target;

/**
 * What a formula needs to send its own requests: the session, the configured target and its
 * SNMP4J target, and the max repetitions of GETBULK requests.
 */
public class TargetInformation {

  private Snmp session;
  private GenTarget genTarget;
  private Target target;
  private int maxRepetitions;

  /**
   * @param target
   *    the SNMP4J target; null makes it from the configured target when first needed.
   */
  public TargetInformation(Snmp session, GenTarget genTarget, Target target, int maxRepetitions) {
    this.session = session;
    this.genTarget = genTarget;
    this.target = target;
    this.maxRepetitions = maxRepetitions;
  }

  public Snmp getSession() {
    return session;
  }

  public GenTarget getGenTarget() {
    return genTarget;
  }

  public Target getTarget() {
    if ((target == null) && (genTarget != null)) {
      target = genTarget.getTarget();
    }
    return target;
  }

  public void setTarget(Target target) {
    this.target = target;
  }

  public int getMaxRepetitions() {
    return maxRepetitions;
  }
}
