/*
 * Enables only the chart servlet with a 320 by 200 image size and builds a monitor with one
 * visible series and five samples. The monitor is saved to a temporary XML file the way the
 * Monitors tab saves it, loaded into a fresh monitor the way the server loads it, and that copy is
 * registered under the title "cpu". The PNG from /monitor/chart/cpu.png is decoded and checked for
 * the loaded monitor's preferred size. The test also requires enough pixels close to the series
 * line colour in the left two thirds of the image. Because the size assertions compare against
 * what the loaded monitor reports, the save and load round trip is part of what is tested.
 */
package com.taldatec.explorer.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.klg.jclass.chart.JCChartStyle;
import com.klg.jclass.table.data.JCEditableVectorDataSource;
import com.taldatec.common.table.RoundRobinDataSource;
import com.taldatec.explorer.log.SnmpLogger;
import com.taldatec.explorer.monitor.ChartStyleProperty;
import com.taldatec.explorer.monitor.MonitorEvent;
import com.taldatec.explorer.monitor.MonitorPanel;
import com.taldatec.explorer.monitor.MonitorProperty;
import com.taldatec.explorer.monitor.ServerMonitor;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.util.UserConfigFile;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.snmp4j.Snmp;

/**
 * The headless server's chart servlet serves the chart of a monitor loaded from its file as a PNG.
 */
public class MonitorChartServletTest {

  @Test
  public void servesTheChartOfAMonitorAsPng() throws Exception {
    int port;
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    UserConfigFile config = new UserConfigFile(true);
    config.putBoolean("mibexplorer.http.server.enabled", true);
    config.putBoolean("mibexplorer.http.server.chart.enabled", true);
    config.putInteger("mibexplorer.http.server.port", port);
    config.putInteger("mibexplorer.monitor.image.sizeX", 320);
    config.putInteger("mibexplorer.monitor.image.sizeY", 200);
    // as the server reads the chart size
    int chartWidth = config.getInteger("mibexplorer.monitor.image.sizeX", 640);
    // With the puts above, these reads give 320 and 200, and the monitor is built with exactly the
    // size the server reads.
    int chartHeight = config.getInteger("mibexplorer.monitor.image.sizeY", 480);
    Snmp snmp = new Snmp();
    Hashtable targets = new Hashtable();
    MIBRepository rep = new MIBRepository(true);
    DefaultRepositoryManager repMan = new DefaultRepositoryManager();
    ExplorerHttpServer server =
        new ExplorerHttpServer(config, snmp, targets, null, new SnmpLogger(rep), rep, repMan);
    server.run();
    try {
      ServerMonitor mcp = new ServerMonitor(snmp, rep, repMan, targets, config, chartWidth,
                                            chartHeight, false);
      // one visible series, as the monitor's configuration table holds it
      JCChartStyle style = JCChartStyle.makeDefault(mcp.getChart());
      ((JCEditableVectorDataSource) ((Vector) mcp.getData()).get(0)).addRow(Integer.MAX_VALUE, 1,
          new Vector(Arrays.asList("ifInOctets", null, new ObjectID("1.3.6.1.2.1.2.2.1.10"),
              new ObjectID("1"), true, "", new ChartStyleProperty(style), null)));
      // Element 1 of the data vector holds the samples, and element 0 holds the series table
      // filled just above.
      RoundRobinDataSource data = ((MonitorProperty) ((Vector) mcp.getData()).get(1)).getData();
      data.setNumColumns(1);
      data.setColumnLabel(0, "ifInOctets");
      for (int i = 0; i < 5; i++) {
        // Five samples taken 10 seconds apart from one fixed instant, with values i*i*100: 0, 100,
        // 400, 900 and 1600. The rising line crosses many pixels.
        data.addRow(Integer.MAX_VALUE, new Date(1700000000000L + i * 10000L),
                    new Vector(Arrays.asList(i * i * 100)));
      }
      // saved as the Monitors tab saves it, then loaded as the server's loadMonitor loads it
      MonitorPanel monitorPanel = new MonitorPanel(config, null, snmp, rep, repMan, targets);
      // A directory is created so the file can carry the name cpu.xml. The directory is registered
      // for deleteOnExit before the file, and deleteOnExit deletes in reverse order of
      // registration, so at exit the file is removed before its directory.
      File f = Files.createTempDirectory("mon").toFile();
      f.deleteOnExit();
      f = new File(f, "cpu.xml");
      f.deleteOnExit();
      monitorPanel.saveData(mcp, f);
      // A new monitor receives the loaded state, so nothing set on the first instance can reach
      // the assertions.
      mcp = new ServerMonitor(snmp, rep, repMan, targets, config, chartWidth, chartHeight, false);
      monitorPanel.loadData(mcp, f);
      // The title is set after loadData, so the chart path is cpu.png whatever the file holds.
      mcp.setTitle("cpu");
      mcp.getChart().setSize(chartWidth, chartHeight);
      server.monitorChanged(new MonitorEvent(this, 1, mcp));

      HttpURLConnection c = (HttpURLConnection)
          new URL("http://127.0.0.1:" + port + "/monitor/chart/cpu.png").openConnection();
      assertEquals(200, c.getResponseCode());
      BufferedImage image;
      try (InputStream in = c.getInputStream()) {
        // ImageIO.read returns null when no reader can decode the stream, so a body that is not an
        // image fails at getWidth below.
        image = ImageIO.read(in);
      }
      // a server monitor paints at the preferred size its file gives
      assertEquals(mcp.getPreferredWidth(), image.getWidth());
      assertEquals(mcp.getPreferredHeight(), image.getHeight());
      // the series is drawn (smoothed) in its line colour, left of the legend
      Color line = style.getLineStyle().getColor();
      int linePixels = 0;
      // Only x values below two thirds of the width are scanned, which keeps the legend out of the
      // count; for a width of 320 that is x from 0 to 212.
      for (int x = 0; x < image.getWidth() * 2 / 3; x++) {
        for (int y = 0; y < image.getHeight(); y++) {
          Color p = new Color(image.getRGB(x, y));
          // A pixel counts as line colour when the summed channel differences are below 150, which
          // allows for smoothing; for example, a pixel 40 off in each channel sums to 120 and
          // counts.
          linePixels += Math.abs(p.getRed() - line.getRed()) + Math.abs(p.getGreen()
              - line.getGreen()) + Math.abs(p.getBlue() - line.getBlue()) < 150 ? 1 : 0;
        }
      }
      // Requiring more than 50 matching pixels separates a drawn line from a few stray pixels that
      // happen to match.
      assertTrue("no data drawn", linePixels > 50);
    }
    finally {
      server.stop(false);
    }
  }
}
