/*
 * Holds the settings for one scan run (seed targets, OIDs to query, address filters, hop limit,
 * scan and refresh intervals) together with the map of entities found so far. Discovered entities
 * enter through addScannedEntity, which stores them by address and tells each registered listener
 * whether the address was new or replaced. The filter list and listener vector are created lazily
 * on first add.
 */
package com.talvador.netscan;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.snmp4j.Target;
import org.snmp4j.smi.Address;

public class ScanTask {

  public static final int DEFAULT_MAX_HOPS = 5;

  /**
   * Default refresh interval is 1 minute.
   */
  public static final long DEFAULT_REFRESH_INTERVAL = 60000L;

  /**
   * Default scan interval is 30 seconds.
   */
  public static final long DEFAULT_SCAN_INTERVAL = 30000L;

  private int maxHops = DEFAULT_MAX_HOPS;
  private long refreshInterval = DEFAULT_REFRESH_INTERVAL;
  private long scanInterval = DEFAULT_SCAN_INTERVAL;
  private List<Target> seedTargets = new ArrayList<Target>();
  private List<ScanOID> scanOIDs = new ArrayList<ScanOID>();
  private List<ScanFilter> scanFilter;
  private boolean discoveryEnabled = true;

  /**
   * Keeps first-discovery order; re-adding an address replaces the entity but keeps its position.
   */
  private LinkedHashMap<Address,ScanEntity> scannedEntities = new LinkedHashMap<Address,ScanEntity>();
  private transient Vector<ScanListener> scanListeners;

  public synchronized void addScannedEntity(ScanEntity scannedEntity) {
    // Listeners are notified while this task's lock is still held, inside this synchronized
    // method.
    ScanEntity old = scannedEntities.put(scannedEntity.getAddress(), scannedEntity);
    ScanEvent event = null;
    if (old == null) {
      event = new ScanEvent(this, scannedEntity, ScanEvent.ENTITY_ADDED);
    }
    else {
      event = new ScanEvent(this, scannedEntity, ScanEvent.ENTITY_UPDATED);
    }
    fireOnScanEvent(event);
  }

  public void addScanFilter(ScanFilter filter) {
    if (scanFilter == null) {
      scanFilter = new Vector<ScanFilter>();
    }
    scanFilter.add(filter);
  }

  public void removeScanFilter(ScanFilter filter) {
    if (scanFilter != null) {
      scanFilter.remove(filter);
    }
  }

  public boolean isScannable(Address address) {
    if (scanFilter != null) {
      for (int i=0; i<scanFilter.size(); i++) {
        // Every filter must agree; the first one returning false ends the check, and with no
        // filters any address passes.
        if (!scanFilter.get(i).isScannable(this, address)) {
          return false;
        }
      }
    }
    return true;
  }

  public void addSeed(Target target) {
    seedTargets.add(target);
  }

  public void removeSeed(Target target) {
    seedTargets.remove(target);
  }

  public void addScanOID(ScanOID scanOID) {
    this.scanOIDs.add(scanOID);
  }

  public void removeScanOID(ScanOID scanOID) {
    this.scanOIDs.remove(scanOID);
  }

  List<Target> getSeedTargets() {
    return seedTargets;
  }

  public List<ScanOID> getScanOIDs() {
    return scanOIDs;
  }

  public void setMaxHops(int maxHops) {
    this.maxHops = maxHops;
  }

  void setSeedTargets(List<Target> seedTargets) {
    this.seedTargets = seedTargets;
  }

  public void setScanOIDs(List<ScanOID> scanOIDs) {
    this.scanOIDs = scanOIDs;
  }

  public void setScanInterval(long scanInterval) {
    // The check uses the current refresh interval, so setter order matters: from the defaults
    // 30000 and 60000, moving to 90000 and 120000 needs setRefreshInterval first, since
    // setScanInterval(90000) would throw.
    if (scanInterval > refreshInterval) {
      throw new IllegalArgumentException("Scan interval must be less or equal than refresh interval");
    }
    this.scanInterval = scanInterval;
  }

  public void setRefreshInterval(long refreshInterval) {
    // Mirror of the scan check: lowering refresh below the current scan interval throws, e.g.
    // 20000 against the default 30000, so lower the scan interval first.
    if (scanInterval > refreshInterval) {
      throw new IllegalArgumentException("Scan interval must be less or equal than refresh interval");
    }
    this.refreshInterval = refreshInterval;
  }

  public void setDiscoveryEnabled(boolean discoveryEnabled) {
    this.discoveryEnabled = discoveryEnabled;
  }

  public int getMaxHops() {
    return maxHops;
  }

  public long getScanInterval() {
    return scanInterval;
  }

  public long getRefreshInterval() {
    return refreshInterval;
  }

  public boolean isDiscoveryEnabled() {
    return discoveryEnabled;
  }

  public LinkedHashMap<Address,ScanEntity> getScannedEntities() {
    return scannedEntities;
  }

  public synchronized void addScanListener(ScanListener l) {
    if (scanListeners == null) {
      scanListeners = new Vector<ScanListener>(2);
    }
    scanListeners.add(l);
  }

  public synchronized void removeScanListener(ScanListener l) {
    if (scanListeners != null) {
      scanListeners.remove(l);
    }
  }

  protected void fireOnScanEvent(ScanEvent event) {
    if (scanListeners != null) {
      // Iterates a copy so a listener may add or remove listeners during dispatch without changing
      // this loop.
      Vector listeners = (Vector) scanListeners.clone();
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        ((ScanListener)listeners.elementAt(i)).onScanEvent(event);
      }
    }
  }

  public synchronized ScanEntity getScannedEntity(Address addr) {
    return scannedEntities.get(addr);
  }

  public List<Target> getSeeds() {
    return seedTargets;
  }

  /**
   * Copies field references, so the clone shares the same seed, OID and filter lists, listeners
   * and entity map with this task; changes made through either show in both.
   */
  public Object clone() {
    ScanTask other = new ScanTask();
    other.scanFilter = scanFilter;
    other.seedTargets = seedTargets;
    other.scanInterval = scanInterval;
    other.refreshInterval = refreshInterval;
    other.scanOIDs = scanOIDs;
    other.scanListeners = scanListeners;
    other.scannedEntities = scannedEntities;
    other.discoveryEnabled = discoveryEnabled;
    other.maxHops = maxHops;
    return other;
  }
}
