package com.taldatec.common;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Helps with configuration properties shared between the program and log4j.
 */
public class PropertiesEditor {

  private static final String LOG4J_PREFIX = "log4j.";

  private PropertiesEditor() {
  }

  /**
   * Removes every property that is not a log4j setting (whose key does not
   * start with <code>log4j.</code>) and returns the removed ones, so that
   * log4j can be configured from what is left and the rest be put back.
   */
  public static Hashtable filterProperties(Hashtable properties) {
    Hashtable removed = new Hashtable();
    synchronized (properties) {
      for (Iterator it = properties.entrySet().iterator(); it.hasNext(); ) {
        Map.Entry e = (Map.Entry) it.next();
        if (!String.valueOf(e.getKey()).startsWith(LOG4J_PREFIX)) {
          removed.put(e.getKey(), e.getValue());
          it.remove();
        }
      }
    }
    return removed;
  }
}
