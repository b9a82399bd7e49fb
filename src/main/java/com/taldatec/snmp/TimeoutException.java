package com.taldatec.snmp;

/**
 * A request got no response in time.
 */
public class TimeoutException extends Exception {

  private static final long serialVersionUID = 1L;

  public TimeoutException(String message) {
    super(message);
  }
}
