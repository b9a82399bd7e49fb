/*
 * Drives the target and user panels by finding each input through the text of the label in front
 * of it. It adds a user with SHA-1 authentication and AES128 privacy, adds a v3 target bound to
 * that user, writes the config, and checks that a second set of instances reads both back. Each
 * test gets its own temporary config file and a UDP session on a loopback ephemeral port from
 * setUp. config() rereads that file on every call, so state passes between steps only through what
 * was written. Further tests cover the wizards' Finish button, saving preferences, a failed UDP
 * rebind and passphrases stored under a master password.
 */
package com.taldatec.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.TransportMapping;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.klg.jclass.table.JCTableDataListener;
import com.klg.jclass.table.data.JCVectorDataSource;
import com.taldatec.common.StandardWizard;
import com.taldatec.explorer.cfg.LookAndFeelSettings;
import com.taldatec.explorer.cfg.Preferences;
import com.taldatec.explorer.cfg.TransportChangeEvent;
import com.taldatec.explorer.cfg.TransportSettings;
import com.taldatec.mib.MIBRepository;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.UserProfile;
import com.taldatec.util.UserConfigFile;

/**
 * Adds a USM user and an SNMPv3 target through the target configuration dialog's panels (as
 * MIBExplorerFrame.showTargetDialog joins them, without showing the dialog), saves them and
 * reads them back with fresh instances over the same config file. Needs a display (CI runs the
 * tests under xvfb-run).
 */
public class TargetUserConfigurationTest {

  /**
   * Passphrases typed into the user panel; they must come back unchanged after a reload, and in
   * the master password tests they must not appear as hex among the stored values.
   */
  private static final String AUTH = "auth-pass-1";
  private static final String PRIV = "priv-pass-2";

  /**
   * Temporary config file shared by every UserConfigFile a test creates; tearDown deletes it.
   */
  private File file;
  /**
   * Session handed to each TargetConfiguration and Preferences; tearDown closes it so its socket
   * is released.
   */
  private Snmp snmp;

  @Before
  public void setUp() throws Exception {
    file = File.createTempFile("mxp", ".cf");
    // Port 0 lets the operating system pick a free UDP port, so tests never clash over a fixed
    // one.
    snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0")));
  }

  @After
  public void tearDown() throws Exception {
    snmp.close();
    file.delete();
  }

  private UserConfigFile config() {
    UserConfigFile config = new UserConfigFile();
    config.setConfigFile(file.getPath());
    // Loads whatever earlier steps wrote to the file, so each call yields a fresh instance that
    // sees only saved state.
    config.read(false);
    return config;
  }

  /** The field that follows the label in an editor panel. */
  private static Component field(Container c, String label) {
    // Searches depth first in child order and stops at the first label whose text equals the given
    // one exactly. It returns the component right after that label in the same parent, or null
    // when no label matches anywhere.
    Component[] children = c.getComponents();
    for (int i = 0; i < children.length; i++) {
      if ((children[i] instanceof JLabel) && label.equals(((JLabel) children[i]).getText())) {
        return children[i + 1];
      }
      // Containers that are not a matching label are searched before later siblings, so a label
      // nested in an earlier container wins over a later direct child.
      if (children[i] instanceof Container) {
        Component f = field((Container) children[i], label);
        if (f != null) {
          return f;
        }
      }
    }
    return null;
  }

  private static AbstractButton apply(Container c, String label) {
    // The Apply button is looked for only among the siblings of the labelled field, so it must
    // share that field's parent; null is returned when none there reads "Apply".
    for (Component child : field(c, label).getParent().getComponents()) {
      if ((child instanceof AbstractButton) && "Apply".equals(((AbstractButton) child).getText())) {
        return (AbstractButton) child;
      }
    }
    return null;
  }

  private static void text(Container c, String label, String text) {
    ((JTextField) field(c, label)).setText(text);
  }

  /**
   * The cast to JComboBox<Object> cannot be checked at run time because generic types are erased.
   */
  @SuppressWarnings("unchecked")
  private static void select(Container c, String label, Object item) {
    ((JComboBox<Object>) field(c, label)).setSelectedItem(item);
  }

  /** The dialog as MIBExplorerFrame.showTargetDialog puts it together. */
  private static SNMPConfig dialog(TargetConfiguration tc, UserConfigFile config) {
    // Mib sets are set to an empty list before load, and the user panel is built over the same
    // config as the target panel.
    tc.setMibSets(Collections.emptyList());
    tc.load();
    SNMPConfig cfg = new SNMPConfig();
    cfg.setTargetConfiguration(tc);
    UserConfiguration uc = new UserConfiguration(config);
    cfg.setUserConfiguration(uc);
    // The target panel is registered as a listener of the user panel, and its row selection is
    // refreshed only after both panels are joined.
    uc.addUserConfigurationListener(tc);
    tc.updateActiveRowSelection();
    return cfg;
  }

