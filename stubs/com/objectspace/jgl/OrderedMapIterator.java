// Stand-in for com.objectspace.jgl.OrderedMapIterator (JGL collection library, not served by any
// registry): walks the entries of a sorted map in key order, from a given start, as Pairs of
// key and value.
package com.objectspace.jgl;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

public class OrderedMapIterator implements Enumeration {

  private final Iterator entries;

  /** Iterates over the given entries (of a sorted map's tail), in their order. */
  public OrderedMapIterator(Iterator entries) {
    this.entries = entries;
  }

  public boolean hasMoreElements() {
    return entries.hasNext();
  }

  /** Returns the next entry as a Pair of its key and value. */
  public Object nextElement() {
    Map.Entry e = (Map.Entry) entries.next();
    return new Pair(e.getKey(), e.getValue());
  }
}
