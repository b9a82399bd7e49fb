package com.taldatec.snmp;

/**
 * A new row stayed notReady, so it could not be activated.
 */
public class UnderConstructionException extends Exception {

  private static final long serialVersionUID = 1L;

  public UnderConstructionException(String message) {
    super(message);
  }
}
