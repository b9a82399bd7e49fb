/*
 * Starts the embedded HTTP server on a free loopback port with only the monitor data pages
 * enabled, then registers a monitor titled "cpu" that holds one sampled row and fetches that
 * monitor's page by its title. The test checks that the page shows the column label as a table
 * header and the sample as a cell, and that an unknown title answers 404. The server is started
 * before the monitor is announced through monitorChanged. It is stopped in the finally block, so
 * the port is freed even when an assertion fails.
 */
package com.taldatec.explorer.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldatec.common.table.RoundRobinDataSource;
import com.taldatec.explorer.log.SnmpLogger;
import com.taldatec.explorer.monitor.MonitorEvent;
import com.taldatec.explorer.monitor.MonitorProperty;
import com.taldatec.explorer.monitor.ServerMonitor;
import com.taldatec.mib.MIBRepository;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.util.UserConfigFile;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;
import org.snmp4j.Snmp;

/**
 * The embedded HTTP server as the headless server starts it: a running monitor's data page is
 * served on a loopback port.
 */
public class ExplorerHttpServerTest {

  /**
   * Uses the URL as the assertion message, so a failure names the page. For any status but 200 it
   * returns null without reading the body, because getInputStream throws on an error response.
   */
  private static String get(String url, int status) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
    assertEquals(url, status, c.getResponseCode());
    if (status != 200) {
      return null;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (InputStream in = c.getInputStream()) {
      in.transferTo(out);
    }
    return out.toString("UTF-8");
  }

  @Test
  public void servesTheDataPageOfAMonitor() throws Exception {
    int port;
    // Binds an ephemeral port only to learn a free port number, then closes the socket so the
    // server can bind that port itself.
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    UserConfigFile config = new UserConfigFile(true);
    config.putBoolean("mibexplorer.http.server.enabled", true);
    config.putBoolean("mibexplorer.http.server.data.enabled", true);
    config.putInteger("mibexplorer.http.server.port", port);
    Snmp snmp = new Snmp();
    Hashtable targets = new Hashtable();
    MIBRepository rep = new MIBRepository(true);
    DefaultRepositoryManager repMan = new DefaultRepositoryManager();
    // No default target is given, because the data page only reads samples that are already stored
    // in the monitor.
    ExplorerHttpServer server =
        new ExplorerHttpServer(config, snmp, targets, null, new SnmpLogger(rep), rep, repMan);
    server.run();
    try {
      assertTrue(server.isStarted());
      ServerMonitor mcp = new ServerMonitor(snmp, rep, repMan, targets, config, 400, 300, false);
      mcp.setTitle("cpu");
      // Element 1 of the monitor's data vector holds the sampled values as a RoundRobinDataSource;
      // one column is enough for one header cell and one value cell.
      RoundRobinDataSource data = ((MonitorProperty) ((Vector) mcp.getData()).get(1)).getData();
      data.setNumColumns(1);
      data.setColumnLabel(0, "ifInOctets");
      // The fixed timestamp keeps the row the same on every run; 4711 is the value the page must
      // render.
      data.addRow(Integer.MAX_VALUE, new Date(1700000000000L), new Vector(Arrays.asList(4711)));
      // Announcing the monitor registers it under its title, so /monitor/data/cpu.html can be
      // resolved while disk.html cannot.
      server.monitorChanged(new MonitorEvent(this, 1, mcp));

      String page = get("http://127.0.0.1:" + port + "/monitor/data/cpu.html", 200);
      assertTrue(page, page.contains("<th>ifInOctets</th>"));
      assertTrue(page, page.contains("<td>4711</td>"));
      get("http://127.0.0.1:" + port + "/monitor/data/disk.html", 404);
    }
    finally {
      server.stop(false);
    }
  }
}
