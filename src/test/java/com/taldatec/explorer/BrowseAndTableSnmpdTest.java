/*
 * Drives the browse panel, the hide-absent tree listener, the set dialog and the MIB table panel
 * against a local snmpd, then checks the data they hold and the state of their widgets. Class
 * setup compiles the standard modules and the NET-SNMP ones into a temporary repository, starts
 * snmpd and opens one listening Snmp session that every test sends through. Each panel test starts
 * an asynchronous request, polls a status message or widget through waitFor, and makes its Swing
 * changes inside invokeAndWait so they run on the event thread. Table panels come from tableView
 * and are disposed in finally blocks so no frame outlives its test.
 */
package com.taldatec.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.klg.jclass.field.JCSpinField;
import com.klg.jclass.table.JCCellDisplayEvent;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.data.JCEditableVectorDataSource;
import com.taldatec.explorer.cfg.ViewSettings;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.SnmpdFixture;
import com.taldatec.snmp.ValueConverter;
import com.taldatec.util.UserConfigFile;
import com.talvador.smi.SmiCompiler;
import com.talvador.smibridge.SmiManagerBridge;
import com.talvador.smibridge.StandardMibs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Browsing a subtree into the browse panel and reading a MIB table into a table panel, against
 * snmpd on loopback, with the standard MIB modules compiled and loaded as the frame does and the
 * panels built with the frame's arguments.
 */
public class BrowseAndTableSnmpdTest {

  /**
   * A class rule rather than a per-test rule, so the folder exists before the static setUp runs
   * and is removed only after the last test.
   */
  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();

  /**
   * Compiled in this order by StandardMibs; IF-MIB tests and the SNMPv2-MIB tree test resolve
   * their names and syntaxes against these modules.
   */
  private static final String[] MODULES = {"SNMPv2-SMI", "SNMPv2-TC", "SNMPv2-CONF", "SNMPv2-MIB",
                                           "IANAifType-MIB", "IF-MIB"};

  /**
   * Shared by every test: one agent, one repository, one Snmp session and one read-only target,
   * all created once in setUp.
   */
  private static SnmpdFixture snmpd = new SnmpdFixture();
  private static MIBRepository mibRepository = new MIBRepository(true);
  /**
   * A fresh default configuration; panels read their display format and settings from it, so tests
   * see the program's defaults.
   */
  private static UserConfigFile config = new UserConfigFile();
  /**
   * Must be listening before any request is sent, since responses arrive through its UDP
   * transport.
   */
  private static Snmp snmp;
  /**
   * Read-only target used by tests that only read; tests that write build their own target with
   * the read-write community.
   */
  private static GenTarget genTarget;

  @BeforeClass
  public static void setUp() throws Exception {
    // The repository lives in the temporary folder, so compiled modules never leak between runs.
    DefaultRepositoryManager repositoryManager = new DefaultRepositoryManager();
    repositoryManager.open(folder.newFolder("repository"));
    StandardMibs.compile(repositoryManager, mibRepository, MODULES);
    // nsLoggingTable, writable by community private; Debian lacks the SNMP-FRAMEWORK-MIB it imports
    new SmiManagerBridge(repositoryManager, mibRepository).compile(new File[] {
        new File("/usr/share/snmp/mibs/NET-SNMP-MIB.txt"),
        new File("/usr/share/snmp/mibs/NET-SNMP-AGENT-MIB.txt")}, null,
        SmiCompiler.TargetMode.storeIntoRepositoryAndLoad, SmiCompiler.OverwriteMode.overwriteAlways,
        SmiCompiler.Strictness.lenient);
    // The agent starts only after the MIBs are loaded; a failure compiling leaves snmpd unstarted.
    snmpd.start();
    snmp = new Snmp(new DefaultUdpTransportMapping());
    snmp.listen();
    CommunityTarget target = new CommunityTarget(new UdpAddress(snmpd.getAddressString()),
                                                 new OctetString(SnmpdFixture.RO_COMMUNITY));
    target.setVersion(SnmpConstants.version2c);
    // Two seconds per request; together with waitFor's ten-second limit this bounds how long a
    // silent agent can stall a test.
    target.setTimeout(2000);
    genTarget = new GenTarget(target, SnmpdFixture.RO_COMMUNITY);
  }

