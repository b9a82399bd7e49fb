/*
 * Builds a PDUTabbedPanel bound to snmpd on loopback with the read-write community. It opens XML
 * PDU files into MultiVariablePanels and sends them. The send helper waits for the "Finished."
 * message and for the panel's lock before the test reads the table. One test round-trips an
 * enumeration through save and open. The other sets sysContact.0 and sysLocation.0, reads them
 * back in a fresh panel, and checks the OID that GETNEXT returns.
 */
package com.taldatec.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.klg.jclass.table.data.JCEditableVectorDataSource;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.SnmpdFixture;
import com.taldatec.snmp.ValueConverter;
import com.taldatec.util.UserConfigFile;

import java.awt.Component;
import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.snmp4j.CommunityTarget;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The PDU editor as the frame builds it: a PDU of sysContact.0 and sysLocation.0 opened from an
 * XML PDU file is sent as GET, as SET and as GETNEXT to snmpd on loopback.
 */
public class MultiVariablePanelTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * JUnit makes a new instance for each test, so each test has its own agent, started in setUp and
   * stopped in tearDown.
   */
  private SnmpdFixture snmpd = new SnmpdFixture();
  private Snmp snmp;
  private PDUTabbedPanel pdus;

  @Before
  public void setUp() throws Exception {
    snmpd.start();
    // Binds to loopback on a free port.
    snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0")));
    snmp.listen();
    // The read-write community is needed for the SET in getFillsValuesAndSetChangesThem.
    CommunityTarget target = new CommunityTarget(new UdpAddress(snmpd.getAddressString()),
                                                 new OctetString(SnmpdFixture.RW_COMMUNITY));
    target.setVersion(SnmpConstants.version2c);
    target.setTimeout(2000);
    pdus = new PDUTabbedPanel(new UserConfigFile(), null, e -> { }, snmp, new MIBRepository(),
                              new HashMap<String, GenTarget>());
    pdus.setTarget(new GenTarget(target, SnmpdFixture.RW_COMMUNITY));
  }

  @After
  public void tearDown() throws Exception {
    snmp.close();
    snmpd.stop();
  }

  /**
   * Opens the file on the event thread. The one-element array carries the panel out of the lambda,
   * and checked exceptions are wrapped because Runnable cannot throw them.
   */
  private MultiVariablePanel open(File pduFile) throws Exception {
    MultiVariablePanel[] panel = new MultiVariablePanel[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        panel[0] = (MultiVariablePanel) pdus.openPanel(pduFile, "PDU 1");
      }
      catch (Exception ex) {
        throw new RuntimeException(ex);
      }
    });
    return panel[0];
  }

  /** Runs the action and waits until the panel has handled the response. */
  private static void send(MultiVariablePanel panel, Runnable action) throws Exception {
    RequestObserverPanel observer = null;
    for (Component c : panel.getComponents()) {
      if (c instanceof RequestObserverPanel) {
        observer = (RequestObserverPanel) c;
      }
    }
    // Clears the message, so a "Finished." left from an earlier send does not end the wait at
    // once.
    observer.setMessage("");
    SwingUtilities.invokeAndWait(action);
    // Waits up to 100 times 50 ms, that is 5 s.
    for (int i = 0; i < 100 && !"Finished.".equals(observer.getMessage()); i++) {
      Thread.sleep(50);
    }
    assertEquals("Finished.", observer.getMessage());
    // onResponse reports "Finished." before it fills the table, holding the panel's lock
    synchronized (panel) {
    }
  }

  @Test
  public void savedEnumerationIsReadBack() throws Exception {
    File pduFile = folder.newFile("status.xml");
    try (PrintWriter w = new PrintWriter(pduFile)) {
      // A single binding for ifAdminStatus.1 with the value 2 and an enumeration in which 1 is up
      // and 2 is down.
      w.println("<PDU><VariableBinding syntax=\"0\"><OID>1.3.6.1.2.1.2.2.1.7.1</OID>"
          + "<Variable type=\"Long\" value=\"2\"/><Converter smiSyntax=\"0\">"
          + "<Syntax type=\"0\" syntax=\"INTEGER\"><Enumeration><Enum value=\"1\" label=\"up\"/>"
          + "<Enum value=\"2\" label=\"down\"/></Enumeration></Syntax></Converter>"
          + "</VariableBinding></PDU>");
    }
    MultiVariablePanel panel = open(pduFile);
    // the file opened into an empty panel can be saved under another name and closed
    assertTrue(pdus.jButtonSaveAs.isEnabled() && pdus.jButtonClose.isEnabled());
    JCEditableVectorDataSource data = (JCEditableVectorDataSource) panel.getData();
    ValueConverter conv =
        (ValueConverter) data.getTableDataItem(1, MultiVariablePanel.COL_VALUE_CONVERTER);
    assertEquals("down", conv.getEffectiveSyntax().getEnum(2).getLabel());
    File saved = folder.newFile("saved.xml");
    SwingUtilities.invokeAndWait(() -> {
      try {
        // Saving and opening the saved file again must keep the enumeration labels, not just the
        // number.
        pdus.saveData(panel, saved);
      }
      catch (Exception ex) {
        throw new RuntimeException(ex);
      }
    });
    data = (JCEditableVectorDataSource) open(saved).getData();
    conv = (ValueConverter) data.getTableDataItem(1, MultiVariablePanel.COL_VALUE_CONVERTER);
    assertEquals("down", conv.getEffectiveSyntax().getEnum(2).getLabel());
  }

  @Test
  public void getFillsValuesAndSetChangesThem() throws Exception {
    File pduFile = folder.newFile("system.xml");
    try (PrintWriter w = new PrintWriter(pduFile)) {
      w.println("<PDU>");
      for (String oid : new String[] {"1.3.6.1.2.1.1.4.0", "1.3.6.1.2.1.1.6.0"}) {
        // sysContact.0 and sysLocation.0, each with an empty string value and the 255a display
        // hint, so the values are shown as text.
        w.println("<VariableBinding syntax=\"1\"><OID>" + oid + "</OID>"
            + "<Variable type=\"String\" value=\"\"/><Converter smiSyntax=\"1\" displayHint=\"255a\">"
            + "<Syntax type=\"0\" syntax=\"OCTET STRING\"/></Converter></VariableBinding>");
      }
      w.println("</PDU>");
    }
    MultiVariablePanel panel = open(pduFile);
    JCEditableVectorDataSource data = (JCEditableVectorDataSource) panel.getData();
    // refresh sends the PDU as a GET, the type the panel starts with.
    send(panel, panel::refresh);
    // snmpd without syscontact/syslocation in its config answers with its built-in defaults
    assertTrue(data.getTableDataItem(1, MultiVariablePanel.COL_VALUE).toString().length() > 0);
    assertTrue(data.getTableDataItem(2, MultiVariablePanel.COL_VALUE).toString().length() > 0);

    data.setTableDataItem("admin@example.org", 1, MultiVariablePanel.COL_VALUE);
    data.setTableDataItem("rack 7", 2, MultiVariablePanel.COL_VALUE);
    // commitChanges sends the edited values as a SET.
    send(panel, panel::commitChanges);

    // The file still holds empty values, so anything shown in the fresh panel after refresh came
    // from the agent.
    MultiVariablePanel fresh = open(pduFile);
    send(fresh, fresh::refresh);
    data = (JCEditableVectorDataSource) fresh.getData();
    assertEquals("admin@example.org", data.getTableDataItem(1, MultiVariablePanel.COL_VALUE));
    assertEquals("rack 7", data.getTableDataItem(2, MultiVariablePanel.COL_VALUE));

    // GETNEXT: the sysContact.0 row shows the OID of the value it got, sysName.0
    Field type = MultiVariablePanel.class.getDeclaredField("pduTypeCombo");
    type.setAccessible(true);
    ((JComboBox<?>) type.get(fresh)).setSelectedItem("GETNEXT");
    send(fresh, fresh::refresh);
    // GETNEXT on sysContact.0 (1.3.6.1.2.1.1.4.0) returns the next object, sysName.0
    // (1.3.6.1.2.1.1.5.0), and row 1 takes over that OID.
    assertEquals(new ObjectID("1.3.6.1.2.1.1.5.0"),
                 data.getTableDataItem(1, MultiVariablePanel.COL_OID));
  }
}
