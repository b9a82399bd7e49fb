/*
 * Checks ScanTask on its own. Filters are consulted in order until one refuses, and the refresh
 * interval is validated against the scan interval. A second entity at a known address fires an
 * update instead of adding an entry.
 */
package com.talvador.netscan;

import static org.junit.Assert.*;

import org.junit.Test;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.UdpAddress;

public class ScanTaskTest {

  @Test
  public void firstRefusingFilterStopsTheScan() {
    ScanTask task = new ScanTask();
    Address addr = new UdpAddress("127.0.0.1/161");
    // With no filters, every address is scannable.
    assertTrue(task.isScannable(addr));
    int[] calls = new int[1];
    task.addScanFilter((t, a) -> { calls[0]++; return false; });
    task.addScanFilter((t, a) -> { calls[0] += 10; return true; });
    assertFalse(task.isScannable(addr));
    // The count is 1, not 11, so the second filter never ran.
    assertEquals(1, calls[0]);
  }

  @Test
  public void scanIntervalMayNotExceedRefreshInterval() {
    ScanTask task = new ScanTask();
    try {
      // With the default scan interval, 20000 is refused; once the scan interval is lowered to
      // 10000, the same value is accepted.
      task.setRefreshInterval(20000);
      fail();
    }
    catch (IllegalArgumentException expected) {
    }
    task.setScanInterval(10000);
    task.setRefreshInterval(20000);
    assertEquals(20000, task.getRefreshInterval());
  }

  @Test
  public void knownAddressIsUpdatedNotAdded() {
    ScanTask task = new ScanTask();
    java.util.List<Integer> kinds = new java.util.ArrayList<>();
    task.addScanListener(e -> kinds.add(e.getType()));
    Address addr = new UdpAddress("127.0.0.1/161");
    task.addScannedEntity(new ScanEntity(addr, null));
    task.addScannedEntity(new ScanEntity(addr, null));
    assertEquals(java.util.Arrays.asList(ScanEvent.ENTITY_ADDED, ScanEvent.ENTITY_UPDATED), kinds);
    assertEquals(1, task.getScannedEntities().size());
  }
}
