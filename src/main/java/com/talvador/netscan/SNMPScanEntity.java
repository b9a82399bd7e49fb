/*
 * Extends a scanned node with SNMP probing state: the SNMP4J target used to query it, the SNMP
 * versions it answered to, a trial counter, an error status and a versions-checked flag. create
 * copies a template target onto a discovered entity's address and links the result to the entity
 * it was found from.
 */
package com.talvador.netscan;

import java.util.HashSet;

import org.snmp4j.Target;
import org.snmp4j.mp.SnmpConstants;

public class SNMPScanEntity extends ScanEntity {

  /**
   * Adding a version twice has no effect; the isSNMPv* checks look up SnmpConstants values in this
   * set.
   */
  private HashSet<Integer> supportedSNMPVersions = new HashSet<Integer>(3);
  private boolean versionsChecked;

  private int targetTrials = 0;
  private Target scanTarget;
  private int errorStatus = 0;

  /**
   * The address comes from target only here; a later setScanTarget does not change what getAddress
   * returns.
   */
  public SNMPScanEntity(Target target, ScanEntity source) {
    super(target.getAddress(), source);
    this.scanTarget = target;
  }

  public final boolean isSNMPv1() {
    return isVersionSupported(SnmpConstants.version1);
  }

  public final boolean isSNMPv2c() {
    return isVersionSupported(SnmpConstants.version2c);
  }

  public final boolean isSNMPv3() {
    return isVersionSupported(SnmpConstants.version3);
  }

  public final boolean isVersionSupported(int snmpVersion) {
    return supportedSNMPVersions.contains(snmpVersion);
  }

  public final void setVersionSupported(int snmpVersion) {
    this.supportedSNMPVersions.add(snmpVersion);
  }

  public final Target getScanTarget() {
    return scanTarget;
  }

  public final int getTargetTrials() {
    return targetTrials;
  }

  public int getErrorStatus() {
    return errorStatus;
  }

  public boolean isVersionsChecked() {
    return versionsChecked;
  }

  public final void incTargetTrials() {
    this.targetTrials++;
  }

  public static SNMPScanEntity create(ScanEntity entity, Target target, ScanEntity source) {
    // The address is set on the clone, not on the passed target, so one template can serve many
    // entities.
    Target t = (Target)target.clone();
    t.setAddress(entity.getAddress());
    return new SNMPScanEntity(t, source);
  }

  public final void setScanTarget(Target scanTarget) {
    this.scanTarget = scanTarget;
  }

  public void setErrorStatus(int errorStatus) {
    this.errorStatus = errorStatus;
  }

  public void setVersionsChecked(boolean versionsChecked) {
    this.versionsChecked = versionsChecked;
  }

  public void setTargetTrials(int targetTrials) {
    this.targetTrials = targetTrials;
  }

  public String toString() {
    return "SNMPScanEntity["+super.toStringMembers()+
        ",scanTarget="+getScanTarget()+",targetTrials="+
           getTargetTrials()+",versionsChecked="+versionsChecked+
           ",v1="+isSNMPv1()+",v2c="+isSNMPv2c()+",v3="+isSNMPv3()+"]";
  }

}
