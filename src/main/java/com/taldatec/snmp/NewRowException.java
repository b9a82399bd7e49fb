package com.taldatec.snmp;

/**
 * The agent refused to create a new row (e.g. a cloned USM user).
 */
public class NewRowException extends Exception {

  private static final long serialVersionUID = 1L;

  public NewRowException(String message) {
    super(message);
  }
}
