// Stand-in for the JClass class com.klg.jclass.higrid.HiGridUpdateAdapter, written from the project's calls.
package com.klg.jclass.higrid;

import java.util.EventListener;

/**
 * Hears of rows the grid makes; does nothing, to extend.
 */
public class HiGridUpdateAdapter implements EventListener {

  public void afterCreateRow(HiGridUpdateEvent e) {
  }
}
