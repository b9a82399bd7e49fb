/*
 * Records one node found during a scan: its address, DNS name, reachability, timestamps, and the
 * entity it was reached from, which fixes its hop distance from a root. It also keeps a map of
 * monitored variable bindings keyed by OID, which updateMonitored fills and getVariable and
 * getMonitoredVariables read, all three synchronized on the entity.
 */
package com.talvador.netscan;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class ScanEntity {

  private long creationTime;
  private long lastUpdateTime;
  private Address address;

  private String dns;
  private boolean reachable;
  private ScanEntity source;
  private int hopsFromRoot = 0;
  /**
   * Stays null until the first updateMonitored call; entries keep first-insertion order, each
   * MonitoredVariableBinding keyed by its OID.
   */
  private LinkedHashMap monitoredVariableBindings;

  public ScanEntity(Address address, ScanEntity source) {
    this.address = address;
    this.source = source;
    this.creationTime = System.currentTimeMillis();
    this.lastUpdateTime = creationTime;
    // A root has no source and stays at 0 hops; any other entity is one more than its source, e.g.
    // seed 0, found from the seed 1, found from that 2.
    if (source != null) {
      this.hopsFromRoot = source.hopsFromRoot+1;
    }
  }

  public ScanEntity getSource() {
    return source;
  }

  public void setLastUpdateTime(long lastUpdateTime) {
    this.lastUpdateTime = lastUpdateTime;
  }

  public void setReachable(boolean reachable) {
    this.reachable = reachable;
  }

  public void setHopsFromRoot(int hopsFromRoot) {
    this.hopsFromRoot = hopsFromRoot;
  }

  public void setDns(String dns) {
    this.dns = dns;
  }

  public void update() {
    this.lastUpdateTime = System.currentTimeMillis();
  }

  public long getLastUpdateTime() {
    return lastUpdateTime;
  }

  public long getCreationTime() {
    return creationTime;
  }

  public Address getAddress() {
    return address;
  }

  public int getHopsFromRoot() {
    return hopsFromRoot;
  }

  public boolean isReachable() {
    return reachable;
  }

  public String getDns() {
    return dns;
  }

  /**
   * Returns the live map itself, null before any update, without taking the entity lock the other
   * accessors use.
   */
  public Map getMonitoredVariablesMap() {
    return monitoredVariableBindings;
  }

  public synchronized MonitoredVariableBinding[] getMonitoredVariables() {
    if (monitoredVariableBindings == null) {
      return new MonitoredVariableBinding[0];
    }
    // Copies into a fresh array in insertion order, so callers can iterate it while updates
    // continue.
    MonitoredVariableBinding[] vbs = new MonitoredVariableBinding[monitoredVariableBindings.size()];
    int i=0;
    for (Iterator it =  monitoredVariableBindings.values().iterator(); it.hasNext(); ) {
      MonitoredVariableBinding vb  = (MonitoredVariableBinding)it.next();
      vbs[i] = vb;
      i++;
    }
    return vbs;
  }

  public synchronized MonitoredVariableBinding getVariable(OID oid) {
    if (monitoredVariableBindings == null) {
      return null;
    }
    return (MonitoredVariableBinding)monitoredVariableBindings.get(oid);
  }

  public synchronized void updateMonitored(List<? extends VariableBinding> variableBindings) {
    if (monitoredVariableBindings == null) {
      monitoredVariableBindings = new LinkedHashMap(variableBindings.size()+1);
    }
    for (int i=0; i<variableBindings.size(); i++) {
      VariableBinding vb = variableBindings.get(i);
      // An OID already present keeps its map position and only gets the new variable; an OID
      // repeated within one list ends with the last value.
      MonitoredVariableBinding mvb = (MonitoredVariableBinding)monitoredVariableBindings.get(vb.getOid());
      if (mvb == null) {
        mvb = new MonitoredVariableBinding(vb.getOid(), vb.getVariable());
        monitoredVariableBindings.put(mvb.getOid(), mvb);
      }
      else {
        mvb.setVariable(vb.getVariable());
      }
    }
  }

  public String toString() {
    return "ScanEntity["+toStringMembers()+"]";
  }

  /**
   * Appends source, whose own toString includes its source in turn, so the text nests the whole
   * chain back to the root.
   */
  protected String toStringMembers() {
    return "address="+address+",dns="+dns+",reachable="+
        reachable+",creationTime="+(new Date(creationTime))+
        ",lastUpdate="+(new Date(lastUpdateTime))+",hopsFromRoot="+hopsFromRoot+
        ",source="+source;
  }
}
