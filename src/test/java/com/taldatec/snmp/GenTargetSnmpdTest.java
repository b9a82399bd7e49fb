/*
 * Starts an snmpd fixture and one SNMP4J session for the whole class, then builds targets the way
 * TargetConfiguration loads them from a settings file whose community and passphrases are
 * encrypted under a master key. v2cTarget and v3Target write the target's keys, each ending in the
 * target name, and load it; v3Target also replaces the session's USM users with the loaded user.
 * The tests send GET and SET requests through send and check responses, a report for a wrong
 * passphrase and a timeout for a silent port.
 */
package com.taldatec.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taldatec.explorer.TargetConfiguration;
import com.taldatec.util.PropertyEncrypter;
import com.taldatec.util.UserConfigFile;

import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.SNMP4JSettings;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Requests through targets that TargetConfiguration loads from the settings file (with the
 * community and passphrases stored encrypted under a master key), against snmpd on loopback.
 */
public class GenTargetSnmpdTest {

  /**
   * sysDescr.0 is read to prove a response; sysContact.0 is written and read back.
   */
  private static final OID SYS_DESCR = new OID("1.3.6.1.2.1.1.1.0");
  private static final OID SYS_CONTACT = new OID("1.3.6.1.2.1.1.4.0");

  private static SnmpdFixture snmpd = new SnmpdFixture();
  /**
   * Shared by every test; created in setUp and closed in tearDown.
   */
  private static Snmp snmp;

