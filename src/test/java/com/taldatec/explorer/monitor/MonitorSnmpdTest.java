/*
 * Shares one snmpd fixture and one UDP session across all tests: setUp starts them once before the
 * tests, and tearDown closes them after the last test. startMonitor builds a monitor the way the
 * panel's New button does, with series A polling sysUpTime.0 and series B computing the formula
 * =A0/100. It sets a one-second sample interval and starts the monitor's timer, which each test
 * stops in its finally block. waitFor polls a condition for about five seconds and then asserts
 * it. The tests check that samples and formula values arrive, that sampling continues when
 * requests cannot be sent, and that an alarm on A logs at its severity and runs its raise script.
 */
package com.taldatec.explorer.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.klg.jclass.chart.JCChartStyle;
import com.klg.jclass.table.data.JCEditableVectorDataSource;
import com.taldatec.common.table.RoundRobinDataSource;
import com.taldatec.explorer.monitor.alarm.AlarmConfig;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.SnmpdFixture;
import com.taldatec.util.UserConfigFile;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.Snmp;
import org.snmp4j.log.LogLevel;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * A monitor of the monitor panel (built as the server builds that panel) polling sysUpTime.0 from
 * snmpd every second, started as its Play button starts it.
 */
public class MonitorSnmpdTest {

  /**
   * The fixture is created when the class loads, while setUp starts it before the first test.
   */
  private static SnmpdFixture snmpd = new SnmpdFixture();
  private static Snmp snmp;
  private static GenTarget target;

  @BeforeClass
  public static void setUp() throws Exception {
    snmpd.start();
    // Only a UDP transport is created, on an ephemeral local port;
    // keepsSamplingWhenARequestCannotBeSent depends on the session having no TCP transport.
    snmp = new Snmp(new DefaultUdpTransportMapping());
    snmp.listen();
    CommunityTarget t = new CommunityTarget(new UdpAddress(snmpd.getAddressString()),
                                            new OctetString(SnmpdFixture.RO_COMMUNITY));
    t.setVersion(SnmpConstants.version2c);
    target = new GenTarget(t, SnmpdFixture.RO_COMMUNITY);
  }

  @AfterClass
  public static void tearDown() throws Exception {
    snmp.close();
    snmpd.stop();
  }

  /** Series A is sysUpTime.0, series B the formula A0/100; runs until stopped. */
  private static MonitorConfigPanel startMonitor(AlarmConfig alarm) {
    // Uses the UDP target built in setUp.
    return startMonitor(target, alarm);
  }

