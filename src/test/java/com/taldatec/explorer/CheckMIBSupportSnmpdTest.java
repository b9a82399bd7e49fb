/*
 * Runs the MIB-support check thread against snmpd and against a port where nothing answers, and
 * inspects the events it reports. Class setup compiles the standard modules, picks SNMPv2-MIB and
 * IF-MIB as the modules to check, starts snmpd and opens one listening Snmp session. Each test
 * runs a fresh check on one target through check, which collects the listener's events and waits
 * for the thread to end.
 */
package com.taldatec.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.taldatec.mib.MIBRepository;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.GenTargetEvent;
import com.taldatec.snmp.SnmpdFixture;
import com.talvador.smibridge.StandardMibs;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.snmp4j.CommunityTarget;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Checking snmpd on loopback for the MIB modules it implements, with the standard modules compiled
 * and loaded as the frame does.
 */
public class CheckMIBSupportSnmpdTest {

  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();

  private static final String[] MODULES = {"SNMPv2-SMI", "SNMPv2-TC", "SNMPv2-CONF", "SNMPv2-MIB",
                                           "IANAifType-MIB", "IF-MIB"};

  private static SnmpdFixture snmpd = new SnmpdFixture();
  /**
   * The two modules every check asks about; raw Vector because CheckMIBSupport takes one.
   */
  private static Vector modules;
  private static Snmp snmp;

  @BeforeClass
  public static void setUp() throws Exception {
    DefaultRepositoryManager repositoryManager = new DefaultRepositoryManager();
    repositoryManager.open(folder.newFolder("repository"));
    MIBRepository mibRepository = new MIBRepository(true);
    StandardMibs.compile(repositoryManager, mibRepository, MODULES);
    modules = new Vector(Arrays.asList(mibRepository.getModule("SNMPv2-MIB"),
                                       mibRepository.getModule("IF-MIB")));
    // getModule returns null for a module that did not load; a null here would make every check
    // meaningless.
    assertFalse(modules.contains(null));
    snmpd.start();
    snmp = new Snmp(new DefaultUdpTransportMapping());
    snmp.listen();
  }

  @AfterClass
  public static void tearDown() throws Exception {
    if (snmp != null) {
      snmp.close();
    }
    snmpd.stop();
  }

  /**
   * Runs one check on the given address and returns every event reported. One second and no
   * retries keep a silent address quick, and the thirty-second join plus the isAlive assertion
   * fail the test instead of leaving the thread running.
   */
  private static Vector<GenTargetEvent> check(String address) throws Exception {
    CommunityTarget target = new CommunityTarget(new UdpAddress(address),
                                                 new OctetString(SnmpdFixture.RO_COMMUNITY));
    target.setVersion(SnmpConstants.version2c);
    target.setTimeout(1000);
    target.setRetries(0);
    Vector<GenTargetEvent> events = new Vector<>();
    CheckMIBSupport check = new CheckMIBSupport(null, snmp, modules,
        new Vector(Arrays.asList(new GenTarget(target, SnmpdFixture.RO_COMMUNITY))));
    check.addGenTargetListener(events::add);
    check.start();
    check.join(30000);
    assertFalse(check.isAlive());
    return events;
  }

  @Test
  public void snmpdSupportsSnmpv2AndIfMib() throws Exception {
    // Events arrive through the listener while the thread runs; check returns only after join.
    Vector<GenTargetEvent> events = check(snmpd.getAddressString());
    // no "not supported" (code 2) event for the target, only the end of the completed scan
    assertEquals(1, events.size());
    assertEquals(0, events.get(0).getType());
    assertNull(events.get(0).getTarget());
  }

  @Test
  public void aTimeoutStopsTheScanWithoutAVerdict() throws Exception {
    int port;
    try (DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
      // The socket is closed before the check, so the port is chosen free yet nothing answers on
      // it.
      port = s.getLocalPort();
    }
    // A timeout must end the scan with no event at all, not even the end event, so no verdict is
    // given for the target.
    assertEquals(0, check("127.0.0.1/" + port).size());
  }
}
