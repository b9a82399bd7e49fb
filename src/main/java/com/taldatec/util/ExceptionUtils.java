package com.taldatec.util;

/**
 * Helpers for exceptions.
 */
public class ExceptionUtils {

  private ExceptionUtils() {
  }

  /**
   * Returns the innermost cause of the exception (the exception itself when it has none).
   */
  public static Throwable rootCause(Throwable t) {
    Throwable cause = t;
    while ((cause.getCause() != null) && (cause.getCause() != cause)) {
      cause = cause.getCause();
    }
    return cause;
  }
}
