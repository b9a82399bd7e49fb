/*
 * Starts a throwaway PostgreSQL server for the whole class, then takes Monitor2DB through a
 * monitor's life: creating the schema, saving a ServerMonitor's series and property, streaming
 * data points, marking the monitor running, reloading it over a second connection and deleting it.
 * startPostgres must run before connect, because connect reads the port that startPostgres picked.
 * stopPostgres shuts the server down and removes its directory. The static fields dir, pgBin and
 * port carry this state between the class hooks and the test. Plain commands go through run, and
 * PostgreSQL tools through pg, which switches user when needed.
 */
package com.taldatec.explorer.monitor.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.klg.jclass.chart.JCChartStyle;
import com.klg.jclass.table.data.JCEditableVectorDataSource;
import com.taldatec.common.table.RoundRobinDataSource;
import com.taldatec.common.table.RoundRobinEvent;
import com.taldatec.explorer.monitor.ChartStyleProperty;
import com.taldatec.explorer.monitor.MonitorProperty;
import com.taldatec.explorer.monitor.ServerMonitor;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.util.UserConfigFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.Snmp;

/**
 * A monitor stored into a PostgreSQL database that the test starts from the installed binaries
 * (Debian package postgresql) in a temporary directory, on a free port of 127.0.0.1.
 */
public class Monitor2DBTest {

  /**
   * Temporary directory that holds the cluster's data, the server log, its socket and cmd.log.
   */
  private static File dir;
  private static File pgBin;
  private static int port;

  /**
   * Waits for the process and fails the test on any nonzero exit, with the command as the message.
   * Each command overwrites dir/cmd.log, so only the last command's output stays there.
   */
  private static void run(String... cmd) throws Exception {
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
        .redirectOutput(new File(dir, "cmd.log")).start();
    assertEquals(Arrays.toString(cmd), 0, p.waitFor());
  }

  /** Runs a PostgreSQL command as user postgres when the test runs as root. */
  private static void pg(String... cmd) throws Exception {
    // The array is cloned so the caller's array keeps the bare tool name. Only the first element
    // becomes a full path, e.g. "initdb" becomes pgBin/initdb.
    String[] c = cmd.clone();
    c[0] = new File(pgBin, cmd[0]).getPath();
    // initdb and pg_ctl refuse to run as root, so under root the command is wrapped as runuser -u
    // postgres -- tool args, which makes the array four elements longer.
    if ("root".equals(System.getProperty("user.name"))) {
      String[] r = new String[c.length + 4];
      r[0] = "runuser"; r[1] = "-u"; r[2] = "postgres"; r[3] = "--";
      System.arraycopy(c, 0, r, 4, c.length);
      c = r;
    }
    run(c);
  }

  @BeforeClass
  public static void startPostgres() throws Exception {
    // pgBin ends up as the bin directory of the last entry that listFiles returns.
    for (File v : new File("/usr/lib/postgresql").listFiles()) {
      pgBin = new File(v, "bin");
    }
    dir = Files.createTempDirectory("m2db").toFile();
    // Under root the tools run as postgres, which must own the directory to create the data and
    // log files in it.
    if ("root".equals(System.getProperty("user.name"))) {
      run("chown", "postgres", dir.getPath());
    }
    // Port 0 lets the system pick a free port; the socket is closed at once so the server can bind
    // that port.
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    // Trust authentication lets connect log in as postgres with no password.
    pg("initdb", "-D", dir + "/data", "-U", "postgres", "-A", "trust");
    pg("pg_ctl", "-D", dir + "/data", "-l", dir + "/log", "-w", "-o",
       "-p " + port + " -h 127.0.0.1 -k " + dir, "start");
  }

  /**
   * Fast mode ends open sessions instead of waiting for them; after that the whole directory is
   * removed.
   */
  @AfterClass
  public static void stopPostgres() throws Exception {
    pg("pg_ctl", "-D", dir + "/data", "-m", "fast", "-w", "stop");
    run("rm", "-rf", dir.getPath());
  }

  /**
   * Each call opens a new connection to the default postgres database as user postgres.
   */
  private static Monitor2DB connect() throws Exception {
    Monitor2DB m2db = new Monitor2DB("org.postgresql.Driver", "MXP", "");
    Properties props = new Properties();
    props.put("user", "postgres");
    m2db.connect("jdbc:postgresql://127.0.0.1:" + port + "/postgres", "org.postgresql.Driver",
                 props);
    return m2db;
  }

  /**
   * As the server migrates a monitor: create the schema, save the monitor, then let the data
   * source hand its new rows to the database; a second connection loads them back.
   */
  @Test
  public void storesMonitorAndItsDataPoints() throws Exception {
    Monitor2DB m2db = connect();
    // A fresh database has no schema, which reads as version -1; createSchema must bring it to the
    // required version.
    assertEquals(-1, m2db.getSchemaVersion());
    m2db.createSchema();
    assertEquals(m2db.getRequiredSchemaVersion(), m2db.getSchemaVersion());

    // a monitor as the headless server creates it, with two series added as the panel adds them
    ServerMonitor mcp = new ServerMonitor(new Snmp(), new MIBRepository(true),
                                          new DefaultRepositoryManager(),
                                          new Hashtable(), new UserConfigFile(true), 400, 300,
                                          false);
    // The monitor's data vector holds the series data source at index 0 and the MonitorProperty at
    // index 1.
    Vector mData = (Vector) mcp.getData();
    JCEditableVectorDataSource series = (JCEditableVectorDataSource) mData.get(0);
    for (int i = 1; i <= 2; i++) {
      series.addRow(Integer.MAX_VALUE, i, new Vector(Arrays.asList(
          "if" + i, null, new ObjectID("1.3.6.1.2.1.2.2.1.10"), new ObjectID(), true, "",
          new ChartStyleProperty(JCChartStyle.makeDefault(mcp.getChart())), null)));
    }
    MonitorProperty mp = (MonitorProperty) mData.get(1);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Returns the new monitor's ID and writes a line containing monitor.id=<id> to out.
    Long id = m2db.saveMonitorToDB("cpu.dbm", null, mp, series, out);
    assertTrue(out.toString().contains("monitor.id=" + id));
    // From here on, rows added to the monitor's data source reach the database, as the reload
    // below shows.
    mcp.setDBMonitor(m2db);

    RoundRobinDataSource values = mp.getData();
    values.setSampleRate(1);
    long t = 1700000000000L;
    // Three points one second apart: row i has the label t + i*1000 ms and the values i and
    // 10.5*i, so row 2 holds 2 and 21.0.
    for (int i = 0; i < 3; i++) {
      values.addDataPoint(new RoundRobinEvent(values, new Date(t + i * 1000),
                                              new Vector(Arrays.asList(i, 10.5 * i))));
    }
    // Status R is what puts the monitor in getRunningMonitors on the next connection.
    m2db.updateMonitorStatus(id, "R");
    m2db.close();

    // A second connection shows the rows were stored in the database, not only held by the first
    // Monitor2DB.
    Monitor2DB again = connect();
    assertEquals(Arrays.asList("cpu.dbm"), again.getRunningMonitors());
    List l = again.loadMonitor(again.getMonitorID("cpu.dbm"));
    RoundRobinDataSource loaded = ((MonitorProperty) l.get(1)).getData();
    assertEquals(3, loaded.getNumRows());
    assertEquals(new Date(t + 2000), loaded.getTableRowLabel(2));
    assertEquals(21.0, loaded.getTableDataItem(2, 1));

    again.deleteMonitor(id);
    assertEquals(0, again.getAvailableMonitors().size());
    again.close();
  }
}
