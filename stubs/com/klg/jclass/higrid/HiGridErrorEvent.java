// Stand-in for the JClass class com.klg.jclass.higrid.HiGridErrorEvent, written from the project's calls.
package com.klg.jclass.higrid;

import java.util.EventObject;

/**
 * Tells that an operation of the grid on its data failed.
 */
public class HiGridErrorEvent extends EventObject {

  private final Exception exception;

  public HiGridErrorEvent(Object source, Exception exception) {
    super(source);
    this.exception = exception;
  }

  public Exception getException() {
    return exception;
  }
}
