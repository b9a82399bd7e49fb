package com.taldatec.snmp;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Comparator;

/**
 * Runs Debian's net-snmp agent (snmpd) on 127.0.0.1 at a free UDP port, with its own config and
 * persistent directory in a temporary directory: community "public" read-only, "private"
 * read-write, and the SNMPv3 user {@link #USER} (SHA/AES, authPriv) read-write. MIB loading is off,
 * so use numeric OIDs. sysContact is not set in the config, so it can be set.
 */
public class SnmpdFixture {

  public static final String RO_COMMUNITY = "public";
  public static final String RW_COMMUNITY = "private";
  public static final String USER = "mxpuser";
  public static final String AUTH_PASSPHRASE = "authpass123";
  public static final String PRIV_PASSPHRASE = "privpass123";

  private File dir;
  private Process process;
  private int port;

  /**
   * Starts snmpd and waits until it listens; fails if it does not start.
   */
  public void start() throws IOException, InterruptedException {
    dir = Files.createTempDirectory("snmpd").toFile();
    File persist = new File(dir, "persist");
    persist.mkdir();
    File conf = new File(dir, "snmpd.conf");
    try (PrintWriter w = new PrintWriter(conf)) {
      w.println("rocommunity " + RO_COMMUNITY + " 127.0.0.1");
      w.println("rwcommunity " + RW_COMMUNITY + " 127.0.0.1");
      w.println("createUser " + USER + " SHA \"" + AUTH_PASSPHRASE + "\" AES \"" +
                PRIV_PASSPHRASE + "\"");
      w.println("rwuser " + USER + " priv");
    }
    try (DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
      port = s.getLocalPort();
    }
    // /usr/sbin is not on every user's path
    String binary = new File("/usr/sbin/snmpd").canExecute() ? "/usr/sbin/snmpd" : "snmpd";
    ProcessBuilder pb = new ProcessBuilder(binary, "-f", "-Lo", "-C", "-r",
        "-c", conf.getPath(), "-p", new File(dir, "snmpd.pid").getPath(),
        "udp:127.0.0.1:" + port);
    pb.environment().put("SNMP_PERSISTENT_DIR", persist.getPath());
    pb.environment().put("MIBS", "");
    pb.environment().put("MIBDIRS", dir.getPath());
    pb.redirectErrorStream(true);
    pb.redirectOutput(new File(dir, "snmpd.log"));
    process = pb.start();
    // snmpd writes its version line once it has bound its port
    File log = new File(dir, "snmpd.log");
    for (int i = 0; i < 100; i++) {
      if (!process.isAlive()) {
        throw new IOException("snmpd exited: " + new String(Files.readAllBytes(log.toPath())));
      }
      if (log.exists() && new String(Files.readAllBytes(log.toPath())).contains("NET-SNMP version")) {
        return;
      }
      Thread.sleep(50);
    }
    stop();
    throw new IOException("snmpd did not start within 5 seconds");
  }

  /**
   * The agent's address as GenTarget and TargetConfiguration take it ("127.0.0.1/port").
   */
  public String getAddressString() {
    return "127.0.0.1/" + port;
  }

  public int getPort() {
    return port;
  }

  public void stop() throws IOException {
    if (process != null) {
      process.destroy();
      try {
        process.waitFor();
      }
      catch (InterruptedException ex) {
        Thread.currentThread().interrupt();
      }
      process = null;
    }
    if (dir != null) {
      Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile())
          .forEach(File::delete);
      dir = null;
    }
  }
}
