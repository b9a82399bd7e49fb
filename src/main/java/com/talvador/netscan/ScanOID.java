/*
 * Pairs an OID with how it is to be looked up, exact or next. Equality, hashing and ordering all
 * use both parts, so an exact and a next entry for the same OID stay distinct in sets and maps.
 */
package com.talvador.netscan;

import org.snmp4j.smi.OID;

public class ScanOID implements Comparable<ScanOID> {

  public static final int LOOKUP_EXACT = 0;
  public static final int LOOKUP_NEXT = 1;

  private OID oid;
  private int lookupType = LOOKUP_EXACT;

  public ScanOID(OID oid, int lookupType) {
    this.oid = oid;
    this.lookupType = lookupType;
  }

  public void setOid(OID oid) {
    this.oid = oid;
  }

  public void setLookupType(int lookupType) {
    this.lookupType = lookupType;
  }

  public OID getOid() {
    return oid;
  }

  public int getLookupType() {
    return lookupType;
  }

  public boolean equals(ScanOID obj) {
    if (obj instanceof ScanOID) {
      return compareTo(obj) == 0;
    }
    return false;
  }

  public boolean equals(Object obj) {
    return (obj instanceof ScanOID) && equals((ScanOID)obj);
  }

  public int hashCode() {
    return oid.hashCode()+lookupType;
  }

  public String toString() {
    return oid.toString()+"["+(lookupType==LOOKUP_EXACT ? "exact]" : "next]");
  }

  /**
   * Sorts every exact entry before every next entry, then by OID; e.g. exact 1.3.6 comes before
   * next 1.3.5.
   */
  public int compareTo(ScanOID o) {
    if (o.getLookupType() == lookupType)
      return oid.compareTo(o.oid);
    return lookupType - o.getLookupType();
  }
}
