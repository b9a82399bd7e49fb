/*
 * Compiles IF-MIB and the modules listed with it into a repository in a temporary folder and
 * starts the fixture agent. It builds the grid panel for the table entry holding ifDescr, together
 * with a request observer. After a refresh, the test polls the observer until it reports
 * "Finished.", reads every row's cells, and compares the row count with ifNumber fetched by a
 * separate GET. It then opens Find through the event queue, clicks the dialog's default button and
 * checks which cell became current.
 */
package com.taldatec.explorer.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.klg.jclass.higrid.CellFormat;
import com.klg.jclass.higrid.RowNode;
import com.taldatec.common.StandardDialog;
import com.taldatec.common.StandardFrame;
import com.taldatec.explorer.RequestObserverPanel;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.SnmpdFixture;
import com.taldatec.util.UserConfigFile;
import com.talvador.smibridge.StandardMibs;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The grid table view of ifTable against snmpd on loopback, built as the frame's
 * showGridTableView builds it.
 */
public class MIBGridTablePanelSnmpdTest {

  /**
   * Shared by the whole class; the repository is opened in a subfolder of it.
   */
  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();

  /**
   * IF-MIB and the modules it imports.
   */
  private static final String[] MODULES = {"SNMPv2-SMI", "SNMPv2-TC", "SNMPv2-CONF", "SNMPv2-MIB",
                                           "IANAifType-MIB", "IF-MIB"};

  @Test
  public void gridHoldsOneRowPerTableRowWithItsValues() throws Exception {
    DefaultRepositoryManager repositoryManager = new DefaultRepositoryManager();
    repositoryManager.open(folder.newFolder("repository"));
    MIBRepository mibRepository = new MIBRepository(true);
    StandardMibs.compile(repositoryManager, mibRepository, MODULES);
    SnmpdFixture snmpd = new SnmpdFixture();
    snmpd.start();
    Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
    StandardFrame f = new StandardFrame(false);
    try {
      snmp.listen();
      CommunityTarget target = new CommunityTarget(new UdpAddress(snmpd.getAddressString()),
                                                   new OctetString(SnmpdFixture.RO_COMMUNITY));
      target.setVersion(SnmpConstants.version2c);
      target.setTimeout(2000);
      GenTarget genTarget = new GenTarget(target, SnmpdFixture.RO_COMMUNITY);

      // as showGridTableView: the selected table entry, no parent tables chosen
      MIBObjectType tableEntry = mibRepository.getTableEntry(
          (MIBObjectType) mibRepository.getObject("IF-MIB", "ifDescr"));
      // The grid is built from the entry object of the table holding ifDescr, passed as the only
      // selected object.
      Vector objs = new Vector();
      objs.add(tableEntry);
      RequestObserverPanel rop = new RequestObserverPanel(snmp);
      rop.setMultiRequestEnabled(true);
      MIBTreeData treeData = new MIBTreeData(snmp, genTarget, mibRepository, objs, rop);
      UserConfigFile config = new UserConfigFile();
      MIBGridTablePanel panel = new MIBGridTablePanel(f, treeData, config, rop);
      f.setPanel(panel);
      // refresh starts the table retrieval. Completion shows only in the observer's message, so it
      // is polled for up to 200 × 50 ms, 10 seconds.
      treeData.refresh(null, null);
      for (int i = 0; i < 200 && !"Finished.".equals(rop.getMessage()); i++) {
        Thread.sleep(50);
      }
      assertEquals("Finished.", rop.getMessage());
      // Flushes pending event-thread work so the grid reflects the retrieved rows.
      SwingUtilities.invokeAndWait(() -> { });

      PDU get = new PDU();
      get.add(new VariableBinding(new OID("1.3.6.1.2.1.2.1.0")));
      // ifNumber is read straight from the agent as the expected number of grid rows.
      int ifNumber = snmp.get(get, target).getResponse().get(0).getVariable().toInt();
      List<List<String>> rows = new ArrayList<List<String>>();
      RowNode node;
      // Row nodes are fetched by index until getRowNode returns null, with the list size serving
      // as the next index.
      while ((node = panel.grid.getRowNode(rows.size())) != null) {
        List<String> cells = new ArrayList<String>();
        for (Object cf : node.getRowFormat().getDataFormats()) {
          // Each cell value is looked up in the row's data model by its bookmark and the column
          // name of the cell format.
          Object value = node.getDataTableModel().getResultData(node.getBookmark(),
                                                                 ((CellFormat) cf).getName());
          cells.add(String.valueOf(value));
        }
        rows.add(cells);
      }
      assertEquals(ifNumber, rows.size());
      // ifIndex, ifDescr, ifType (softwareLoopback) of interface 1
      assertEquals("1", rows.get(0).get(0));
      assertEquals("lo", rows.get(0).get(1));
      assertTrue(rows.get(0).get(2).startsWith("softwareLoopback"));

      // Find... before any cell is selected searches from the first row
      config.putArray("mibexplorer.SearchExpression", new String[] {"softwareLoopback"});
      // invokeLater leaves the test thread free to find and click the dialog while find runs on
      // the event thread.
      SwingUtilities.invokeLater(panel::find);
      JButton ok = null;
      // Polls up to 100 times 50 ms for a showing StandardDialog and takes its default button.
      for (int i = 0; i < 100 && ok == null; i++) {
        Thread.sleep(50);
        for (Window w : Window.getWindows()) {
          if (w.isShowing() && (w instanceof StandardDialog)) {
            ok = ((StandardDialog) w).getRootPane().getDefaultButton();
          }
        }
      }
      SwingUtilities.invokeAndWait(ok::doClick);
      SwingUtilities.invokeAndWait(() -> { });
      // The match is in the first row at column index 2, the ifType column whose text starts with
      // softwareLoopback.
      assertEquals(panel.grid.getRowNode(0).getBookmark(),
                   panel.grid.getCurrentCellPosition().getRowNode().getBookmark());
      assertEquals(2, panel.grid.getCurrentCellPosition().getColumnIndex());
    }
    finally {
      // Frame, session and agent are released even when an assertion fails.
      f.dispose();
      snmp.close();
      snmpd.stop();
    }
  }
}
