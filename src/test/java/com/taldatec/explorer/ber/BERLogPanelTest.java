/*
 * Starts the fixture agent and sends one v2c GET for sysDescr through a session whose dispatcher
 * logs to a BERLogPanel. It waits for both messages to appear as rows, then selects each row and
 * checks the decoded tree. The panel's table, data source and tree fields are read directly, and
 * request is told from response by the address in the row.
 */
package com.taldatec.explorer.ber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.taldatec.explorer.ExplorerMessageDispatcher;
import com.taldatec.snmp.SnmpdFixture;
import com.taldatec.util.UserConfigFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The packet log wired as the frame wires it: the session's dispatcher hands every message sent
 * and received to the panel, which decodes the selected one into its BER tree.
 */
public class BERLogPanelTest {

  /** Selects the row as a user does and returns the shown tree's nodes, depth first. */
  private static List<Object> decoded(BERLogPanel panel, int row) throws Exception {
    // The selection runs on the event thread and is waited for, so the tree read next already
    // shows this row.
    SwingUtilities.invokeAndWait(() -> panel.table.setRowSelection(row, row));
    List<Object> nodes = new ArrayList<Object>();
    // Preorder visits the root and then each subtree in order, so the varbind's OID and value, the
    // last two leaves, end the list.
    Enumeration en = ((DefaultMutableTreeNode) panel.tree.getModel().getRoot()).preorderEnumeration();
    while (en.hasMoreElements()) {
      nodes.add(((DefaultMutableTreeNode) en.nextElement()).getUserObject());
    }
    return nodes;
  }

  @Test
  public void getRequestAndResponseAreLoggedDecoded() throws Exception {
    SnmpdFixture snmpd = new SnmpdFixture();
    snmpd.start();
    UserConfigFile config = new UserConfigFile();
    config.putBoolean("capture.default", true);
    BERLogPanel panel = new BERLogPanel(Collections.EMPTY_MAP, config, true);
    ExplorerMessageDispatcher mD = new ExplorerMessageDispatcher(panel);
    Snmp snmp = new Snmp(mD);
    // Only v1 and v2c models are added to the dispatcher, which is enough for the v2c request sent
    // below.
    mD.addMessageProcessingModel(new MPv1());
    mD.addMessageProcessingModel(new MPv2c());
    snmp.addTransportMapping(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0")));
    // listen starts the UDP transport receiving; without it the response would never reach the
    // dispatcher.
    snmp.listen();
    try {
      CommunityTarget target = new CommunityTarget(new UdpAddress(snmpd.getAddressString()),
                                                   new OctetString(SnmpdFixture.RO_COMMUNITY));
      target.setVersion(SnmpConstants.version2c);
      target.setTimeout(2000);
      PDU pdu = new PDU();
      pdu.add(new VariableBinding(SnmpConstants.sysDescr));
      // The synchronous get blocks until the reply arrives or the 2000 ms timeout passes; on
      // timeout the response is null, which the next assertion catches.
      ResponseEvent event = snmp.get(pdu, target);
      assertNotNull(event.getResponse());
      // Logging may lag behind the reply, so this polls up to 100 times 50 ms, 5 seconds, for both
      // rows. The empty invokeAndWait then lets queued table updates run first.
      for (int i = 0; i < 100 && panel.dataSource.getNumRows() < 2; i++) {
        Thread.sleep(50);
      }
      SwingUtilities.invokeAndWait(() -> { });
      assertEquals(2, panel.dataSource.getNumRows());

      // the request is logged after sending, so the response may come first
      for (int row = 0; row < 2; row++) {
        List<Object> nodes = decoded(panel, row);
        List<String> text = new ArrayList<String>();
        for (Object node : nodes) {
          text.add(node.toString());
        }
        // Column 2 of a row holds an address; when it is the agent's, the row is taken as the
        // request.
        boolean request = target.getAddress().equals(panel.dataSource.getTableDataItem(row, 2));
        assertTrue(text.toString(), text.contains("SNMP Message: SEQUENCE"));
        assertTrue(text.toString(), text.contains("SNMP Version 2(c): Integer32 = 1"));
        assertTrue(text.toString(), text.contains("Community: OCTET STRING = public"));
        assertTrue(text.toString(), text.contains(request ? "GET-PDU" : "RESPONSE-PDU"));
        // the variable binding: its OID and, in the response, the agent's value
        BERNode oid = (BERNode) nodes.get(nodes.size() - 2);
        BERNode value = (BERNode) nodes.get(nodes.size() - 1);
        assertEquals(SnmpConstants.sysDescr, oid.getData());
        // A GET carries Null as each value, while the response row must hold what the agent
        // returned.
        assertEquals(request ? new Null() : event.getResponse().get(0).getVariable(), value.getData());
      }
    }
    finally {
      // Session and agent are shut down even when an assertion fails.
      snmp.close();
      snmpd.stop();
    }
  }
}
