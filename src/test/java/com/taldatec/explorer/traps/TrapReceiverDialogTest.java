/*
 * Starts a trap receiver on a free loopback UDP port, sends traps with the external snmptrap
 * command, and polls the receiver dialog's table until the expected rows are there. startReceiver
 * wires the session, trap proxy, dialog and preferences in a fixed order: message processing
 * models, proxy and dialog, security protocols and models, transport mappings, listen, then the
 * USM user. The tests then read table cells, render them through the dialog's cell display
 * handler, or save and reload the history. The shared snmp field lets close shut the session after
 * each test.
 */
package com.taldatec.explorer.traps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.klg.jclass.table.JCCellDisplayEvent;
import com.klg.jclass.table.TableDataModel;
import com.taldatec.explorer.cfg.Preferences;
import com.taldatec.explorer.cfg.SNMPv3Settings;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.snmp.SnmpdFixture;
import com.taldatec.util.UserConfigFile;
import com.talvador.smi.SmiCompiler;
import com.talvador.smibridge.SmiManagerBridge;

import java.awt.Color;
import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OctetString;

/**
 * Traps sent by Debian's snmptrap to the UDP listen address configured for the trap receiver
 * arrive as rows of the receiver's table, shown through the MIB repository and coloured by the
 * configured severities. Parts are joined as the frame joins them; MIBExplorerServer joins its
 * SNMP parts with the same lines (it has no dialog, which here only observes).
 */
