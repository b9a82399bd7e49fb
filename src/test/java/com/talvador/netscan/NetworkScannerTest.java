/*
 * Drives NetworkScanner against a local snmpd from the fixture, using a Snmp session bound to
 * loopback. Each test seeds a ScanTask with community targets and one exact sysDescr lookup and
 * runs it. It then polls task.getScannedEntity for the agent's address for up to five seconds,
 * until the entity carries that variable. The first test checks reachability in a normal run. The
 * second turns discovery off and checks which seed's community the entity ends up scanned with. In
 * both tests the finally block releases the scanner, the session and the agent, in that order.
 */
package com.talvador.netscan;

import static org.junit.Assert.*;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;

import org.junit.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.taldatec.snmp.SnmpdFixture;

/**
 * A discovery run as the topology panel starts it, seeded with a local snmpd. Only loopback
 * addresses may be scanned, so what the agent's ARP table names is not contacted.
 */
public class NetworkScannerTest {

  private static final OID SYS_DESCR = new OID("1.3.6.1.2.1.1.1.0");

  @Test
  public void seedIsFoundReachableWithItsScannedVariables() throws Exception {
    SnmpdFixture snmpd = new SnmpdFixture();
    snmpd.start();
    // Port 0 lets the system choose a free local port on 127.0.0.1.
    Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0")));
    NetworkScanner scanner = new NetworkScanner(snmp);
    try {
      snmp.listen();
      UdpAddress address = new UdpAddress(snmpd.getAddressString());
      CommunityTarget seed =
          new CommunityTarget(address, new OctetString(SnmpdFixture.RO_COMMUNITY));
      seed.setVersion(SnmpConstants.version2c);
      ScanTask task = new ScanTask();
      // The address is cast to IpAddress, which UdpAddress extends; any non-loopback address is
      // refused, so neighbours the agent reports are never contacted.
      task.addScanFilter((t, a) -> ((IpAddress) a).getInetAddress().isLoopbackAddress());
      task.setMaxHops(10);
      // The refresh interval is 60000 ms, and the scan interval may not exceed it, as ScanTaskTest
      // shows.
      task.setRefreshInterval(60000);
      task.addSeed(seed);
      Vector oids = new Vector();
      oids.add(new ScanOID(SYS_DESCR, ScanOID.LOOKUP_EXACT));
      task.setScanOIDs(oids);
      scanner.start(task);

      ScanEntity found = null;
      // Polls every 100 ms, at most 50 times, and stops once the entity exists and has sysDescr.
      for (int i = 0; (i < 50) && ((found == null) || (found.getVariable(SYS_DESCR) == null)); i++) {
        Thread.sleep(100);
        found = task.getScannedEntity(address);
      }
      assertNotNull(found);
      assertTrue(found.isReachable());
      // If the value received is not an OctetString, the failure message shows it.
      assertTrue(found.getVariable(SYS_DESCR).getVariable().toString(),
                 found.getVariable(SYS_DESCR).getVariable() instanceof OctetString);
      scanner.stop(task);
    }
    finally {
      scanner.dispose();
      snmp.close();
      snmpd.stop();
    }
  }

  /**
   * An agent that does not answer the first seed's community is tried again with the next seed's
   * (no agent listens at that seed's own address).
   */
  @Test
  public void unansweredEntityIsRetriedWithNextSeedCredentials() throws Exception {
    SnmpdFixture snmpd = new SnmpdFixture();
    snmpd.start();
    Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0")));
    NetworkScanner scanner = new NetworkScanner(snmp);
    try {
      snmp.listen();
      UdpAddress address = new UdpAddress(snmpd.getAddressString());
      CommunityTarget wrong = new CommunityTarget(address, new OctetString("wrong"));
      // A 300 ms timeout with no retries makes the failed attempt with the wrong community end
      // quickly.
      wrong.setTimeout(300);
      wrong.setRetries(0);
      int silentPort;
      // The socket is closed as soon as its port is known, so nothing answers at that port.
      try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
        silentPort = s.getLocalPort();
      }
      CommunityTarget right = new CommunityTarget(new UdpAddress("127.0.0.1/" + silentPort),
                                                  new OctetString(SnmpdFixture.RO_COMMUNITY));
      ScanTask task = new ScanTask();
      task.setDiscoveryEnabled(false);
      task.addSeed(wrong);
      task.addSeed(right);
      Vector oids = new Vector();
      oids.add(new ScanOID(SYS_DESCR, ScanOID.LOOKUP_EXACT));
      task.setScanOIDs(oids);
      scanner.scan(task);

      ScanEntity found = null;
      for (int i = 0; (i < 50) && ((found == null) || (found.getVariable(SYS_DESCR) == null)); i++) {
        Thread.sleep(100);
        found = task.getScannedEntity(address);
      }
      assertNotNull(found);
      assertNotNull(found.getVariable(SYS_DESCR));
      // The entity keeps the agent's address but carries the second seed's community, which is the
      // one the agent answered.
      assertEquals(new OctetString(SnmpdFixture.RO_COMMUNITY),
                   ((CommunityTarget) ((SNMPScanEntity) found).getScanTarget()).getCommunity());
    }
    finally {
      scanner.dispose();
      snmp.close();
      snmpd.stop();
    }
  }
}
