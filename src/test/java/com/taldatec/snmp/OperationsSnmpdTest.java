/*
 * Runs the user-management operations against a live snmpd that is started once for the class.
 * setUp builds one SNMPv3 session whose message processing model and USM share a single local
 * engine ID. Each test registers its profiles in that USM through target before it sends anything.
 * The tests create users on the agent with Operations.addNewUser and check the result by GETting
 * sysDescr: a RESPONSE means the agent accepted the keys, and a REPORT means USM refused them.
 * Both tests work on the same agent instance, with different user names.
 */
package com.taldatec.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.SNMP4JSettings;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * A USM user cloned from snmpd's user with new passphrases, as PasswordWizard's ModifyThread calls
 * Operations.addNewUser, then deleted as DeleteUserWizard's UserUpdate destroys its row.
 */
public class OperationsSnmpdTest {

  private static SnmpdFixture snmpd = new SnmpdFixture();
  private static Snmp snmp;

  @BeforeClass
  public static void setUp() throws Exception {
    snmpd.start();
    // as MIBExplorerFrame sets up its session
    SNMP4JSettings.setReportSecurityLevelStrategy(
        SNMP4JSettings.ReportSecurityLevelStrategy.noAuthNoPrivIfNeeded);
    // One engine ID serves both MPv3 and the USM below, so the two layers identify this manager as
    // the same engine.
    OctetString engineID = new OctetString(MPv3.createLocalEngineID());
    MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
    dispatcher.addMessageProcessingModel(new MPv3(engineID.getValue()));
    snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping());
    // The default protocols are registered in this SecurityProtocols instance before the USM is
    // built from it, and AuthSHA is added explicitly on top of them.
    SecurityProtocols.getInstance().addDefaultProtocols();
    SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthSHA());
    // The last argument is the engine boots value, which starts at 0 for this freshly created
    // local engine.
    SecurityModels.getInstance().addSecurityModel(
        new USM(SecurityProtocols.getInstance(), engineID, 0));
    // listen starts the UDP transport; without it, responses to the requests sent later would not
    // be received.
    snmp.listen();
  }

  @AfterClass
  public static void tearDown() throws Exception {
    // snmp is still null if setUp failed before the session was created, so only an existing
    // session is closed; the agent is stopped in either case.
    if (snmp != null) {
      snmp.close();
    }
    snmpd.stop();
  }

  /**
   * Builds a version 3 target for the fixture agent with a 2000 ms timeout. It makes profile the
   * only local USM entry under its security name, so a later call with the same name but other
   * passphrases replaces the keys used for sending.
   */
  private static GenTarget target(UserProfile profile) {
    GenTarget target = new GenTarget("agent", new UdpAddress(snmpd.getAddressString()));
    target.setVersion(SnmpConstants.version3);
    target.setDirectUser(false);
    target.setTimeout(2000);
    target.setUser(profile);
    // as MIBExplorerFrame.updateUsers hands the user profiles to the USM
    snmp.getUSM().removeAllUsers(profile.getUser().getSecurityName());
    snmp.getUSM().addUser(profile.getUser());
    return target;
  }

  private static PDU getSysDescr(GenTarget target) throws Exception {
    PDU pdu = target.makePDU();
    pdu.setType(PDU.GET);
    pdu.add(new VariableBinding(SnmpConstants.sysDescr));
    // A null response means the request timed out, and the assertion turns that into a failure;
    // both RESPONSE and REPORT PDUs are returned to the caller.
    PDU response = snmp.send(pdu, target.getTarget(snmp)).getResponse();
    assertNotNull("response", response);
    return response;
  }

  /**
   * Every profile uses SHA authentication and AES-128 privacy; only the name and the two
   * passphrases vary.
   */
  private static UserProfile profile(String name, String auth, String priv) {
    return new UserProfile(name, new UsmUser(new OctetString(name), AuthSHA.ID,
        new OctetString(auth), PrivAES128.ID, new OctetString(priv)));
  }

  /**
   * This profile carries the passphrases snmpd was configured with, so its targets are the ones
   * the agent lets create and delete users.
   */
  private static GenTarget fixtureUser() {
    return target(profile(SnmpdFixture.USER, SnmpdFixture.AUTH_PASSPHRASE,
                          SnmpdFixture.PRIV_PASSPHRASE));
  }

  @Test
  public void clonedUserGetsWithItsOwnPassphrasesUntilDeleted() throws Exception {
    GenTarget modifiedTarget = fixtureUser();
    // as ChangePasswordPanel.buildTargetProfile builds the new profile
    UserProfile userProfile = profile("mxpclone", "cloneauth456", "clonepriv456");
    // The clone target copies the fixture target and swaps only the user, so it matches the
    // profile that addNewUser will create.
    GenTarget target = new GenTarget(modifiedTarget);
    target.setUser(userProfile);
    assertNotNull(target.getTarget(snmp));
    // The engine ID is read only after getTarget has produced a target; the same bytes are later
    // used to build the row index for the delete.
    byte[] authEngineID = target.getEngineID().getValue();
    Operations.addNewUser(snmp, modifiedTarget, authEngineID, userProfile, true, true, true);

    // target replaces the local USM entry for mxpclone with the new passphrases, so a RESPONSE
    // here shows that the agent holds those keys.
    PDU response = getSysDescr(target(userProfile));
    assertEquals(PDU.RESPONSE, response.getType());
    assertEquals(PDU.noError, response.getErrorStatus());
    assertEquals(SnmpConstants.sysDescr, response.get(0).getOid());
    // the clone does not keep the passphrases it was cloned with
    response = getSysDescr(target(profile("mxpclone", SnmpdFixture.AUTH_PASSPHRASE,
                                          SnmpdFixture.PRIV_PASSPHRASE)));
    assertEquals(PDU.REPORT, response.getType());

    // as DeleteUserWizard's UserUpdate destroys the row
    OID column = new OID(Operations.usmUserStatus);
    // The status column OID is extended with the row index built from the engine ID and the user
    // name, which addresses only the clone's row.
    column.append(Operations.getRowIndex(authEngineID, new OctetString("mxpclone")));
    PDU pdu = modifiedTarget.makePDU();
    pdu.add(new VariableBinding(column, new Integer32(6)));
    // The delete is sent through a fresh fixture-user target, which the agent allows to write, not
    // through the clone that is being removed.
    response = snmp.set(pdu, fixtureUser().getTarget(snmp)).getResponse();
    assertEquals(PDU.noError, response.getErrorStatus());
    // Once the row is gone the agent no longer knows the name, so the report names
    // usmStatsUnknownUserNames rather than a key failure.
    response = getSysDescr(target(userProfile));
    assertEquals(PDU.REPORT, response.getType());
    assertEquals(SnmpConstants.usmStatsUnknownUserNames, response.get(0).getOid());
  }

  @Test
  public void userChangesItsOwnPassphrases() throws Exception {
    // The user starts with one pair of passphrases and is created by the fixture user before it
    // changes them itself.
    UserProfile self = profile("mxpself", "selfauth123", "selfpriv123");
    GenTarget target = new GenTarget(fixtureUser());
    assertNotNull(target.getTarget(snmp));
    byte[] authEngineID = target.getEngineID().getValue();
    Operations.addNewUser(snmp, fixtureUser(), authEngineID, self, true, true, true);
    // the wizard with the same user to modify and to operate with
    UserProfile changed = profile("mxpself", "selfauth789", "selfpriv789");
    // Here the operating target is the user itself, with the keys it was created with, and the new
    // profile has the same name.
    Operations.addNewUser(snmp, target(self), authEngineID, changed, true, true, true);
    // Each call to target swaps the local keys for mxpself. The first GET therefore uses only the
    // new passphrases, and the second only the old ones, which the agent now refuses with a
    // report.
    assertEquals(PDU.RESPONSE, getSysDescr(target(changed)).getType());
    assertEquals(PDU.REPORT, getSysDescr(target(self)).getType());
  }
}
