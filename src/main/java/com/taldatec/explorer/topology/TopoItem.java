/*
 * Wraps a discovered scan entity as a table row item that holds a display name and is keyed by its
 * IP address. SNMP entities take their name from the variable at index 2 of systemOids when that
 * variable is an OctetString. Other entities use their address text as the name. Equality and
 * hashing use only the address key, so two items for the same address are interchangeable in
 * hashed collections.
 */
package com.taldatec.explorer.topology;

import com.talvador.netscan.MonitoredVariableBinding;
import com.talvador.netscan.SNMPScanEntity;
import com.talvador.netscan.ScanEntity;

import java.io.Serializable;

import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

public class TopoItem implements Serializable {

  /**
   * Order matters. Index 2 supplies the display name, and TopologyPanel uses these OIDs, in this
   * order, as the leading column and scan OIDs.
   */
  static final OID[] systemOids =
      { new OID("1.3.6.1.2.1.2.1.0"),
        new OID("1.3.6.1.2.1.4.1.0"),
        new OID("1.3.6.1.2.1.1.5.0"),
        new OID("1.3.6.1.2.1.1.3.0"),
        new OID("1.3.6.1.2.1.1.6.0"),
        new OID("1.3.6.1.2.1.1.4.0"),
        new OID("1.3.6.1.2.1.1.1.0"),
        new OID("1.3.6.1.2.1.1.2.0"),
        new OID("1.3.6.1.2.1.1.7.0") };
  /**
   * The entity whose address serves as the key; getKey succeeds only if that address is an
   * IpAddress.
   */
  private ScanEntity discoveredItem;
  private String name;

  public TopoItem(ScanEntity item) {
    // Checked at runtime so that SNMP entities get the variable-based name instead of the plain
    // address text.
    if (item instanceof SNMPScanEntity) {
      setDiscoveredItem((SNMPScanEntity)item);
    }
    else {
      discoveredItem = item;
      name = item.getAddress().toString();
    }
  }

  public ScanEntity getDiscoveredItem() {
    return discoveredItem;
  }

  /**
   * The name falls back to the address text unless the variable at index 2 is present and holds an
   * OctetString.
   */
  public void setDiscoveredItem(SNMPScanEntity item) {
    discoveredItem = item;
    MonitoredVariableBinding mv = item.getVariable(systemOids[2]);
    name = item.getAddress().toString();
    Variable var;
    if ((mv != null) && ((var = mv.getVariable()) != null)) {
      if (var instanceof OctetString) {
        name = ((OctetString)var).toString();
      }
    }
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * The cast throws ClassCastException if the entity carries any other kind of address.
   */
  public IpAddress getKey() {
    return (IpAddress)discoveredItem.getAddress();
  }

  public boolean equals(Object o) {
    if (o instanceof TopoItem) {
      return getKey().equals(((TopoItem)o).getKey());
    }
    return false;
  }

  public int hashCode() {
    return getKey().hashCode();
  }

  public String toString() {
    String nes;
    if (discoveredItem != null) {
      nes = "NE(" + discoveredItem.getMonitoredVariables().length + ")=";
    }
    else {
      nes = "ADDRESS=";
    }
    // For example, an item named sw1 with nine monitored variables yields "sw1[NE(9)=<address>]".
    return name + "[" + nes + getKey().toString() + "]";
  }
}