  private void addAndSave() {
    UserConfigFile config = config();
    TargetConfiguration tc = new TargetConfiguration(config, snmp);
    tc.load();
    SNMPConfig cfg = dialog(tc, config);
    UserConfiguration uc = cfg.getUserConfiguration();

    // The add action creates a profile under the name "New User", which is selected next so the
    // following fields edit that profile.
    cfg.newUser_actionPerformed(new ActionEvent(cfg, 0, "Add USM User"));
    uc.setSelectedUser("New User");
    text(uc, "Profile name:", "admin");
    text(uc, "Security name:", "adminSec");
    select(uc, "Authentication protocol:", "SHA-1");
    text(uc, "Authentication passphrase:", AUTH);
    select(uc, "Privacy protocol:", "AES128");
    text(uc, "Privacy passphrase:", PRIV);
    // Apply stores the typed values; from then on the profile is found under "admin".
    apply(uc, "Profile name:").doClick();

    cfg.addTarget_actionPerformed(new ActionEvent(cfg, 0, "Add Target"));
    text(tc, "Name:", "agent");
    text(tc, "Address (host/port):", "127.0.0.1/1161");
    select(tc, "Security:", "SNMPv3 /USM");
    // The item selected is the profile object taken from the target panel's own user map, not its
    // name, so that map must already hold "admin" at this point.
    select(tc, "USM user:", tc.getUsers().get("admin"));

    // OK in the dialog
    tc.getUsers().clear();
    // Together with the clear above, the target panel's users become exactly the user panel's, so
    // targets are checked against the users about to be saved.
    tc.getUsers().putAll(uc.getUsers());
    // Both checks must pass before saving, as with the dialog's OK button; tc.save reports success
    // as a boolean.
    assertTrue(uc.checkInconsistentUSMUsers() && tc.checkTargets());
    assertTrue(tc.save());
    uc.save();
    // Nothing reaches the file until write; without it the next config() call would read the empty
    // temporary file.
    config.write();
  }

  @Test
  public void addedTargetAndUserAreReadBack() throws Exception {
    // The panels are built and edited on the event dispatch thread, and invokeAndWait keeps the
    // test waiting until the config is written.
    SwingUtilities.invokeAndWait(this::addAndSave);

    UserConfigFile config = config();
    // Fresh instances over the same file prove the values came from disk, not from objects left
    // over from addAndSave.
    TargetConfiguration tc = new TargetConfiguration(config, snmp);
    tc.load();
    GenTarget target = tc.getTargets().get("agent");
    assertEquals("127.0.0.1/1161", target.getAddressString());
    assertEquals(SnmpConstants.version3, target.getVersion());
    // The target refers to its USM user by the profile name, not by the security name.
    assertEquals("admin", target.getUser().getName());

    // The profile's USM details are read from the user panel of a newly joined dialog.
    UserProfile user = (UserProfile) dialog(tc, config).getUserConfiguration().getUsers().get("admin");
    UsmUser usm = user.getUser();
    assertEquals("adminSec", usm.getSecurityName().toString());
    assertEquals(AuthSHA.ID, usm.getAuthenticationProtocol());
    assertEquals(AUTH, usm.getAuthenticationPassphrase().toString());
    assertEquals(PrivAES128.ID, usm.getPrivacyProtocol());
    assertEquals(PRIV, usm.getPrivacyPassphrase().toString());

    // The SNMP4J target built from the stored one is a UserTarget carrying the USM security name.
    // AUTH_PRIV follows from both an authentication and a privacy protocol being set.
    Target t = target.getTarget();
    assertTrue(t instanceof UserTarget);
    assertEquals(new UdpAddress("127.0.0.1/1161"), t.getAddress());
    assertEquals(SnmpConstants.version3, t.getVersion());
    assertEquals("adminSec", t.getSecurityName().toString());
    assertEquals(SecurityLevel.AUTH_PRIV, t.getSecurityLevel());
  }

