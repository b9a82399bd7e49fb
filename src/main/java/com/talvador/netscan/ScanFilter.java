/*
 * ScanTask.isScannable reports true only when every registered filter returns true for an address.
 */
package com.talvador.netscan;

import org.snmp4j.smi.Address;

public interface ScanFilter {

  boolean isScannable(ScanTask scanTask, Address address);
}
