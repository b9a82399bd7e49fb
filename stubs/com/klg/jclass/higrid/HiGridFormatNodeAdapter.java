// Stand-in for the JClass class com.klg.jclass.higrid.HiGridFormatNodeAdapter, written from the project's calls.
package com.klg.jclass.higrid;

/**
 * A HiGridFormatNodeListener that does nothing, to extend.
 */
public class HiGridFormatNodeAdapter implements HiGridFormatNodeListener {

  public void beforeCreateFormatNodeContents(HiGridFormatNodeEvent e) {
  }
}
