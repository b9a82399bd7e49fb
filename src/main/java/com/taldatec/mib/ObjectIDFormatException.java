package com.taldatec.mib;

/**
 * Thrown when an object identifier does not have the expected form, e.g. a
 * sub-identifier that is not a number or an OID that is no instance of a
 * known object.
 */
public class ObjectIDFormatException extends Exception {

  public static final long serialVersionUID = 1000;

  public ObjectIDFormatException() {
    super();
  }

  public ObjectIDFormatException(String message) {
    super(message);
  }
}
