// Stand-in for org.snmp4j.log.Log4jLogFactory, which SNMP4J 3 no longer ships: a LogFactory
// that hands SNMP4J's logging to log4j 1.2 loggers of the same names.
package org.snmp4j.log;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class Log4jLogFactory extends LogFactory {

  protected LogAdapter createLogger(Class<?> c) {
    return new Log4jLogAdapter(Logger.getLogger(c));
  }

  protected LogAdapter createLogger(String className) {
    return new Log4jLogAdapter(Logger.getLogger(className));
  }

  public LogAdapter getRootLogger() {
    return new Log4jLogAdapter(Logger.getRootLogger());
  }

  public Iterator<LogAdapter> loggers() {
    List<LogAdapter> l = new ArrayList<>();
    for (Enumeration e = LogManager.getCurrentLoggers(); e.hasMoreElements(); ) {
      l.add(new Log4jLogAdapter((Logger) e.nextElement()));
    }
    return l.iterator();
  }
}
