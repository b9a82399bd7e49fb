/*
 * Holds the SNMP address of one network element, fixed at construction.
 */
package com.talvador.netscan;

import org.snmp4j.smi.Address;

public class NetworkElement {

  private Address address;

  public NetworkElement(Address address) {
    this.address = address;
  }

  public Address getAddress() {
    return address;
  }

}
