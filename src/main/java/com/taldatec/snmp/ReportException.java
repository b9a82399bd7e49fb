package com.taldatec.snmp;

/**
 * The agent answered a request with a report PDU (e.g. an unknown user or a wrong digest).
 */
public class ReportException extends Exception {

  private static final long serialVersionUID = 1L;

  public ReportException(String message) {
    super(message);
  }
}
