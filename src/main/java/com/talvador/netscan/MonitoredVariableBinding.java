/*
 * Variable binding that records its creation time and, on each setVariable, the time of the last
 * update and an update count. The setter is synchronized so concurrent updates do not lose counts.
 */
package com.talvador.netscan;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public class MonitoredVariableBinding extends VariableBinding {

  private static final long serialVersionUID = -5287721828989224385L;

  private long creationTime = 0;
  private long lastUpdateTime = 0;
  private int updateCount = 0;

  public MonitoredVariableBinding(OID oid, Variable value) {
    super(oid, value);
    this.creationTime = System.currentTimeMillis();
  }

  public long getLastUpdateTime() {
    return lastUpdateTime;
  }

  public long getCreationTime() {
    return creationTime;
  }

  /**
   * The timestamp is taken after the new value is stored.
   */
  public synchronized void setVariable(Variable variable) {
    super.setVariable(variable);
    updateCount++;
    this.lastUpdateTime = System.currentTimeMillis();
  }

}
