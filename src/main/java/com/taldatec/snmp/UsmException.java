package com.taldatec.snmp;

/**
 * A USM operation failed (e.g. missing Diffie-Hellman parameters or an error status).
 */
public class UsmException extends Exception {

  private static final long serialVersionUID = 1L;

  public UsmException(String message) {
    super(message);
  }
}