  @BeforeClass
  public static void setUp() throws Exception {
    snmpd.start();
    // as MIBExplorerFrame sets up its session (with its default report strategy)
    SNMP4JSettings.setReportSecurityLevelStrategy(
        SNMP4JSettings.ReportSecurityLevelStrategy.noAuthNoPrivIfNeeded);
    // One new engine ID serves both MPv3 and the USM, with engine boots 0.
    OctetString engineID = new OctetString(MPv3.createLocalEngineID());
    MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
    dispatcher.addMessageProcessingModel(new MPv1());
    dispatcher.addMessageProcessingModel(new MPv2c());
    dispatcher.addMessageProcessingModel(new MPv3(engineID.getValue()));
    snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping());
    SecurityProtocols.getInstance().addDefaultProtocols();
    SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthMD5());
    SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthSHA());
    SecurityProtocols.getInstance().addPrivacyProtocol(new PrivDES());
    SecurityModels.getInstance().addSecurityModel(
        new USM(SecurityProtocols.getInstance(), engineID, 0));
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
   * Requires a master password and sets the master key; a PropertyEncrypter built on this config
   * encrypts the stored secrets.
   */
  private static UserConfigFile config() {
    UserConfigFile cfg = new UserConfigFile();
    cfg.putBoolean("mibexplorer.MasterPasswordNeeded", true);
    cfg.setMasterKey("master-secret".getBytes());
    return cfg;
  }

  /**
   * Keys end in "_agent", the name given to loadTarget; SNMP version 1 here yields a v2c target,
   * as getAndSetV2c asserts, and the 1000 ms timeout with no retries bounds the wait in
   * unreachablePortTimesOut.
   */
  private static GenTarget v2cTarget(String address) {
    UserConfigFile cfg = config();
    PropertyEncrypter encrypter = new PropertyEncrypter(cfg);
    cfg.put("mibexplorer.SNMP_agent", "1");
    cfg.put("mibexplorer.Address_agent", address);
    cfg.put("mibexplorer.TargetTransport_agent", "udp");
    cfg.put("mibexplorer.target.type_agent", "community");
    cfg.put("mibexplorer.Timeout_agent", "1000");
    cfg.put("mibexplorer.Retries_agent", "0");
    String community = TargetConfiguration.encryptPassphraseToHexString(encrypter, cfg,
        new OctetString(SnmpdFixture.RW_COMMUNITY));
    // The encrypted hex string contains "#", which shows the community is not stored as plain hex.
    assertTrue("community stored encrypted", community.contains("#"));
    cfg.put("mibexplorer.Community_agent", community);
    return TargetConfiguration.loadTarget(cfg, encrypter, "agent");
  }

  private static GenTarget v3Target(String authPassphrase) {
    UserConfigFile cfg = config();
    PropertyEncrypter encrypter = new PropertyEncrypter(cfg);
    cfg.put("mibexplorer.SNMP_agent3", "3");
    cfg.put("mibexplorer.Address_agent3", snmpd.getAddressString());
    cfg.put("mibexplorer.TargetTransport_agent3", "udp");
    cfg.put("mibexplorer.target.type_agent3", "usmUser");
    cfg.put("mibexplorer.Timeout_agent3", "2000");
    cfg.put("mibexplorer.Retries_agent3", "1");
    // USMActive selects the user profile "admin", whose keys end in "_admin"; the security name is
    // stored as hex and the protocols as OID strings.
    cfg.put("mibexplorer.USMActive_agent3", "admin");
    cfg.put("mibexplorer.USMSecurityName_admin", new OctetString(SnmpdFixture.USER).toHexString());
    cfg.put("mibexplorer.USMAuthProtocol_admin", AuthSHA.ID.toString());
    cfg.put("mibexplorer.USMPrivProtocol_admin", PrivAES128.ID.toString());
    cfg.put("mibexplorer.USMAuthPassphrase_admin", TargetConfiguration.encryptPassphraseToHexString(
        encrypter, cfg, new OctetString(authPassphrase)));
    cfg.put("mibexplorer.USMPrivPassphrase_admin", TargetConfiguration.encryptPassphraseToHexString(
        encrypter, cfg, new OctetString(SnmpdFixture.PRIV_PASSPHRASE)));
    GenTarget target = TargetConfiguration.loadTarget(cfg, encrypter, "agent3");
    // as MIBExplorerFrame.updateUsers hands the user profiles to the USM
    snmp.getUSM().getUserTable().clear();
    snmp.getUSM().setUsers(new UsmUser[] { target.getUser().getUser() });
    return target;
  }

  private static PDU send(GenTarget target, int type, VariableBinding vb) throws Exception {
    PDU pdu = target.makePDU();
    pdu.setType(type);
    pdu.add(vb);
    // The synchronous send waits for a response or the target's timeout and retries; on timeout
    // the response is null.
    ResponseEvent event = snmp.send(pdu, target.getTarget());
    return event.getResponse();
  }

  private static void assertGetAndSet(GenTarget target, String contact) throws Exception {
    PDU response = send(target, PDU.GET, new VariableBinding(SYS_DESCR));
    assertNotNull("response", response);
    assertEquals(PDU.RESPONSE, response.getType());
    // The value of sysDescr.0 must be non-empty; the SET must then return error status 0 and the
    // read-back must equal the written contact.
    assertTrue(response.get(0).getVariable().toString().length() > 0);
    response = send(target, PDU.SET, new VariableBinding(SYS_CONTACT, new OctetString(contact)));
    assertEquals(0, response.getErrorStatus());
    response = send(target, PDU.GET, new VariableBinding(SYS_CONTACT));
    assertEquals(contact, response.get(0).getVariable().toString());
  }

  @Test
  public void getAndSetV2c() throws Exception {
    GenTarget target = v2cTarget(snmpd.getAddressString());
    assertEquals(SnmpConstants.version2c, target.getTarget().getVersion());
    assertGetAndSet(target, "v2c@example");
  }

  @Test
  public void getAndSetV3() throws Exception {
    GenTarget target = v3Target(SnmpdFixture.AUTH_PASSPHRASE);
    assertTrue(target.makePDU() instanceof org.snmp4j.ScopedPDU);
    assertGetAndSet(target, "v3@example");
  }

  @Test
  public void wrongV3PasswordGivesReport() throws Exception {
    // A wrong authentication passphrase makes the agent answer with a REPORT whose first varbind
    // lies under the usmStatsWrongDigests counter.
    GenTarget target = v3Target("wrongpass99");
    PDU response = send(target, PDU.GET, new VariableBinding(SYS_DESCR));
    assertNotNull("report", response);
    assertEquals(PDU.REPORT, response.getType());
    assertTrue(response.get(0).getOid().startsWith(SnmpConstants.usmStatsWrongDigests.trim()));
  }

  @Test
  public void unreachablePortTimesOut() throws Exception {
    int port;
    // The port just freed is not served by snmpd, so the GET gets no answer.
    try (DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
      port = s.getLocalPort();
    }
    GenTarget target = v2cTarget("127.0.0.1/" + port);
    long start = System.currentTimeMillis();
    assertNull(send(target, PDU.GET, new VariableBinding(SYS_DESCR)));
    // With a 1000 ms timeout and no retries, null after at least 900 ms shows a timeout rather
    // than an immediate failure.
    assertTrue(System.currentTimeMillis() - start >= 900);
  }
}