public class TrapReceiverDialogTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Set by startReceiver and still null when a test fails before it, which is why close checks it.
   */
  private Snmp snmp;
  /**
   * Free loopback port found in configure; it is both the trap listen address and snmptrap's
   * destination.
   */
  private int port;
  private UserConfigFile config = new UserConfigFile();
  private DefaultRepositoryManager repositoryManager = new DefaultRepositoryManager();
  private MIBRepository mibRepository = new MIBRepository(true);

  @Before
  public void configure() throws Exception {
    repositoryManager.open(folder.newFolder("repository"));
    // Binding to port 0 lets the system pick a free port; the socket is closed at once so the
    // receiver can bind that port.
    try (DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
      port = s.getLocalPort();
    }
    // The general transport gets port 0, an ephemeral port, so only the trap address uses the
    // chosen port.
    config.put("mibexplorer.transport.address.udp", "udp:127.0.0.1/0");
    config.putArray("mibexplorer.TrapAddress.udp", Arrays.asList("udp:127.0.0.1/" + port));
  }

  @After
  public void close() throws Exception {
    if (snmp != null) {
      snmp.close();
    }
  }

  private TrapReceiverDialog startReceiver() throws Exception {
    MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
    snmp = new Snmp(dispatcher);
    dispatcher.addMessageProcessingModel(new MPv1());
    dispatcher.addMessageProcessingModel(new MPv2c());
    // The engine ID from the settings is used here and again for the USM below, so MPv3 and the
    // USM share one local engine identity.
    dispatcher.addMessageProcessingModel(new MPv3(SNMPv3Settings.getEngineID(config).getValue()));
    // loadConfig reads the listen addresses from config; the dialog is then registered as
    // listener, so each received trap becomes a table row.
    TrapProxy trapProxy = new TrapProxy(config, null, new Hashtable(5), repositoryManager, snmp);
    trapProxy.loadConfig();
    TrapReceiverDialog dialog = new TrapReceiverDialog(trapProxy, mibRepository, null, config);
    trapProxy.addTrapListener(dialog);
    Preferences preferences =
        new Preferences(config, snmp, trapProxy, mibRepository, repositoryManager);
    // SecurityProtocols and SecurityModels are process-wide singletons, so these registrations are
    // shared by every test run in the same JVM.
    SecurityProtocols.getInstance().addDefaultProtocols();
    SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthMD5());
    SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthSHA());
    SecurityProtocols.getInstance().addPrivacyProtocol(new PrivDES());
    SecurityModels.getInstance().addSecurityModel(new USM(SecurityProtocols.getInstance(),
        SNMPv3Settings.getEngineID(config), SNMPv3Settings.getEngineBoots(config)));
    // Transport mappings are created from config and must report success before listen starts
    // them.
    assertTrue(preferences.initTransportMappings(null));
    snmp.listen();
    // The user carries the fixture's SHA and AES credentials, matching the authPriv options
    // snmptrap is given in V3.
    snmp.getUSM().setUsers(new UsmUser[] {new UsmUser(new OctetString(SnmpdFixture.USER),
        AuthSHA.ID, new OctetString(SnmpdFixture.AUTH_PASSPHRASE), PrivAES128.ID,
        new OctetString(SnmpdFixture.PRIV_PASSPHRASE))});
    return dialog;
  }

  /**
   * Sends a trap with snmptrap and waits until the receiver's table holds the given rows. The
   * version may be followed by further options, separated by spaces.
   */
  private TableDataModel sendTrap(TrapReceiverDialog dialog, int rows, String version,
                                  String... args) throws Exception {
    // The version may carry extra options, so the whole prefix is split on spaces; for example "2c
    // -Ci" yields the arguments "-v", "2c" and "-Ci".
    List<String> command = new ArrayList<String>(Arrays.asList(
        ("snmptrap -v " + version + " -c public 127.0.0.1:" + port).split(" ")));
    command.addAll(Arrays.asList(args));
    ProcessBuilder pb = new ProcessBuilder(command);
    // Clears the MIBS list so snmptrap loads no MIB modules and takes OIDs in numeric form.
    pb.environment().put("MIBS", "");
    pb.redirectErrorStream(true);
    // Exit code 0 shows that snmptrap sent the trap; stderr is merged into the same stream.
    assertEquals(0, pb.start().waitFor());
    TableDataModel model = dialog.table.getDataSource();
    // The table has one row more than the traps received, since trap rows start at 1; it is polled
    // up to 100 times every 50 ms, about 5 seconds, before the count is asserted.
    for (int i = 0; i < 100 && model.getNumRows() < rows + 1; i++) {
      Thread.sleep(50);
    }
    assertEquals(rows + 1, model.getNumRows());
    return model;
  }

  /**
   * Runs the dialog's cell display handler on a built event and returns what the cell would show,
   * such as an OID rendered as its MIB name.
   */
  private static Object display(TrapReceiverDialog dialog, int row, int column, Object data) {
    JCCellDisplayEvent event = new JCCellDisplayEvent(dialog.table, row, column, data);
    dialog.cellDisplay(event);
    return event.getDisplayData();
  }

  @Test
  public void v2cTrapIsShownResolved() throws Exception {
    // The MIB directory comes from the mibs.dir system property, defaulting to target/mibs; the
    // four SNMPv2 modules are compiled into the repository so the trap OID and the varbind can be
    // shown by name.
    File mibs = new File(System.getProperty("mibs.dir", "target/mibs"));
    new SmiManagerBridge(repositoryManager, mibRepository).compile(
        new File[] {new File(mibs, "SNMPv2-SMI.mib"), new File(mibs, "SNMPv2-TC.mib"),
                    new File(mibs, "SNMPv2-CONF.mib"), new File(mibs, "SNMPv2-MIB.mib")},
        null, SmiCompiler.TargetMode.storeIntoRepositoryAndLoad,
        SmiCompiler.OverwriteMode.overwriteAlways, SmiCompiler.Strictness.standard);
    TrapReceiverDialog dialog = startReceiver();
    // snmptrap v2c arguments: uptime 4711, the notification OID, then one varbind of sysName.0 as
    // string "trap-host".
    TableDataModel model = sendTrap(dialog, 1, "2c", "4711", "1.3.6.1.6.3.1.1.5.1",
                                    "1.3.6.1.2.1.1.5.0", "s", "trap-host");
    Object notification = model.getTableDataItem(1, TrapReceiverDialog.COL_NOTIFICATION_ID);
    assertEquals(new ObjectID("1.3.6.1.6.3.1.1.5.1"), notification);
    assertEquals("127.0.0.1/" + port,
                 model.getTableDataItem(1, TrapReceiverDialog.COL_DESTINATION));
    assertEquals("v2c", model.getTableDataItem(1, TrapReceiverDialog.COL_VERSION));
    // The model keeps the raw ObjectID; only the display handler turns it into "coldStart".
    assertEquals("coldStart",
                 display(dialog, 1, TrapReceiverDialog.COL_NOTIFICATION_ID, notification));
    assertEquals("sysName.0 = trap-host",
                 display(dialog, 1, TrapReceiverDialog.COL_VBS,
                         model.getTableDataItem(1, TrapReceiverDialog.COL_VBS)));
  }

  /**
   * SNMPv1 traps are shown under their SNMPv2 notification ID (enterprise.0.specific, or
   * snmpTraps.(generic+1)), from the agent address, and coloured by the longest configured prefix.
   */
  @Test
  public void v1TrapsAreShownAsNotificationsWithTheirSeverity() throws Exception {
    // The priority OIDs and levels pair by position: WARN for the enterprise prefix, FATAL for the
    // longer prefix ending in .0.17.
    config.putArray("mibexplorer.trap.priorities.OID",
                    Arrays.asList("1.3.6.1.4.1.99999", "1.3.6.1.4.1.99999.0.17"));
    config.putArray("mibexplorer.trap.priorities.level", Arrays.asList("WARN", "FATAL"));
    TrapReceiverDialog dialog = startReceiver();
    sendTrap(dialog, 1, "1", "1.3.6.1.4.1.99999", "127.0.0.2", "6", "17", "4711",
             "1.3.6.1.2.1.1.5.0", "s", "trap-host");
    // Generic 3 gives snmpTraps.4, 1.3.6.1.6.3.1.1.5.4, which lies under neither configured
    // prefix.
    TableDataModel model = sendTrap(dialog, 2, "1", "1.3.6.1.4.1.99999", "127.0.0.2", "3",
                                    "0", "4711");
    String[][] expected = {{"1.3.6.1.4.1.99999.0.17", "1"}, {"1.3.6.1.6.3.1.1.5.4", "0"}};
    // Row 1 expects red for its FATAL match, row 2 the grey of 220, 220, 220.
    Color[] colors = {Color.red, new Color(220, 220, 220)};
    for (int row = 1; row <= 2; row++) {
      Object notification = model.getTableDataItem(row, TrapReceiverDialog.COL_NOTIFICATION_ID);
      assertEquals(new ObjectID(expected[row - 1][0]), notification);
      assertEquals("127.0.0.2", model.getTableDataItem(row, TrapReceiverDialog.COL_ORIGINATOR));
      assertEquals("v1", model.getTableDataItem(row, TrapReceiverDialog.COL_VERSION));
      assertEquals(expected[row - 1][1], "" +
          ((List) model.getTableDataItem(row, TrapReceiverDialog.COL_VBS)).size());
      // Display runs first so the cell style holds the handler's colour before the background is
      // read.
      display(dialog, row, TrapReceiverDialog.COL_NOTIFICATION_ID, notification);
      assertEquals(colors[row - 1], dialog.table.getCellStyle(
          row, TrapReceiverDialog.COL_NOTIFICATION_ID).getBackground());
    }
  }

  /**
   * snmptrap options for v3 with authPriv, SHA authentication and AES privacy, using the fixture's
   * user and passphrases; they follow "-v " in place of a plain version.
   */
  private static final String V3 = "3 -u " + SnmpdFixture.USER + " -l authPriv -a SHA -A " +
      SnmpdFixture.AUTH_PASSPHRASE + " -x AES -X " + SnmpdFixture.PRIV_PASSPHRASE;

  /**
   * Collects each trap row from row 1 on as its cells from column 0 through COL_VBS, so whole
   * tables can be compared with equals.
   */
  private static List<List<Object>> rows(TableDataModel model) {
    List<List<Object>> rows = new ArrayList<List<Object>>();
    for (int row = 1; row < model.getNumRows(); row++) {
      List<Object> items = new ArrayList<Object>();
      for (int column = 0; column <= TrapReceiverDialog.COL_VBS; column++) {
        items.add(model.getTableDataItem(row, column));
      }
      rows.add(items);
    }
    return rows;
  }

  /** A history of a v1 and a v2c trap, an inform and a v3 trap is saved and opened again. */
  @Test
  public void historyIsSavedAndOpenedAgain() throws Exception {
    TrapReceiverDialog dialog = startReceiver();
    sendTrap(dialog, 1, "1", "1.3.6.1.4.1.99999", "127.0.0.2", "6", "17", "4711",
             "1.3.6.1.2.1.1.5.0", "s", "trap-host");
    sendTrap(dialog, 2, "2c", "4711", "1.3.6.1.6.3.1.1.5.1", "1.3.6.1.2.1.1.2.0", "o",
             "1.3.6.1.4.1.99999", "1.3.6.1.2.1.2.2.1.1.1", "i", "5");
    // -Ci sends an inform, which snmptrap waits to have acknowledged, so exit code 0 also shows
    // the receiver answered it.
    sendTrap(dialog, 3, "2c -Ci", "4711", "1.3.6.1.6.3.1.1.5.3", "1.3.6.1.2.1.2.2.1.1.1",
             "i", "1", "1.3.6.1.2.1.1.3.0", "t", "1234");
    // The v3 varbind uses type x, a hex octet string of the two bytes 00 and FF.
    List<List<Object>> sent = rows(sendTrap(dialog, 4, V3, "4711", "1.3.6.1.6.3.1.1.5.4",
                                            "1.3.6.1.2.1.1.5.0", "x", "00FF"));
    TrapTabbedPanel history = new TrapTabbedPanel(config);
    history.setTrapPanel(dialog);
    File file = folder.newFile("history.xml");
    // The history is saved and loaded back into the same dialog; the loaded rows must equal the
    // rows captured before saving.
    history.saveTrapHistoryXML(file);
    history.loadTrapHistoryXML(file);
    assertEquals(sent, rows(dialog.getModel()));
  }

  /**
   * With the security protocols MIBExplorerServer registers (the frame's), a v3 trap and inform of
   * a SHA/AES user reach the trap listeners, and the inform is answered.
   */
  @Test
  public void serverTakesV3ShaTrapAndInform() throws Exception {
    TrapReceiverDialog dialog = startReceiver();
    sendTrap(dialog, 1, V3, "4711", "1.3.6.1.6.3.1.1.5.1");
    // The inform is row 2, and its security name must be the fixture's user.
    TableDataModel model = sendTrap(dialog, 2, V3 + " -Ci", "4711", "1.3.6.1.6.3.1.1.5.1");
    assertEquals(new OctetString(SnmpdFixture.USER),
                 model.getTableDataItem(2, TrapReceiverDialog.COL_SEC_NAME));
  }
}
