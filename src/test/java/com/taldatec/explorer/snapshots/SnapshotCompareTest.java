/*
 * Compiles the SNMPv2 MIB modules into a temporary repository, fills a BrowsePanel with rows and
 * takes snapshots from it with SnapshotModel.getInstances. Like stored snapshots, each one passes
 * through MIBExplorerFrame's serializable conversion in both directions. SnapshotModel then
 * compares the two after buildTree. Rows are found by their left value in column 2; column 3 holds
 * the comparison mark and column 5 the right value. A background thread started by chooseWhenShown
 * answers file dialogs, and the refresh test polls the open windows for the panel's closing
 * message.
 */
package com.taldatec.explorer.snapshots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.taldatec.explorer.BrowsePanel;
import com.taldatec.explorer.MIBExplorerFrame;
import com.taldatec.mib.MIBRepository;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.snmp.GenTarget;
import com.taldatec.util.UserConfigFile;
import com.talvador.smi.SmiCompiler;
import com.talvador.smibridge.SmiManagerBridge;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.snmp4j.CommunityTarget;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * A browse snapshot saved to a file as the frame saves it, read back as the compare wizard reads a
 * snapshot file and compared with a changed browse snapshot. Needs a display (CI runs the tests
 * under xvfb-run).
 */
public class SnapshotCompareTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Searches the component tree depth-first and returns the first JFileChooser it finds, or null.
   */
  private static JFileChooser chooser(Container c) {
    for (Component child : c.getComponents()) {
      if (child instanceof JFileChooser) {
        return (JFileChooser) child;
      }
      if (child instanceof Container) {
        JFileChooser fc = chooser((Container) child);
        if (fc != null) {
          return fc;
        }
      }
    }
    return null;
  }

  /** Picks the given file in the next file chooser dialog that shows. */
  private static void chooseWhenShown(File file) {
    // Polls up to 500 × 20 ms = 10 s. The selection is made on the event dispatch thread, and the
    // thread ends after the first chooser it finds or when interrupted.
    Thread t = new Thread(() -> {
      for (int i = 0; i < 500; i++) {
        for (Window w : Window.getWindows()) {
          JFileChooser fc = w.isShowing() ? chooser(w) : null;
          if (fc != null) {
            SwingUtilities.invokeLater(() -> {
              fc.setSelectedFile(file);
              fc.approveSelection();
            });
            return;
          }
        }
        try {
          Thread.sleep(20);
        }
        catch (InterruptedException ex) {
          return;
        }
      }
    });
    // A daemon thread, so a chooser that never shows can't keep the JVM running.
    t.setDaemon(true);
    t.start();
  }

  /**
   * The panel is cleared before each fill, so a snapshot holds only the two rows given here.
   */
  private static List browse(MIBRepository repository, BrowsePanel panel, String contact)
      throws Exception {
    panel.clear();
    panel.set(panel.makeRow(null, new VariableBinding[] {
        new VariableBinding(SnmpConstants.sysDescr, new OctetString("agent")),
        new VariableBinding(SnmpConstants.sysContact, new OctetString(contact)) }), 0, 0);
    // The empty task returns only after earlier queued Swing events have run, so the rows set
    // above are in the panel before it is read.
    SwingUtilities.invokeAndWait(() -> { });
    return SnapshotModel.getInstances(repository, panel);
  }

  @Test
  public void comparisonMarksChangedValue() throws Exception {
    // The mibs.dir system property points at the MIB source files and defaults to target/mibs.
    File mibs = new File(System.getProperty("mibs.dir", "target/mibs"));
    DefaultRepositoryManager repositoryManager = new DefaultRepositoryManager();
    repositoryManager.open(folder.newFolder("repository"));
    MIBRepository repository = new MIBRepository(true);
    // The SNMPv2-MIB module imports from the SMI, TC and CONF modules; all four are stored into
    // the repository and loaded into it.
    new SmiManagerBridge(repositoryManager, repository).compile(new File[] {
        new File(mibs, "SNMPv2-SMI.mib"), new File(mibs, "SNMPv2-TC.mib"),
        new File(mibs, "SNMPv2-CONF.mib"), new File(mibs, "SNMPv2-MIB.mib") }, null,
        SmiCompiler.TargetMode.storeIntoRepositoryAndLoad,
        SmiCompiler.OverwriteMode.overwriteAlways, SmiCompiler.Strictness.standard);
    UserConfigFile config = new UserConfigFile();
    BrowsePanel browsePanel = new BrowsePanel(repository, config);

    // as MIBExplorerFrame.saveBrowseSnapshot
    List instances = browse(repository, browsePanel, "alice");
    // The watcher must start before saveSnapshot, which shows the chooser and returns the saved
    // file; the chosen name snap gets the .sf extension.
    chooseWhenShown(new File(folder.getRoot(), "snap"));
    File f = SnapshotPanel.saveSnapshot(instances, config, null);
    assertEquals(new File(folder.getRoot(), "snap.sf"), f);

    // as SnapshotCompareWizard.compare: left from the file, right from the browse panel
    SnapshotModel model = new SnapshotModel();
    // Reads back the list that saveSnapshot wrote and converts it from its serializable form.
    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
      model.setInstances(MIBExplorerFrame.convertFromSerializableInstances((List) in.readObject()));
    }
    // The round trip through the serializable form makes the right side match the way a loaded
    // snapshot looks.
    model.setInstances2Compare(MIBExplorerFrame.convertFromSerializableInstances(
        MIBExplorerFrame.convertToSerializableInstances(browse(repository, browsePanel, "bob"))));
    SnapshotComparisonPanel comparisonPanel = new SnapshotComparisonPanel();
    // The options come from a fresh comparison panel, so the comparison uses its defaults.
    model.setCompareTuplesOnly(comparisonPanel.isCompareOnlyPresent());
    model.setSyntaxes2Compare(comparisonPanel.getSelectedSyntaxes());
    model.setRepository(repository);
    model.buildTree();

    Object descr = null;
    Object contact = null;
    // Descr is "agent" on both sides and must get equalsIcon. Contact changed from alice to bob,
    // so its row shows bob on the right and a different mark.
    for (int row = 0; row < model.getRowCount(); row++) {
      Object left = model.getValueAt(row, 2);
      if ("agent".equals(String.valueOf(left))) {
        descr = model.getValueAt(row, 3);
      }
      else if ("alice".equals(String.valueOf(left))) {
        assertEquals("bob", String.valueOf(model.getValueAt(row, 5)));
        contact = model.getValueAt(row, 3);
      }
    }
    assertSame(SnapshotModel.equalsIcon, descr);
    assertNotNull(contact);
    assertNotSame(SnapshotModel.equalsIcon, contact);
  }
  /**
   * With the comparison panel's default selection (every syntax included), an INTEGER (the first
   * syntax) that differs is marked.
   */
  @Test
  public void comparisonMarksChangedInteger() throws Exception {
    File mibs = new File(System.getProperty("mibs.dir", "target/mibs"));
    DefaultRepositoryManager repositoryManager = new DefaultRepositoryManager();
    repositoryManager.open(folder.newFolder("repository"));
    MIBRepository repository = new MIBRepository(true);
    new SmiManagerBridge(repositoryManager, repository).compile(new File[] {
        new File(mibs, "SNMPv2-SMI.mib"), new File(mibs, "SNMPv2-TC.mib"),
        new File(mibs, "SNMPv2-CONF.mib"), new File(mibs, "SNMPv2-MIB.mib") }, null,
        SmiCompiler.TargetMode.storeIntoRepositoryAndLoad,
        SmiCompiler.OverwriteMode.overwriteAlways, SmiCompiler.Strictness.standard);
    BrowsePanel browsePanel = new BrowsePanel(repository, new UserConfigFile());

    // as SnapshotCompareWizard.compare with two browse snapshots
    SnapshotModel model = new SnapshotModel();
    // The first pass (72) fills the left side and the second (76) the right side; the panel is
    // cleared and read again each time.
    for (int services : new int[] { 72, 76 }) {
      browsePanel.clear();
      browsePanel.set(browsePanel.makeRow(null, new VariableBinding[] {
          new VariableBinding(SnmpConstants.sysServices, new Integer32(services)) }), 0, 0);
      SwingUtilities.invokeAndWait(() -> { });
      List instances = MIBExplorerFrame.convertFromSerializableInstances(
          MIBExplorerFrame.convertToSerializableInstances(
              SnapshotModel.getInstances(repository, browsePanel)));
      if (services == 72) {
        model.setInstances(instances);
      }
      else {
        model.setInstances2Compare(instances);
      }
    }
    SnapshotComparisonPanel comparisonPanel = new SnapshotComparisonPanel();
    model.setCompareTuplesOnly(comparisonPanel.isCompareOnlyPresent());
    model.setSyntaxes2Compare(comparisonPanel.getSelectedSyntaxes());
    model.setRepository(repository);
    model.buildTree();

    Object services = null;
    for (int row = 0; row < model.getRowCount(); row++) {
      // The row whose left value is 72 must carry a mark other than equalsIcon, since its right
      // value is 76.
      if ("72".equals(String.valueOf(model.getValueAt(row, 2)))) {
        services = model.getValueAt(row, 3);
      }
    }
    assertNotNull(services);
    assertNotSame(SnapshotModel.equalsIcon, services);
  }
  /**
   * A refresh whose request cannot be sent (a TCP target, while the session has UDP only) still
   * ends with the panel's "Refresh Finished" message.
   */
  @Test
  public void refreshEndsWhenRequestCannotBeSent() throws Exception {
    MIBRepository repository = new MIBRepository(true);
    BrowsePanel browsePanel = new BrowsePanel(repository, new UserConfigFile());
    Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0")));
    try {
      snmp.listen();
      // The session has only a UDP transport, so no request can be sent to this TCP address.
      CommunityTarget target =
          new CommunityTarget(new TcpAddress("127.0.0.1/161"), new OctetString("public"));
      target.setVersion(SnmpConstants.version2c);
      // as MIBExplorerFrame opens a snapshot
      SnapshotModel model = new SnapshotModel();
      model.setRepository(repository);
      model.setInstances(MIBExplorerFrame.convertFromSerializableInstances(
          MIBExplorerFrame.convertToSerializableInstances(browse(repository, browsePanel, "a"))));
      model.buildTree();
      SnapshotPanel panel =
          new SnapshotPanel(snmp, new GenTarget(target, "public"), new UserConfigFile(), false);
      panel.setModel(model);
      // Called directly with a null event, as the Refresh button would call it.
      panel.jButtonRefresh_actionPerformed(null);
      JDialog finished = null;
      // Polls up to 200 × 50 ms = 10 s for a showing dialog titled Refresh Finished; the dialog is
      // disposed afterwards so it doesn't outlive the test.
      for (int i = 0; i < 200 && finished == null; i++) {
        Thread.sleep(50);
        for (Window w : Window.getWindows()) {
          if ((w instanceof JDialog) && w.isShowing()
              && "Refresh Finished".equals(((JDialog) w).getTitle())) {
            finished = (JDialog) w;
          }
        }
      }
      assertNotNull("refresh did not end", finished);
      finished.dispose();
    }
    finally {
      snmp.close();
    }
  }
}
