package com.taldatec.snmp;

/**
 * The agent refused to activate a new row.
 */
public class SetActiveFailedException extends Exception {

  private static final long serialVersionUID = 1L;

  public SetActiveFailedException(String message) {
    super(message);
  }
}
