// Stand-in for org.snmp4j.log.Log4jLogAdapter, which SNMP4J 3 no longer ships: an SNMP4J
// LogAdapter that writes to a log4j 1.2 Logger.
package org.snmp4j.log;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Log4jLogAdapter implements LogAdapter {

  private final Logger logger;

  public Log4jLogAdapter(Logger logger) {
    this.logger = logger;
  }

  public boolean isDebugEnabled() {
    return logger.isDebugEnabled();
  }

  public boolean isInfoEnabled() {
    return logger.isInfoEnabled();
  }

  public boolean isWarnEnabled() {
    return logger.isEnabledFor(Level.WARN);
  }

  public void debug(Serializable message) {
    logger.debug(message);
  }

  public void info(CharSequence message) {
    logger.info(message);
  }

  public void warn(Serializable message) {
    logger.warn(message);
  }

  public void error(Serializable message) {
    logger.error(message);
  }

  public void error(CharSequence message, Throwable t) {
    logger.error(message, t);
  }

  public void fatal(Object message) {
    logger.fatal(message);
  }

  public void fatal(CharSequence message, Throwable t) {
    logger.fatal(message, t);
  }

  public void setLogLevel(LogLevel level) {
    logger.setLevel(level == null || level.getLevel() == LogLevel.LEVEL_NONE
                    ? null : Level.toLevel(level.toString()));
  }

  public LogLevel getLogLevel() {
    return toLogLevel(logger.getLevel());
  }

  public LogLevel getEffectiveLogLevel() {
    return toLogLevel(logger.getEffectiveLevel());
  }

  private static LogLevel toLogLevel(Level level) {
    return (level == null) ? LogLevel.NONE : LogLevel.toLevel(level.toString());
  }

  public String getName() {
    return logger.getName();
  }

  public Iterator<?> getLogHandler() {
    return Collections.list(logger.getAllAppenders()).iterator();
  }
}