  /** Whether Finish of the targets step is enabled once one target is moved to the selected list. */
  private static boolean finishWithOneTarget(Object wizard, String steps, String selected)
      throws Exception {
    // A fresh wizard step replaces element 1 of the wizard's step array so its Finish button can
    // be read afterwards. The array is found by reflection under a field name that differs per
    // wizard class.
    StandardWizard step = new StandardWizard(null, "Targets", true);
    java.lang.reflect.Field f = wizard.getClass().getDeclaredField(steps);
    f.setAccessible(true);
    ((StandardWizard[]) f.get(wizard))[1] = step;
    f = wizard.getClass().getDeclaredField(selected);
    f.setAccessible(true);
    // The selected-target source gets two columns, for name and address, and the wizard is
    // registered as its listener. Adding a row therefore notifies the wizard, and the Finish state
    // read at the end is its reaction to that event.
    JCVectorDataSource data = (JCVectorDataSource) f.get(wizard);
    data.setNumColumns(2);
    data.addTableDataListener((JCTableDataListener) wizard);
    data.addRow(Integer.MAX_VALUE, null, new Vector<>(Arrays.asList("agent", "127.0.0.1/161")));
    f = StandardWizard.class.getDeclaredField("jButtonFinish");
    f.setAccessible(true);
    // jButtonFinish is private in StandardWizard and is read through reflection.
    return ((AbstractButton) f.get(step)).isEnabled();
  }

  @Test
  public void userWizardsFinishWithOneSelectedTarget() throws Exception {
    // The two wizards keep the step array and the selected targets under different field names,
    // which are passed in here.
    assertTrue(finishWithOneTarget(new DeleteUserWizard(null, snmp, null), "dialogs",
                                   "selectedSource"));
    assertTrue(finishWithOneTarget(new PasswordWizard(null, snmp, null), "wizards",
                                   "selectedTargets"));
  }

  @Test
  public void preferencesOkSavesThePagesAfterUdp() throws Exception {
    UserConfigFile config = config();
    // Loopback with port 0 lets the UDP transport bind to any free port, so initTransportMappings
    // can succeed.
    config.put("mibexplorer.transport.address.udp", "udp:127.0.0.1/0");
    // as MIBExplorerFrame builds the preferences and binds their transports at its start
    Preferences preferences = new Preferences(config, snmp, null, new MIBRepository(),
                                              new DefaultRepositoryManager());
    assertTrue(preferences.initTransportMappings(null));
    // OK in the preferences dialog
    SwingUtilities.invokeAndWait(() -> preferences.createPreferencesPanel().save(config));
    // A look-and-feel entry shows that saving went on to the pages after the transport settings.
    assertNotNull(config.get(LookAndFeelSettings.CFG_LOOK_AND_FEEL, null));
  }

  @Test
  public void preferencesOkKeepsStoredLists() throws Exception {
    UserConfigFile config = config();
    config.put("mibexplorer.transport.address.udp", "udp:127.0.0.1/0");
    // Two subject DNs under the TLS key and a two-row security name map must survive a save that
    // never showed them to a user. The map is stored as three parallel keys, one column per key.
    List<String[]> dns = Arrays.asList(new String[] {"CN=a"}, new String[] {"CN=b"});
    String[] dnKey = {"mibexplorer.transport.tls.accepted.SubjectDN"};
    config.putTable(dnKey, dns);
    String[] mapKeys = {"mibexplorer.transport.tls.securityNameMap.fingerprint",
                        "mibexplorer.transport.tls.securityNameMap.type",
                        "mibexplorer.transport.tls.securityNameMap.data"};
    config.putTable(mapKeys, Arrays.asList(new String[] {"01:02", "SANAny", ""},
                                           new String[] {"03:04", "SANDNSName", ""}));
    // A stored queue size must likewise come back as 250, not as the default of 0 passed to
    // getInteger below.
    config.putInteger("mibexplorer.trap.autoinhibition.queue.size", 250);
    Preferences preferences = new Preferences(config, snmp, null, new MIBRepository(),
                                              new DefaultRepositoryManager());
    assertTrue(preferences.initTransportMappings(null));
    SwingUtilities.invokeAndWait(() -> preferences.createPreferencesPanel().save(config));
    assertEquals(2, config.getTable(dnKey).size());
    // the DTLS page read them from the TLS key, where older files hold them, and keeps its own
    assertEquals(2, config.getTable(new String[] {"mibexplorer.transport.dtls.accepted.SubjectDN"}).size());
    assertEquals(2, config.getTable(mapKeys).size());
    assertEquals(250, config.getInteger("mibexplorer.trap.autoinhibition.queue.size", 0));
    // with no DTLS version stored the page offers DTLSv1.2
    assertEquals("DTLSv1.2", config.get("mibexplorer.transport.dtls.version", null));
  }

