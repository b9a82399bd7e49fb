package com.taldatec.commons.log;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A log4j appender that hands every logging event to a {@link LogPanel}.
 */
public class LogAppender extends AppenderSkeleton {

  /**
   * The log categories (log4j logger names) whose levels the user can set; their sub-categories
   * follow them unless set themselves.
   */
  public static final String[] CATEGORIES = {
      "SNMP", "SNMP.TRAP", "MIB", "Monitor", "Script", "Snapshots", "Discovery", "HTTP",
      "TFTP", "Velocity", "Explorer"
  };

  private LogPanel logPanel;

  public LogAppender(LogPanel logPanel) {
    this.logPanel = logPanel;
    setName("LogPanel");
  }

  protected void append(LoggingEvent event) {
    logPanel.addLogEvent(event);
  }

  public void close() {
    closed = true;
  }

  public boolean requiresLayout() {
    return false;
  }
}