  private static MonitorConfigPanel startMonitor(GenTarget target, AlarmConfig alarm) {
    MonitorPanel panel = new MonitorPanel(new UserConfigFile(true), null, snmp,
        new MIBRepository(true), new DefaultRepositoryManager(), new Hashtable());
    // as the panel's New button (newPanel) sets up a new monitor
    MonitorConfigPanel mp = (MonitorConfigPanel) panel.createPanel();
    mp.setTarget(target);
    mp.setTitle("Monitor 1");
    // With a one-second interval, waitFor's roughly five seconds leave room for several samples.
    mp.getMonitorProperties().setSampleInterval(1);
    JCEditableVectorDataSource series =
        (JCEditableVectorDataSource) ((Vector) mp.getData()).get(0);
    // Row 1 polls the OID with index 0, and it carries the alarm under test; a null alarm leaves
    // the series without one.
    series.addRow(Integer.MAX_VALUE, 1, new Vector(Arrays.asList(
        "sysUpTime", null, new ObjectID("1.3.6.1.2.1.1.3"), new ObjectID("0"), true, "",
        new ChartStyleProperty(JCChartStyle.makeDefault(mp.getChart())), alarm)));
    // The formula text takes the place of the OID, with an empty ObjectID as index; it divides the
    // value in column 0 by 100.
    series.addRow(Integer.MAX_VALUE, 2, new Vector(Arrays.asList(
        "seconds", null, "=A0/100", new ObjectID(), true, "",
        new ChartStyleProperty(JCChartStyle.makeDefault(mp.getChart())), null)));
    // Sampling runs until the caller calls stopTimer.
    mp.runTimer();
    return mp;
  }

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    // Makes up to 100 checks 50 ms apart, about five seconds. The final assertTrue evaluates the
    // condition once more, so a condition met during the last sleep still passes.
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
    }
    assertTrue(done.getAsBoolean());
  }

  @Test
  public void samplesArriveAndFormulaComputes() throws Exception {
    MonitorConfigPanel mp = startMonitor(null);
    try {
      // a row is added before its values are filled in: wait until the formula of row 1 is
      waitFor(() -> mp.getValues()[0].getNumRows() >= 2
              && mp.getValues()[0].getTableDataItem(1, 1) != null);
      RoundRobinDataSource values = mp.getValues()[0];
      // Column 0 holds series A and column 1 holds series B, in row order.
      Object ticks = values.getTableDataItem(1, 0);
      assertTrue(String.valueOf(ticks), ticks instanceof Long);
      // Uptime ticks never decrease, so the second sample is at least as large as the first.
      assertTrue(((Long) ticks) >= (Long) values.getTableDataItem(0, 0));
      // B must equal A divided by 100 within 1e-9; for example, 123456 ticks give 1234.56.
      assertEquals((Long) ticks / 100.0, (Double) values.getTableDataItem(1, 1), 1e-9);
    }
    finally {
      mp.stopTimer();
    }
  }

  @Test
  public void keepsSamplingWhenARequestCannotBeSent() throws Exception {
    // the session has no TCP transport, so a request to a TCP target cannot be sent
    CommunityTarget t = new CommunityTarget(new TcpAddress(snmpd.getAddressString()),
                                            new OctetString(SnmpdFixture.RO_COMMUNITY));
    t.setVersion(SnmpConstants.version2c);
    // Sending fails on each tick; three rows can only appear if the timer keeps adding rows after
    // those failures.
    MonitorConfigPanel mp = startMonitor(new GenTarget(t, SnmpdFixture.RO_COMMUNITY), null);
    try {
      waitFor(() -> mp.getValues()[0].getNumRows() >= 3);
    }
    finally {
      mp.stopTimer();
    }
  }

  @Test
  public void alarmRaisesWithSeverityAndRunsScript() throws Exception {
    // A copy-on-write list lets the appender add events while the test thread streams over the
    // list in waitFor.
    List<LoggingEvent> events = new CopyOnWriteArrayList<>();
    AppenderSkeleton appender = new AppenderSkeleton() {
      protected void append(LoggingEvent e) {
        events.add(e);
      }
      public void close() { }
      public boolean requiresLayout() {
        return false;
      }
    };
    Logger raised = Logger.getLogger("Monitor.Alarm.Raised");
    Logger script = Logger.getLogger("Monitor.Alarm.Script");
    raised.addAppender(appender);
    script.addAppender(appender);
    // DEBUG on the script logger lets the rendered script output be logged; setLevel(null) in the
    // finally block makes it inherit its level again.
    script.setLevel(Level.DEBUG);
    AlarmConfig ac = new AlarmConfig();
    ac.setRaiseFormula("Z > 0");
    ac.setValueFormula("up {Z}");
    ac.setLogSeverity(LogLevel.WARN.getLevel());
    ac.setEmbeddedRaiseScript(true);
    ac.setRaiseScript("$alarm.alarmValue at severity $alarm.alarmSeverity");
    MonitorConfigPanel mp = startMonitor(ac);
    try {
      // Waits until the raise script has run and rendered the alarm's severity into its output.
      waitFor(() -> events.stream().anyMatch(e -> e.getLoggerName().equals(script.getName()) &&
          String.valueOf(e.getMessage()).contains("at severity 2")));
      LoggingEvent raise = events.stream()
          .filter(e -> String.valueOf(e.getMessage()).startsWith("Alarm raised")).findFirst().get();
      assertEquals(Level.WARN, raise.getLevel());
      // The message must name the monitor title and the series name, allow any target, and end in
      // the value formula rendered as "up" followed by digits.
      assertTrue(String.valueOf(raise.getMessage()), String.valueOf(raise.getMessage())
          .matches("Alarm raised by 'Monitor 1' for 'sysUpTime' on target '.*': up \\d+"));
    }
    finally {
      mp.stopTimer();
      // The appenders are detached and the level reset, so later tests in the same JVM do not log
      // into this list.
      raised.removeAppender(appender);
      script.removeAppender(appender);
      script.setLevel(null);
    }
  }
}
