package com.taldatec.common.velocity;

/**
 * The log instance that the script runner hands to Velocity. It writes onto the log4j logger of
 * {@link Log4JProxy}.
 */
public class LogProxy extends Log4JProxy {

  public LogProxy() {
  }
}
