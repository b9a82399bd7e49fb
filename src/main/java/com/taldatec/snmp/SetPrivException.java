package com.taldatec.snmp;

/**
 * The agent refused the change of a privacy key.
 */
public class SetPrivException extends Exception {

  private static final long serialVersionUID = 1L;

  public SetPrivException(String message) {
    super(message);
  }
}
