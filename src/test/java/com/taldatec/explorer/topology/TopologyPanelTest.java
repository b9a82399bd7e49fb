/*
 * Starts a TopologyPanel with snmpd as its only configured seed, limits the scan to loopback
 * addresses and polls the discovery model until the agent's row appears with a value in column 9.
 * It then selects that row, runs addSelected on the Swing thread, closes the message this shows
 * and checks the GenTarget handed to the registered listener. The private fields scanTask,
 * discoveryModel and table are read by reflection through field. The finally block stops the panel
 * only if it was built, then closes the session and stops the agent.
 */
package com.taldatec.explorer.topology;

import static org.junit.Assert.*;

import java.awt.Window;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.klg.jclass.table.JCTable;
import com.taldatec.mib.MIBRepository;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.SnmpdFixture;
import com.taldatec.util.UserConfigFile;
import com.talvador.netscan.MonitoredVariableBinding;
import com.talvador.netscan.ScanTask;

/**
 * The topology view as the frame builds it, with snmpd chosen as seed target in the discovery
 * preferences: started, it lists the agent with its system name, and Add makes it a target. Only
 * loopback addresses are scanned.
 */
public class TopologyPanelTest {

  /**
   * Reads a private field of TopologyPanel by name; an unknown name throws NoSuchFieldException.
   */
  private static Object field(TopologyPanel panel, String name) throws Exception {
    Field f = TopologyPanel.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(panel);
  }

  @Test
  public void discoveredSeedIsListedWithItsSystemName() throws Exception {
    SnmpdFixture snmpd = new SnmpdFixture();
    snmpd.start();
    Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0")));
    TopologyPanel panel = null;
    try {
      snmp.listen();
      UdpAddress address = new UdpAddress(snmpd.getAddressString());
      CommunityTarget target =
          new CommunityTarget(address, new OctetString(SnmpdFixture.RO_COMMUNITY));
      target.setVersion(SnmpConstants.version2c);
      GenTarget seed = new GenTarget(target, SnmpdFixture.RO_COMMUNITY);
      Map<String, GenTarget> targets = new Hashtable<String, GenTarget>();
      targets.put(seed.getName(), seed);
      UserConfigFile config = new UserConfigFile();
      // The preference lists seeds by name, and the same name is the seed's key in targets.
      config.putArray("mibexplorer.topo.targets", new Vector(Arrays.asList(seed.getName())));

      panel = new TopologyPanel(config, new MIBRepository(), snmp, targets);
      ((ScanTask) field(panel, "scanTask")).addScanFilter(
          (t, a) -> ((IpAddress) a).getInetAddress().isLoopbackAddress());
      panel.start();

      DiscoveryModel model = (DiscoveryModel) field(panel, "discoveryModel");
      int row = -1;
      // Polls up to 100 × 100 ms = 10 s. A row counts only when its address in column 0 matches
      // and column 9 is filled, which can happen later than the row itself appears.
      for (int i = 0; i < 100 && row < 0; i++) {
        Thread.sleep(100);
        for (int r = 0; r < model.getNumRows(); r++) {
          if (address.equals(model.getTableDataItem(r, 0)) && model.getTableDataItem(r, 9) != null) {
            row = r;
          }
        }
      }
      assertTrue("snmpd not listed", row >= 0);
      assertEquals(Boolean.TRUE, model.getTableDataItem(row, 2));
      assertTrue(((MonitoredVariableBinding) model.getTableDataItem(row, 9)).getVariable()
                 instanceof OctetString);

      // "Add selected target(s)" hands the agent to the frame as a target
      List<GenTarget> added = new Vector<GenTarget>();
      panel.addGenTargetListener(e -> added.add(e.getTarget()));
      ((JCTable) field(panel, "table")).setRowSelection(row, row);
      // invokeLater keeps the test thread free to find and close the message that addSelected
      // shows.
      SwingUtilities.invokeLater(panel::addSelected);
      JDialog box = null;
      // Waits up to 5 s for any showing dialog; when several show, the last one found in a pass is
      // kept.
      for (int i = 0; i < 100 && box == null; i++) {
        Thread.sleep(50);
        for (Window w : Window.getWindows()) {
          box = ((w instanceof JDialog) && w.isShowing()) ? (JDialog) w : box;
        }
      }
      assertNotNull("no message after Add", box);
      box.dispose();
      assertEquals(address, added.get(0).getAddress());
      assertEquals(SnmpdFixture.RO_COMMUNITY, added.get(0).getCommunity().toString());
    }
    finally {
      if (panel != null) {
        panel.stop();
      }
      snmp.close();
      snmpd.stop();
    }
  }
}
