package com.taldatec.common.velocity;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.log.LogChute;

/**
 * Writes the Velocity engine's log onto a log4j logger. The logger is shared by all instances and
 * can be replaced (the server points it at its "Velocity" logger before scripts run).
 */
public class Log4JProxy implements LogChute {

  public static Logger logger = Logger.getLogger("Velocity");

  public Log4JProxy() {
  }

  public void init(RuntimeServices rs) throws Exception {
  }

  public void log(int level, String message) {
    logger.log(toLevel(level), message);
  }

  public void log(int level, String message, Throwable t) {
    logger.log(toLevel(level), message, t);
  }

  public boolean isLevelEnabled(int level) {
    return logger.isEnabledFor(toLevel(level));
  }

  private static Level toLevel(int level) {
    switch (level) {
      case TRACE_ID:
        return Level.TRACE;
      case DEBUG_ID:
        return Level.DEBUG;
      case INFO_ID:
        return Level.INFO;
      case WARN_ID:
        return Level.WARN;
      default:
        return Level.ERROR;
    }
  }
}
