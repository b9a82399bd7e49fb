/*
 * Compiles the IF-MIB modules, starts snmpd on loopback and reads ifTable through MIBTablePanel,
 * built as the frame builds its table view. It then saves the table as .xls and as .xml and checks
 * the header, the row count and the loopback interface's cells in each file. The interface row is
 * located through MIBTableModel.getRow. The agent, the SNMP session and the panel are released in
 * finally whatever the outcome.
 */
package com.taldatec.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.SnmpdFixture;
import com.taldatec.util.UserConfigFile;
import com.talvador.smibridge.StandardMibs;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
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
 * A table view of ifTable read from snmpd on loopback, exported by its panel to .xls and .xml and
 * read back.
 */
public class MIBTablePanelExportSnmpdTest {

  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();

  /**
   * Listed so that each module follows the modules it imports.
   */
  private static final String[] MODULES = {"SNMPv2-SMI", "SNMPv2-TC", "SNMPv2-CONF", "SNMPv2-MIB",
                                           "IANAifType-MIB", "IF-MIB"};

  @Test
  public void tableIsExportedWithHeaderAndValues() throws Exception {
    DefaultRepositoryManager repositoryManager = new DefaultRepositoryManager();
    repositoryManager.open(folder.newFolder("repository"));
    MIBRepository mibRepository = new MIBRepository(true);
    StandardMibs.compile(repositoryManager, mibRepository, MODULES);
    SnmpdFixture snmpd = new SnmpdFixture();
    // Stopped in the finally block below, even when an assertion fails.
    snmpd.start();
    Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
    MIBTablePanel tableView = null;
    try {
      snmp.listen();
      CommunityTarget target = new CommunityTarget(new UdpAddress(snmpd.getAddressString()),
                                                   new OctetString(SnmpdFixture.RO_COMMUNITY));
      target.setVersion(SnmpConstants.version2c);
      target.setTimeout(2000);
      GenTarget genTarget = new GenTarget(target, SnmpdFixture.RO_COMMUNITY);
      // as the frame's table view
      MIBObjectType tableEntry = mibRepository.getTableEntry(
          (MIBObjectType) mibRepository.getObject("IF-MIB", "ifDescr"));
      Vector vbs = mibRepository.getColumnarObjectsOfTable(tableEntry, true, true);
      MIBTableModel mtm = new MIBTableModel(mibRepository, vbs,
          MIBTableModel.getTitlesFromNames(tableEntry.getName(), vbs),
          tableEntry.getIndexPart().getIndexStruct(mibRepository));
      tableView = new MIBTablePanel(new JFrame(), tableEntry, tableEntry.getName() + " (" + genTarget
          + ")", null, snmp, Collections.singletonList(genTarget), mtm, mibRepository, 25, 50, true,
          false, new UserConfigFile());
      // refresh returns before the rows arrive. The loop polls every 50 ms for up to 200 times,
      // that is 10 s, until the panel reports "Finished.". The empty invokeAndWait then lets
      // queued updates on the event thread run first.
      tableView.refresh();
      for (int i = 0; i < 200 && !"Finished.".equals(tableView.getMessage()); i++) {
        Thread.sleep(50);
      }
      SwingUtilities.invokeAndWait(() -> { });
      int rows = mtm.getNumDataRows();
      // More than one row means at least one interface besides loopback.
      assertTrue(rows > 1);
      // Finds the model row whose index is ifIndex 1, the interface the checks below expect to be
      // lo.
      int lo = mtm.getRow(new ObjectID("1"), genTarget);

      File xls = new File(folder.getRoot(), "ifTable.xls");
      tableView.saveTableToFile(xls, false);
      HSSFSheet sheet;
      try (FileInputStream in = new FileInputStream(xls)) {
        sheet = new HSSFWorkbook(in).getSheetAt(0);
      }
      HSSFRow header = sheet.getRow(0);
      assertEquals(mtm.getTableColumnLabel(0).toString(), header.getCell(0).getStringCellValue());
      assertEquals("Descr", header.getCell(2).getStringCellValue()); // ifDescr's title
      // Row 0 of the sheet is the header and getLastRowNum is zero based, so n data rows end at
      // row n.
      assertEquals(rows, sheet.getLastRowNum());
      // Data rows sit one below their model row because of the header. Cell 2 is ifDescr, and cell
      // 3 is ifType stored as a number, where 24 is softwareLoopback.
      assertEquals("lo", sheet.getRow(lo + 1).getCell(2).getStringCellValue());
      assertEquals(24.0, sheet.getRow(lo + 1).getCell(3).getNumericCellValue(), 0);

      File xml = new File(folder.getRoot(), "ifTable.xml");
      tableView.saveTableToFile(xml, false);
      Document document = new SAXReader().read(xml);
      // Under the root, one context element per agent carries the agent address, and each row is a
      // child element.
      Element context = document.getRootElement().element("context");
      assertEquals("127.0.0.1", context.attributeValue("agent"));
      List<Element> entries = context.elements();
      assertEquals(rows, entries.size());
      Element loEntry = entries.get(lo);
      // The index column is written as an attribute, and the other columns as child elements with
      // their text.
      assertEquals("1", loEntry.attributeValue("ifIndex"));
      assertEquals("lo", loEntry.elementText("ifDescr"));
      assertEquals("softwareLoopback", loEntry.elementText("ifType"));
    }
    finally {
      if (tableView != null) {
        tableView.dispose();
      }
      snmp.close();
      snmpd.stop();
    }
  }
}