  @Test
  public void failedUdpRebindKeepsTheOldTransport() throws Exception {
    UserConfigFile config = config();
    config.put("mibexplorer.transport.address.udp", "udp:127.0.0.1/0");
    Preferences preferences = new Preferences(config, snmp, null, new MIBRepository(),
                                              new DefaultRepositoryManager());
    assertTrue(preferences.initTransportMappings(null));
    // Apply on the UDP transport page with an address another socket holds
    try (DatagramSocket busy = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
      TransportChangeEvent change = new TransportChangeEvent(
          new TransportSettings("udp"), new UdpAddress("127.0.0.1/" + busy.getLocalPort()), "udp", 0, 0);
      // The event names the UDP settings and the busy address, as Apply on the UDP page would.
      preferences.transportAddressChanged(change);
      assertFalse(change.isAccepted());
    }
    // the address bound before still listens
    boolean listening = false;
    for (TransportMapping tm : snmp.getMessageDispatcher().getTransportMappings()) {
      // Or-ing the flags passes if any transport mapping of the session still listens after the
      // failed rebind.
      listening |= tm.isListening();
    }
    assertTrue(listening);
  }

  @Test
  public void masterPasswordEncryptsStoredPassphrases() throws Exception {
    SwingUtilities.invokeAndWait(this::addAndSave);
    // Registers SNMP4J's default authentication and privacy protocols in its process-wide registry
    // before users are resaved and reloaded.
    SecurityProtocols.getInstance().addDefaultProtocols();

    // as MIBExplorerFrame sets a master password from the Preferences
    UserConfigFile config = config();
    TargetConfiguration tc = new TargetConfiguration(config, snmp);
    tc.load();
    // The needed flag is set both before and after the users and targets are resaved with the key,
    // and only then is the file written.
    TargetConfiguration.setMasterPasswordNeeded(tc.getPropertyEncrypter(), config, true);
    config.setMasterKey("master-pw-9".getBytes());
    tc.saveAllUser();
    tc.saveAllTargets();
    TargetConfiguration.setMasterPasswordNeeded(tc.getPropertyEncrypter(), config, true);
    config.write();
    // A fresh read of the file lists every stored value. Neither passphrase may appear in the hex
    // form that OctetString.toHexString gives.
    Collection<Object> stored = config().properties.values();
    assertFalse(stored.contains(new OctetString(AUTH).toHexString()));
    assertFalse(stored.contains(new OctetString(PRIV).toHexString()));

    // as MIBExplorerFrame starts: the master password is checked before load()
    config = config();
    tc = new TargetConfiguration(config, snmp);
    // The needed flag is read from the file alone, before any load.
    assertTrue(TargetConfiguration.isMasterPasswordNeeded(config));
    config.setMasterKey("wrong-pw-9".getBytes());
    // With the same encrypter, a wrong key must fail the check and the right one pass, before load
    // decrypts the passphrases.
    assertFalse(TargetConfiguration.isMasterPasswordCorrect(tc.getPropertyEncrypter(), config));
    config.setMasterKey("master-pw-9".getBytes());
    assertTrue(TargetConfiguration.isMasterPasswordCorrect(tc.getPropertyEncrypter(), config));
    tc.load();
    // The decrypted passphrases are reached through the loaded target's user, showing the target
    // is linked to the reloaded profile.
    UsmUser usm = tc.getTargets().get("agent").getUser().getUser();
    assertEquals(AUTH, usm.getAuthenticationPassphrase().toString());
    assertEquals(PRIV, usm.getPrivacyPassphrase().toString());
  }

  @Test
  public void masterPasswordSavesUserWithoutPrivacy() throws Exception {
    UserConfigFile config = config();
    TargetConfiguration tc = new TargetConfiguration(config, snmp);
    tc.load();
    // A USM user with SHA authentication and a null privacy protocol and passphrase, saved here
    // under a master key.
    tc.addUser(new UserProfile("authOnly", new UsmUser(new OctetString("authSec"), AuthSHA.ID,
                                                       new OctetString(AUTH), null, null)));
    // as MIBExplorerFrame saves the users when a master password is set in the Preferences
    TargetConfiguration.setMasterPasswordNeeded(tc.getPropertyEncrypter(), config, true);
    config.setMasterKey("master-pw-9".getBytes());
    tc.saveAllUser();
    tc.saveAllTargets();
    TargetConfiguration.setMasterPasswordNeeded(tc.getPropertyEncrypter(), config, true);
    config.write();

    config = config();
    // The key is set on the fresh config before load so the stored passphrase can be decrypted.
    config.setMasterKey("master-pw-9".getBytes());
    tc = new TargetConfiguration(config, snmp);
    tc.load();
    UsmUser usm = tc.getUsers().get("authOnly").getUser();
    assertEquals(AUTH, usm.getAuthenticationPassphrase().toString());
    // The privacy protocol must still be null after the round trip, so no privacy setting is added
    // to the user.
    assertEquals(null, usm.getPrivacyProtocol());
  }
}
