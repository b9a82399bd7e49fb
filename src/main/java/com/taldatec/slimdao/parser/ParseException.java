package com.taldatec.slimdao.parser;

/**
 * Thrown when a statement template does not follow the tag syntax.
 */
public class ParseException extends Exception {

  private static final long serialVersionUID = 1L;

  public ParseException(String message) {
    super(message);
  }
}
