package com.taldatec.explorer.script.external;

/**
 * The alarm object exposed to alarm scripts (as $alarm): the alarm that has been raised or cleared
 * and the monitor values behind it.
 */
public interface Alarm {

  /**
   * Returns the last monitored value of the given series.
   * @param series the value series (column of the monitor data).
   * @return the value, or <code>null</code> if it is not a number.
   */
  Double getLastMonitoredValue(int series);

  /**
   * Returns the last monitored value of the series that raised or holds the alarm.
   */
  Double getLastMonitoredValue();

  /**
   * Returns the alarm value as computed from the alarm's value formula.
   */
  String getAlarmValue();

  /**
   * Returns <code>true</code> if the alarm has been raised, <code>false</code> if it has been
   * cleared.
   */
  boolean isRaised();

  /**
   * Makes the target to which the alarm applies the current target of $snmp.
   */
  void setCurrentTargetToAlarmTarget();

  /**
   * Makes the target that is the source of the monitored data the current target of $snmp.
   */
  void setCurrentTargetToSource();

  /**
   * Returns the severity: 1 (info and below), 2 (warn), 3 (error) or 4 (fatal).
   */
  Integer getAlarmSeverity();

  /**
   * Returns the name of the monitor that calls the alarm.
   */
  String getMonitorName();

  /**
   * Returns whether the alarm is transient.
   */
  boolean isTransient();
}
