package com.taldatec.snmp;

/**
 * The agent refused the change of an authentication key.
 */
public class SetAuthException extends Exception {

  private static final long serialVersionUID = 1L;

  public SetAuthException(String message) {
    super(message);
  }
}