  @AfterClass
  public static void tearDown() throws Exception {
    // Null when setUp failed before the session was made, so teardown still reaches snmpd.stop.
    if (snmp != null) {
      snmp.close();
    }
    snmpd.stop();
  }

  /**
   * Polls the condition every 50 ms up to 200 times, about ten seconds, then fails the test if it
   * still is false. The final empty invokeAndWait returns only after every event already queued on
   * the event thread has run, so table and label updates posted just before the condition turned
   * true are visible to the assertions that follow.
   */
  private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
    }
    assertTrue(done.getAsBoolean());
    SwingUtilities.invokeAndWait(() -> { });
  }

  @Test
  public void browseSystemShowsValuesByTheirSyntax() throws Exception {
    // The observer runs the requests and exposes the status text the tests poll, such as
    // "Finished.".
    RequestObserverPanel observer = new RequestObserverPanel(snmp, true);
    BrowsePanel browsePanel = new BrowsePanel(observer, snmp, config, mibRepository,
                                              ViewSettings.getDisplayFormat(config), true);
    // the frame's default of 25 repetitions needs more than one page for the system group
    browsePanel.browse(genTarget, new OID("1.3.6.1.2.1.1"), true, 25, false);
    waitFor(() -> "Finished.".equals(observer.getMessage()));

    JCEditableVectorDataSource rows = browsePanel.getModel();
    // More than seven rows shows the browse went past the first page of 25 repetitions' worth of
    // responses into further requests.
    assertTrue(rows.getNumRows() > 7);
    assertEquals(new ObjectID("1.3.6.1.2.1.1.1.0"), rows.getTableDataItem(0, BrowsePanel.COL_OID));
    // The last row still lies under the system subtree, so the browse stopped at the subtree's end
    // instead of walking on.
    assertTrue(new ObjectID("1.3.6.1.2.1.1").isRootOf(
        (ObjectID) rows.getTableDataItem(rows.getNumRows() - 1, BrowsePanel.COL_OID)));
    // Column OID is rendered by name plus instance suffix, not as the dotted number stored in the
    // model.
    assertEquals("sysDescr.0", display(browsePanel, 0, BrowsePanel.COL_OID));
    // DisplayString is shown as text, not as hex
    assertTrue(display(browsePanel, 0, BrowsePanel.COL_VALUE).startsWith("Linux"));
    // sysUpTime (TimeTicks) as a time, sysObjectID by its OID
    assertTrue(display(browsePanel, 2, BrowsePanel.COL_VALUE).matches("\\d+:\\d\\d:\\d\\d\\.\\d\\d"));
    // The model stores sysObjectID's value as an ObjectID, not as text.
    assertEquals(new ObjectID("1.3.6.1.4.1.8072.3.2.10"),
                 rows.getTableDataItem(1, BrowsePanel.COL_VALUE));
  }

  @Test
  public void browseThatTimesOutShowsTheTableAgain() throws Exception {
    // A bound socket that never answers, so every request to its port times out;
    // try-with-resources frees the port afterwards.
    try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
      CommunityTarget target = new CommunityTarget(
          new UdpAddress("127.0.0.1/" + silent.getLocalPort()), new OctetString("public"));
      target.setVersion(SnmpConstants.version2c);
      // Half a second and no retries make the timeout arrive well inside waitFor's ten seconds.
      target.setTimeout(500);
      target.setRetries(0);
      RequestObserverPanel observer = new RequestObserverPanel(snmp, true);
      BrowsePanel browsePanel = new BrowsePanel(observer, snmp, config, mibRepository,
                                                ViewSettings.getDisplayFormat(config), true);
      // the frame's default (mibexplorer.RefreshMode false): no repaint until the browse ends
      browsePanel.browse(new GenTarget(target, "public"), new OID("1.3.6.1.2.1.1"), true, 25, false);
      waitFor(() -> "SET request timed out.".equals(observer.getMessage()));
      // The panel disables repainting while browsing; after the failed request it must have turned
      // it back on, or the table would stay frozen.
      assertTrue(browsePanel.table.isRepaintEnabled());
    }
  }

  // MIBExplorerFrame.addObjectNodes: the tree below a node
  private static void addObjectNodes(DefaultTreeModel model, DefaultMutableTreeNode superNode) {
    for (Object child : mibRepository.getChildren((MIBObject) superNode.getUserObject())) {
      DefaultMutableTreeNode node = new DefaultMutableTreeNode(child);
      model.insertNodeInto(node, superNode, superNode.getChildCount());
      addObjectNodes(model, node);
    }
  }

  @Test
  public void hideAbsentRemovesNoNodeBesideTheChosenOne() throws Exception {
    DefaultMutableTreeNode objects = new DefaultMutableTreeNode(
        mibRepository.getObject("SNMPv2-MIB", "snmpMIBObjects"));
    DefaultTreeModel model = new DefaultTreeModel(objects);
    addObjectNodes(model, objects);
    // snmpTrap, snmpTraps and snmpSet; snmpd has instances of snmpSet only
    DefaultMutableTreeNode snmpTrap = (DefaultMutableTreeNode) objects.getChildAt(0);
    RequestObserverPanel observer = new RequestObserverPanel(snmp, true);
    // as MIBExplorerFrame.hideAbsent on snmpTrap
    PDU pdu = genTarget.makePDU();
    // Ten repetitions per GETBULK step, the page size the hide request uses.
    pdu.setMaxRepetitions(10);
    pdu.add(new VariableBinding(new OID(((MIBObject) snmpTrap.getUserObject()).getOid().toString())));
    observer.request(-91, pdu, genTarget, genTarget.getTarget(), snmpTrap,
        new HideResponseListener(observer, snmp, genTarget.getTarget(), genTarget, mibRepository,
                                 new JTree(model), model, snmpTrap,
                                 ViewSettings.getDisplayFormat(config)), null);
    // The listener edits the tree model as responses come in; "Finished." marks the end of the
    // whole walk.
    waitFor(() -> "Finished.".equals(observer.getMessage()));
    List<String> names = new ArrayList<String>();
    for (Enumeration e = objects.children(); e.hasMoreElements(); ) {
      names.add(((MIBObject) ((DefaultMutableTreeNode) e.nextElement()).getUserObject()).getName());
    }
    // Only snmpTrap, the node the request was for, is gone; its two siblings must survive, whether
    // or not they have instances.
    assertEquals(Arrays.asList("snmpTraps", "snmpSet"), names);
  }

  /**
   * Feeds the raw model item through the panel's own cellDisplay handler and returns the text it
   * sets, so assertions see exactly what the table would show rather than the stored object.
   */
  private static String display(BrowsePanel panel, int row, int column) {
    JCCellDisplayEvent e = new JCCellDisplayEvent(panel.table, row, column,
                                                  panel.getModel().getTableDataItem(row, column));
    panel.cellDisplay(e);
    return e.getDisplayData().toString();
  }

  /**
   * Builds a table panel the way the frame does from any columnar object of the table: it finds
   * that column's entry, takes all of the entry's columns, and derives titles and the index
   * structure from them. At least one target is required, since the title is made from targets[0];
   * every target in the array is queried on refresh.
   */
  private static MIBTablePanel tableView(String module, String column, GenTarget... targets) {
    // as the frame's table view (Table(*)... for several targets): the entry's own columns
    MIBObjectType tableEntry = mibRepository.getTableEntry(
        (MIBObjectType) mibRepository.getObject(module, column));
    Vector vbs = mibRepository.getColumnarObjectsOfTable(tableEntry, true, true);
    MIBTableModel mtm = new MIBTableModel(mibRepository, vbs,
        MIBTableModel.getTitlesFromNames(tableEntry.getName(), vbs),
        tableEntry.getIndexPart().getIndexStruct(mibRepository));
    return new MIBTablePanel(new JFrame(), tableEntry, tableEntry.getName() + " (" + targets[0]
        + ")", null, snmp, Arrays.asList(targets), mtm, mibRepository, 25, 50, true, false, config);
  }

  @Test
  public void tableRowsAreSplitByTheEntrysIndex() throws Exception {
    MIBTablePanel tableView = tableView("IF-MIB", "ifDescr", genTarget);
    try {
      tableView.refresh();
      // The panel's own status text; refresh is asynchronous, so the model is read only after it
      // reports "Finished.".
      waitFor(() -> "Finished.".equals(tableView.getMessage()));
      MIBTableModel mtm = tableView.getModel();
      // one row for each interface (ifNumber.0)
      PDU get = new PDU();
      get.add(new VariableBinding(new OID("1.3.6.1.2.1.2.1.0")));
      // Asks the agent directly for its interface count and expects exactly that many data rows,
      // so no interface is missing or split into two rows.
      assertEquals(snmp.get(get, genTarget.getTarget()).getResponse().get(0).getVariable().toInt(),
                   mtm.getNumDataRows());
      // columns: ifIndex (from the row's index), target, ifDescr, ifType, ...
      int row = mtm.getRow(new ObjectID("1"), genTarget);
      // The index column holds text formatted by the display hint, hence the string "1" and not a
      // number.
      assertEquals("1", mtm.getTableDataItem(row, 0)); // InterfaceIndex: DISPLAY-HINT "d"
      assertEquals("lo", mtm.getTableDataItem(row, 2));
      // Enumerated columns hold the integer value, not its label.
      assertEquals(24, mtm.getTableDataItem(row, 3)); // softwareLoopback
    }
    finally {
      tableView.dispose();
    }
  }

  @Test
  public void removingARowTheTableNoLongerHoldsKeepsTheOthers() throws Exception {
    MIBTablePanel tableView = tableView("IF-MIB", "ifDescr", genTarget);
    try {
      tableView.refresh();
      waitFor(() -> "Finished.".equals(tableView.getMessage()));
      MIBTableModel mtm = tableView.getModel();
      int rows = mtm.getNumDataRows();
      // as the panel removes a row verified destroyed: ifDescr.0, no row of this table
      SwingUtilities.invokeAndWait(() -> mtm.removeRow(new OID("1.3.6.1.2.1.2.2.1.2.0"), genTarget));
      assertEquals(rows, mtm.getNumDataRows());
      // Row 1 is still found and still holds its data, proving the other rows were not shifted or
      // dropped.
      assertEquals("lo", mtm.getTableDataItem(mtm.getRow(new ObjectID("1"), genTarget), 2));
    }
    finally {
      tableView.dispose();
    }
  }

  @Test
  public void tableWalkIsObservedAndCanBeCancelled() throws Exception {
    try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
      CommunityTarget target = new CommunityTarget(
          new UdpAddress("127.0.0.1/" + silent.getLocalPort()), new OctetString("public"));
      target.setVersion(SnmpConstants.version2c);
      // Five seconds and default retries keep the walk in progress long enough for the cancel
      // button to be clicked while it waits.
      target.setTimeout(5000);
      MIBTablePanel tableView = tableView("IF-MIB", "ifDescr", new GenTarget(target, "public"));
      try {
        tableView.refresh();
        // The cancel button has no text, so it is found by its tool tip.
        JButton cancel = (JButton) find(tableView.getContentPane(), c -> (c instanceof JButton)
            && "Cancel current request".equals(((JButton) c).getToolTipText()));
        // The button is enabled only once the walk has actually started; clicking earlier would do
        // nothing.
        waitFor(cancel::isEnabled);
        SwingUtilities.invokeAndWait(cancel::doClick);
        // Checked right after the click with no polling, so cancelling must set the status
        // synchronously on the event thread.
        assertEquals("Stopped.", tableView.getMessage());
      }
      finally {
        tableView.dispose();
      }
    }
  }

  @Test
  public void tableViewOfTwoTargetsShowsTheRowsOfBoth() throws Exception {
    // A copy of the same agent's target under another name, so the model must keep both targets'
    // rows apart even though their indexes are equal.
    GenTarget second = new GenTarget(genTarget);
    second.setName("second");
    MIBTablePanel tableView = tableView("IF-MIB", "ifDescr", genTarget, second);
    try {
      tableView.refresh();
      waitFor(() -> "Finished.".equals(tableView.getMessage()));
      assertTrue(tableView.getModel().getRow(new ObjectID("1"), genTarget) >= 0);
      assertTrue(tableView.getModel().getRow(new ObjectID("1"), second) >= 0);
    }
    finally {
      tableView.dispose();
    }
  }

  @Test
  public void deletedRowIsDestroyedOnCommit() throws Exception {
    // The log table is writable only with the read-write community.
    CommunityTarget target = new CommunityTarget(new UdpAddress(snmpd.getAddressString()),
                                                 new OctetString(SnmpdFixture.RW_COMMUNITY));
    target.setVersion(SnmpConstants.version2c);
    MIBTablePanel tableView = tableView("NET-SNMP-AGENT-MIB", "nsLogStatus",
                                        new GenTarget(target, SnmpdFixture.RW_COMMUNITY));
    try {
      tableView.refresh();
      waitFor(() -> "Finished.".equals(tableView.getMessage()));
      JCTable table = (JCTable) find(tableView.getContentPane(), c -> c instanceof JCTable);
      // the row of snmpd's log to stdout, selected and deleted
      SwingUtilities.invokeAndWait(() -> {
        // Relies on the agent's stdout log row being the first row the walk returns.
        table.setRowSelection(0, 0);
        tableView.destroySelectedRows();
      });
      // Deleting only marks the row by setting its status column to destroy; the row stays in the
      // model until commit.
      assertEquals(6, tableView.getModel().getTableDataItem(0, 5)); // nsLogStatus: destroy
      SwingUtilities.invokeAndWait(() -> tableView.commitChanges(false));
      PDU get = new PDU();
      // nsLogStatus.7."stdout"
      get.add(new VariableBinding(new OID("1.3.6.1.4.1.8072.1.7.2.1.1.5.7.115.116.100.111.117.116")));
      // Deletion reaches the agent asynchronously, so the GET is repeated until its binding is an
      // exception, which means the instance no longer exists. The supplier cannot throw checked
      // exceptions, hence the unchecked wrapper.
      waitFor(() -> {
        try {
          return snmp.get(get, target).getResponse().get(0).isException();
        }
        catch (IOException ex) {
          throw new UncheckedIOException(ex);
        }
      });
    }
    finally {
      tableView.dispose();
    }
  }

  @Test
  public void setInstanceGoesToTheScalarsInstance() throws Exception {
    // the instance node as NodeUpdater puts sysLocation.0 from a GET into the tree
    PDU get = new PDU();
    get.add(new VariableBinding(new OID("1.3.6.1.2.1.1.6.0")));
    // A real response, so the instance carries the agent's actual value and its type.
    VariableBinding vb = snmp.get(get, genTarget.getTarget()).getResponse().get(0);
    MIBObjectType type = (MIBObjectType) mibRepository.getObject("SNMPv2-MIB", "sysLocation");
    MIBTextualConvention syntax = mibRepository.getEffectiveSyntax(type.getSyntax());
    // The converter gets the effective base syntax and display hint, resolved through the textual
    // conventions.
    MIBInstance instance = new MIBInstance(vb, type,
        new ValueConverter(type, syntax.getSyntax(), syntax.getDisplayHint()));
    // The dialog builds its binding from the instance node; the test sends that binding as is and
    // expects the agent to accept it, which shows the OID points at the scalar's .0 instance.
    SetDialog dialog = new SetDialog(new DefaultMutableTreeNode(instance), mibRepository, null,
                                     "", true, null);
    PDU set = new PDU();
    set.setType(PDU.SET);
    set.add(dialog.getVariableBinding());
    CommunityTarget rw = new CommunityTarget(new UdpAddress(snmpd.getAddressString()),
                                             new OctetString(SnmpdFixture.RW_COMMUNITY));
    rw.setVersion(SnmpConstants.version2c);
    // Error status 0 means the agent accepted the SET.
    assertEquals(0, snmp.send(set, rw).getResponse().getErrorStatus());
  }

  @Test
  public void verifyAfterCommitReadsEachRowFromItsOwnTarget() throws Exception {
    CommunityTarget target = new CommunityTarget(new UdpAddress(snmpd.getAddressString()),
                                                 new OctetString(SnmpdFixture.RW_COMMUNITY));
    target.setVersion(SnmpConstants.version2c);
    GenTarget first = new GenTarget(target, SnmpdFixture.RW_COMMUNITY);
    GenTarget second = new GenTarget(first);
    second.setName("second");
    // two rows of snmpd's log table made for this test, 7."zzzzzzz1" and 7."zzzzzzz2"
    String[] rows = {"7.8.122.122.122.122.122.122.122.49", "7.8.122.122.122.122.122.122.122.50"};
    for (String row : rows) {
      PDU create = new PDU();
      create.setType(PDU.SET);
      create.add(new VariableBinding(new OID("1.3.6.1.4.1.8072.1.7.2.1.1.3." + row), new Integer32(2)));
      create.add(new VariableBinding(new OID("1.3.6.1.4.1.8072.1.7.2.1.1.5." + row), new Integer32(4)));
      // Each creating SET must succeed, or the later lookups would find no row to delete.
      assertEquals(0, snmp.send(create, target).getResponse().getErrorStatus());
    }
    // Both targets reach the same agent, so each row appears once per target; the test deletes
    // each on a different target.
    MIBTablePanel tableView = tableView("NET-SNMP-AGENT-MIB", "nsLogStatus", first, second);
    try {
      tableView.refresh();
      waitFor(() -> "Finished.".equals(tableView.getMessage()));
      MIBTableModel mtm = tableView.getModel();
      JCTable table = (JCTable) find(tableView.getContentPane(), c -> c instanceof JCTable);
      // the first row deleted on the first target, the second on the second, then Commit & Verify
      SwingUtilities.invokeAndWait(() -> {
        int row = mtm.getRow(new ObjectID(rows[0]), first);
        table.setRowSelection(row, row);
        tableView.destroySelectedRows();
        row = mtm.getRow(new ObjectID(rows[1]), second);
        table.setRowSelection(row, row);
        tableView.destroySelectedRows();
        // Commit with verification reads the rows back after the SETs; only rows read from the
        // target that deleted them are checked here.
        tableView.commitChanges(true);
      });
      // Verification removes rows that no longer exist; the second target's row is polled because
      // it is the later of the two deletions.
      waitFor(() -> mtm.getRow(new ObjectID(rows[1]), second) < 0);
      // Checked without waiting, once the later row has gone.
      assertTrue(mtm.getRow(new ObjectID(rows[0]), first) < 0);
    }
    finally {
      tableView.dispose();
    }
  }

  @Test
  public void stayingOpenKeepsUncommittedEditsToCommit() throws Exception {
    MIBTablePanel tableView = tableView("IF-MIB", "ifName", genTarget);
    try {
      tableView.refresh();
      waitFor(() -> "Finished.".equals(tableView.getMessage()));
      JCTable table = (JCTable) find(tableView.getContentPane(), c -> c instanceof JCTable);
      // ifAlias of the first row pasted, then Close answered with No
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("uplink"), null);
      SwingUtilities.invokeAndWait(() -> {
        // Moves the current cell to row 0's ifAlias column; the column is found by the instance
        // OID of index 1.
        table.traverse(0, tableView.getModel().getColumn(new OID("1.3.6.1.2.1.31.1.1.1.18.1")),
                       false, false);
        tableView.pasteSelectionFromClipBoard();
      });
      // invokeLater, not invokeAndWait: closing asks for confirmation in a modal dialog that
      // blocks the event thread call until answered, which would deadlock the test thread.
      SwingUtilities.invokeLater(tableView::closeWindow);
      // A one-element array so the polling lambda can store the dialog it finds.
      JDialog[] dialog = new JDialog[1];
      // Scans all windows for the showing confirmation dialog, since it has no other handle from
      // the test.
      waitFor(() -> (dialog[0] = (JDialog) Arrays.stream(Window.getWindows()).filter(
          w -> w instanceof JDialog && w.isShowing()
          && "Confirm Close".equals(((JDialog) w).getTitle())).findFirst().orElse(null)) != null);
      SwingUtilities.invokeAndWait(() -> ((JButton) find(dialog[0].getContentPane(),
          c -> c instanceof JButton && "No".equals(((JButton) c).getText()))).doClick());
      // Buttons are refreshed explicitly before their state is read.
      SwingUtilities.invokeAndWait(tableView::updateButtons);
      // Commit still enabled shows that answering No kept the pasted, uncommitted edit.
      assertTrue(find(tableView.getContentPane(), c -> c instanceof JButton
          && "Commit".equals(((JButton) c).getText())).isEnabled());
    }
    finally {
      tableView.dispose();
    }
  }

  @Test
  public void rowAddedToATransposedViewIsShown() throws Exception {
    MIBTablePanel tableView = tableView("IF-MIB", "ifDescr", genTarget);
    try {
      tableView.refresh();
      waitFor(() -> "Finished.".equals(tableView.getMessage()));
      SwingUtilities.invokeAndWait(() -> tableView.setTransposed(true));
      // as a refresh adds a row that the agent has newly made, after the others
      SwingUtilities.invokeAndWait(() -> tableView.getModel().addEmptyRow(new ObjectID("99"), genTarget));
      assertTrue(tableView.getModel().getRow(new ObjectID("99"), genTarget) >= 0);
    }
    finally {
      tableView.dispose();
    }
  }

  @Test
  public void disablingTheRefreshStopsPeriodicRefresh() throws Exception {
    MIBTablePanel tableView = tableView("IF-MIB", "ifDescr", genTarget);
    try {
      tableView.refresh();
      waitFor(() -> "Finished.".equals(tableView.getMessage()));
      JCSpinField spinner = (JCSpinField) find(tableView.getContentPane(),
                                               c -> c instanceof JCSpinField);
      // A nonzero interval in the spinner turns periodic refresh on.
      SwingUtilities.invokeAndWait(() -> spinner.setValue(15L));
      assertTrue(tableView.isPeriodicRefreshEnabled());
      // Zero turns it off again.
      SwingUtilities.invokeAndWait(() -> spinner.setValue(0L));
      assertFalse(tableView.isPeriodicRefreshEnabled());
    }
    finally {
      tableView.dispose();
    }
  }

  @Test
  public void copyingARowWithAnEmptyCellCopiesEveryCell() throws Exception {
    MIBTablePanel tableView = tableView("IF-MIB", "ifName", genTarget);
    try {
      tableView.refresh();
      waitFor(() -> "Finished.".equals(tableView.getMessage()));
      MIBTableModel mtm = tableView.getModel();
      // snmpd has no ifLinkUpDownTrapEnable
      assertNull(mtm.getTableDataItem(0, mtm.getColumn(new OID("1.3.6.1.2.1.31.1.1.1.14.1"))));
      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      // Primed with a single word, so a copy that fails leaves one field and the column count
      // check fails.
      clipboard.setContents(new StringSelection("none"), null);
      JCTable table = (JCTable) find(tableView.getContentPane(), c -> c instanceof JCTable);
      SwingUtilities.invokeAndWait(() -> {
        // Selects all columns of row 0, including the empty one.
        table.setSelection(0, 0, 0, mtm.getNumColumns() - 1);
        tableView.copySelectionToClipBoard();
      });
      String text = (String) clipboard.getData(DataFlavor.stringFlavor);
      // The limit of -1 keeps trailing empty fields, so an empty cell at the row's end still
      // counts; one field per column means empty cells were copied as blank text.
      assertEquals(mtm.getNumColumns(), text.split("\t", -1).length);
    }
    finally {
      tableView.dispose();
    }
  }

  @Test
  public void pastingTextOfAnotherProgramFillsTheCell() throws Exception {
    MIBTablePanel tableView = tableView("IF-MIB", "ifName", genTarget);
    try {
      tableView.refresh();
      waitFor(() -> "Finished.".equals(tableView.getMessage()));
      MIBTableModel mtm = tableView.getModel();
      int alias = mtm.getColumn(new OID("1.3.6.1.2.1.31.1.1.1.18.1"));
      // plain text as another program puts it on the clipboard, not a StringSelection
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
        public DataFlavor[] getTransferDataFlavors() {
          return new DataFlavor[] {DataFlavor.stringFlavor};
        }
        public boolean isDataFlavorSupported(DataFlavor flavor) {
          return DataFlavor.stringFlavor.equals(flavor);
        }
        public Object getTransferData(DataFlavor flavor) {
          return "uplink";
        }
      }, null);
      JCTable table = (JCTable) find(tableView.getContentPane(), c -> c instanceof JCTable);
      SwingUtilities.invokeAndWait(() -> {
        // Makes the ifAlias cell of row 0 current before pasting.
        table.traverse(0, alias, false, false);
        tableView.pasteSelectionFromClipBoard();
      });
      // The cell holds the pasted text as a string.
      assertEquals("uplink", mtm.getTableDataItem(0, alias));
    }
    finally {
      tableView.dispose();
    }
  }

  @Test
  public void transposingHidesTheTargetAndShowsEveryRow() throws Exception {
    MIBTablePanel tableView = tableView("IF-MIB", "ifDescr", genTarget);
    try {
      tableView.refresh();
      waitFor(() -> "Finished.".equals(tableView.getMessage()));
      JCTable table = (JCTable) find(tableView.getContentPane(), c -> c instanceof JCTable);
      // the target is column 1 and, transposed, row 1; model rows 1 and 2 are interfaces
      SwingUtilities.invokeAndWait(() -> tableView.setTransposed(true));
      // Transposed, the target becomes row 1 and is hidden, while columns 1 and 2 now show
      // interfaces and stay visible.
      assertTrue(table.isRowHidden(1) && !table.isColumnHidden(1) && !table.isColumnHidden(2));
      SwingUtilities.invokeAndWait(() -> tableView.setTransposed(false));
      // Back in normal orientation the rows are visible again and the target column 1 is hidden
      // once more.
      assertTrue(!table.isRowHidden(1) && !table.isRowHidden(2) && table.isColumnHidden(1));
    }
    finally {
      tableView.dispose();
    }
  }

  /**
   * Depth-first search that tests each child before descending into it, returning the first match
   * in component order, or null when nothing in the tree matches.
   */
  private static Component find(Container c, Predicate<Component> match) {
    for (Component child : c.getComponents()) {
      if (match.test(child)) {
        return child;
      }
      if (child instanceof Container) {
        Component b = find((Container) child, match);
        if (b != null) {
          return b;
        }
      }
    }
    return null;
  }
}
