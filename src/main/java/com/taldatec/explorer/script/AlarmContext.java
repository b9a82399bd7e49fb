package com.taldatec.explorer.script;

import com.taldatec.common.table.RoundRobinDataSource;
import com.taldatec.explorer.script.external.Alarm;
import com.taldatec.snmp.GenTarget;

import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.log.LogLevel;

/**
 * AlarmContext provides the interface with which the
 * alarm manager can get the value of an alarm, and
 * the state of the latest log entry.
 *
 */
public class AlarmContext
    implements Alarm
{
    private String alarmValue;
    /**
     * Holds the monitor data. Rows are samples and columns are value series.
     */
    private RoundRobinDataSource dataSource;
    /** The generic SNMP target to which the alarm applies. */
    private GenTarget alarmTarget;
    /** The generic SNMP target that relates to the objects of a monitor. */
    private GenTarget sourceTarget;
    /** Reference to a script data structure. */
    private ScriptContext scriptContext;
    private boolean raised = true;
    /**
     * The series used by the parameterless getLastMonitoredValue.
     */
    private int series;
    private static LogAdapter logger =
        LogFactory.getLogger("Monitor.Alarm.Script");
    private int severity;
    private String monitorName;

    /**
     * Create the alarm context with the given alarm value and severity level
     * assigned to in from the called script.
     *
     * @param monitorName the name of the monitor (for which the alarm is
     *                    called).
     * @param alarmTarget the target for which the alarm is called, i.e. the
     *                    alarm target.
     * @param sourceTarget
     *                    the target that is source of the data for which has
     *                    been called.
     * @param model The data model of the monitor.
     * @param alarmValue The alarm value that has been read by the script.
     * @param level The log level (interpreted as alarm severity) of the alarm.
     * @param raised {@code true} if the alarm has been raised, {@code false}
     *          if it has been cleared.
     * @param transientAlarm
     *            whether the alarm is transient (currently ignored).
     * @param series
     *            the series number of the value that raised or holds that
     *            alarm.
     */
    public AlarmContext(String monitorName,
                        GenTarget alarmTarget,
                        GenTarget sourceTarget,
                        RoundRobinDataSource model,
                        String alarmValue,
                        LogLevel level,
                        boolean raised,
                        boolean transientAlarm,
                        int series)
    {
        this.monitorName = monitorName;
        this.alarmTarget = alarmTarget;
        this.sourceTarget = sourceTarget;
        this.scriptContext = scriptContext;
        this.alarmValue = alarmValue;
        // level must not be null. WARN maps to 2, ERROR to 3, FATAL to 4, and any other level,
        // such as INFO or DEBUG, maps to 1.
        if (level.getLevel() == LogLevel.LEVEL_WARN) {
            severity = 2;
        }
        else if (level.getLevel() == LogLevel.LEVEL_ERROR) {
            severity = 3;
        }
        else if (level.getLevel() == LogLevel.LEVEL_FATAL) {
            severity = 4;
        }
        else {
            severity = 1;
        }
        dataSource = model;
        this.raised = raised;
        this.series = series;
    }

    /**
     * Returns the last monitored value of the given series.
     *
     * @param series the value series for which to return the last value.
     * @return the last monitored value as double, or {@code null} if the value
     *         is not a number.
     */
    @Override
    public Double getLastMonitoredValue(int series) {
        try {
            // Reads the newest row, numRows - 1, at column series. With an empty source the row
            // index is -1. Any exception from the lookup is logged, and null is returned.
            Object value = dataSource.getTableDataItem(
                               dataSource.getNumRows() - 1, series);
            if (value instanceof Number) {
                // Any Number subtype is widened to double, so a Long of 42 yields 42.0.
                return ((Number)value).doubleValue();
            }
            else {
                return null;
            }
        }
        catch (Exception ex) {
            logger.error("Cannot determine last monitored value: " + ex.getMessage());
        }
        return null;
    }

    /**
     * Uses the series given at construction.
     */
    @Override
    public Double getLastMonitoredValue() {
        return getLastMonitoredValue(series);
    }

    /**
     * Returns the value of the alarm.
     *
     * @return the alarm value.
     */
    @Override
    public String getAlarmValue() {
        return alarmValue;
    }

    @Override
    public boolean isRaised() {
        return raised;
    }

    /**
     * Sets the current target to the target to which the alarm applies
     * for further operations on the same target, e.g. to determine the value
     * that caused the alarm.
     */
    @Override
    public void setCurrentTargetToAlarmTarget() {
        // scriptContext is null until setScriptContext has been called, so that call must come
        // first. The same applies to setCurrentTargetToSource.
        scriptContext.setCurrentGenTarget(alarmTarget);
    }

    @Override
    public void setCurrentTargetToSource() {
        scriptContext.setCurrentGenTarget(sourceTarget);
    }

    /**
     * Sets the scripting data structure of the calling script.
     *
     * @param scriptContext
     *         A ScriptContext instance.
     */
    public void setScriptContext(ScriptContext scriptContext) {
        this.scriptContext = scriptContext;
    }

    /**
     * Returns the severity of the alarm:
     * <ul>
     *  <li>FATAL -> 4</li>
     *  <li>ERROR -> 3</li>
     *  <li>WARNING -> 2</li>
     *  <li>all others -> 1</li>
     * </ul>
     *
     * @return
     *    an Integer value.
     */
    @Override
    public Integer getAlarmSeverity() {
        // The int severity is autoboxed. It is never null and always lies in the range 1 to 4.
        return severity;
    }

    @Override
    public String getMonitorName() {
        return monitorName;
    }

    /**
     * Always false, whatever transientAlarm was passed to the constructor.
     */
    @Override
    public boolean isTransient() {
        return false;
    }
}
