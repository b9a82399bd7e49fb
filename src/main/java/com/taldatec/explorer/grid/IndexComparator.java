package com.taldatec.explorer.grid;

import com.taldatec.mib.MIBObjectType;

import java.util.Comparator;
import java.util.Vector;

/**
 * Orders {@link Index} objects by the OIDs of their index objects, compared one after the other.
 * An index that is the beginning of another sorts before it, e.g. {ifIndex} before {ifIndex,
 * ipAddress}; tables with the same index objects compare equal.
 */
public class IndexComparator implements Comparator {

  private boolean descending;

  /**
   * @param descending if <code>true</code>, the order is reversed.
   */
  public IndexComparator(boolean descending) {
    this.descending = descending;
  }

  public int compare(Object o1, Object o2) {
    Vector a = ((Index) o1).getIndexObjects();
    Vector b = ((Index) o2).getIndexObjects();
    int result = 0;
    for (int i = 0; (result == 0) && (i < a.size()) && (i < b.size()); i++) {
      result = ((MIBObjectType) a.get(i)).getOid().compareTo(((MIBObjectType) b.get(i)).getOid());
    }
    if (result == 0) {
      result = a.size() - b.size();
    }
    return descending ? -result : result;
  }
}
