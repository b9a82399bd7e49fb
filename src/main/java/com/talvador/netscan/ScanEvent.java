package com.talvador.netscan;

import java.util.EventObject;

/**
 * Notifies listeners about a ScanEntity; type is ENTITY_ADDED or ENTITY_UPDATED, though the
 * constructor does not check it.
 */
public class ScanEvent extends EventObject {

  /**
   * Event marking that a new {@link ScanEntity} has been discovered
   * by a {@link ScanTask}
   */
  public static final int ENTITY_ADDED = 1;
  /**
   * Event marking that a previously scanned entity has been updated
   */
  public static final int ENTITY_UPDATED = 2;


  private static final long serialVersionUID = -6369317726456888859L;

  private ScanEntity scanEntity;
  private int type;

  /**
   * ScanTask passes itself as the source.
   */
  public ScanEvent(Object source, ScanEntity scanEntity, int type) {
    super(source);
    this.scanEntity = scanEntity;
    this.type = type;
  }

  public int getType() {
    return type;
  }

  public ScanEntity getScanEntity() {
    return scanEntity;
  }

  public String toString() {
    return "ScanEvent[type="+type+",scanEntity="+scanEntity+"]";
  }
}
