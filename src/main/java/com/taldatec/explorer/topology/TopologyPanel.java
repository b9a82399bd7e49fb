/*
 * Runs network discovery from seed targets and shows each discovered entity as a row of a
 * read-only table. The constructor builds the toolbar and table, derives scan OIDs and columns
 * from the fixed system OIDs plus configured instance OIDs, and turns the configured seed targets
 * into scan items. start copies those seeds and OIDs into the shared ScanTask and hands it to the
 * NetworkScanner. Results reach the table through DiscoveryModel, which is registered as scan
 * listener. Selected rows can be turned into GenTargets for registered listeners, and incoming
 * notifications add their sender as a further seed.
 */
package com.taldatec.explorer.topology;

import com.taldatec.common.TableSorter;
import com.taldatec.common.table.PopupListTable;
import com.taldatec.common.table.TableUtils;
import com.taldatec.explorer.MIBExplorerFrame;
import com.taldatec.explorer.ToolPanelPlugin;
import com.taldatec.mib.MIBRepository;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.GenTargetEvent;
import com.taldatec.snmp.GenTargetListener;
import com.taldatec.snmp.UserProfile;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.table.JCSelectEvent;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.JCTable;
import com.talvador.netscan.NetworkScanner;
import com.talvador.netscan.SNMPScanEntity;
import com.talvador.netscan.ScanOID;
import com.talvador.netscan.ScanTask;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.security.UsmUserEntry;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.TransportIpAddress;

public class TopologyPanel
    extends JPanel
    implements ToolPanelPlugin, JCSelectListener, CommandResponder {

  private static LogAdapter logger =
      LogFactory.getLogger("Discoverer");

  private static final String[] columnNames =
      new String[] {
      "Address", "Hostname",
      "Ping", "Source", "Hops",
      "Last Contact", "Forwarding",
      "Interfaces", "Versions", "System Name", "Up Time",
      "Location", "Contact", "Description",
      "System ID", "Services"};
  private static final String[] types =
      new String[] {
      "Repeater",
      "Bridge",
      "Gateway",
      "Host",
      "Application"};

  /**
   * Widths in characters, applied by index to the leading columns; columns past the end of this
   * array get no width set here.
   */
  private static final int[] columnWidths = new int[] {
      10, 10, 4, 10, 5,
      11, 5, 5, 5, 8, 10, 10, 15, 20, 10
      };

  private BorderLayout borderLayout = new BorderLayout();
  /**
   * The anonymous subclass makes every cell read-only.
   */
  private PopupListTable table = new PopupListTable() {
    public final boolean isEditable(int row, int col) {
      return false;
    }
  };
  private DiscoveryModel discoveryModel = new DiscoveryModel();

  private NetworkScanner scanner;
  private Map<String, GenTarget> targets;
  private JToolBar toolBar = new JToolBar();
  private JButton startButton = new JButton();
  private JButton stopButton = new JButton();
  private JButton configButton = new JButton();
  private UserConfigFile config;
  private Vector scanItems = new Vector(5);
  private Vector scanOids = new Vector();
  private GenTarget genTarget;
  private JScrollPane jScrollPane1 = new JScrollPane();
  private JButton addButton = new JButton();
  /**
   * Copy-on-write list: add and remove swap in a modified clone, so fireTargetChanged can walk its
   * snapshot without locking. It is transient, so it is left out of serialization.
   */
  private transient Vector targetListeners;
  private TopologyConfigPanel configPanel;
  private Snmp snmp;
  private ScanTask scanTask;

  /**
   * Order matters. this() builds the UI first, and config must be set before configureColumns
   * reads the instance settings. The config panel must also be loaded before its seed targets are
   * read. The refresh setting is in seconds, so the default 60 becomes 60000 ms.
   */
  public TopologyPanel(UserConfigFile config, MIBRepository rep,
                       Snmp session, Map<String, GenTarget> targets) {
    this();
    this.config = config;
    this.scanner = new NetworkScanner(session);
    this.targets = targets;
    this.snmp = session;
    this.scanTask = new ScanTask();
    discoveryModel.setRepository(rep);
    configureColumns();
    configPanel = new TopologyConfigPanel(config, discoveryModel.getRepository());
    configPanel.setTargets(targets);
    configPanel.load();
    setScanItemsFromTargets(configPanel.getSeedTargets());
    scanTask.addScanListener(discoveryModel);
    scanTask.setMaxHops(this.config.getInteger("mibexplorer.topo.maxhops", 10));
    scanTask.setRefreshInterval(this.config.getInteger("mibexplorer.topo.refresh", 60)*1000);
    // Column 2 is Ping; it is hidden when the scanner cannot ping.
    if (!scanner.isPingAvailable()) {
      table.setColumnHidden(2, true);
    }
  }

  /**
   * Builds only the UI and binds the table to the model. start, stop and configureColumns need the
   * scanner, config and scan task that only the other constructor sets.
   */
  public TopologyPanel() {
    discoveryModel.setNumRows(0);
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    table.setRowLabelDisplay(false);
    table.setDataSource(discoveryModel);
    table.addCellDisplayListener(discoveryModel);
    table.addSelectListener(this);
    for (int i = 0; i < columnWidths.length; i++) {
      table.setCharWidth(i, columnWidths[i]);
    }
  }

  /**
   * Rebuilds scanOids and the model columns from scratch: the nine system OIDs come first, then
   * one OID per configured instance, with its title appended to the fixed column names. Example:
   * two instances give 16 + 2 = 18 column names and 11 scan OIDs. The title list needs at least as
   * many entries as the instance list, or get(i) throws. Returns the full column name array.
   */
  private String[] configureColumns() {
    // Emptying the list first keeps repeated calls from restart from adding duplicate OIDs.
    scanOids.setSize(0);
    Vector oids = new Vector(Arrays.asList(TopoItem.systemOids));

    for (int i = 0; i < TopoItem.systemOids.length; i++) {
      scanOids.add(new ScanOID(TopoItem.systemOids[i], 0));
    }

    Vector vars = config.getArray("mibexplorer.topo.instance");
    Vector titles = config.getArray("mibexplorer.topo.instance.title");

    String[] allColumnNames = new String[columnNames.length + vars.size()];

    System.arraycopy(columnNames, 0, allColumnNames, 0, columnNames.length);

    for (int i = 0; i < vars.size(); i++) {
      allColumnNames[columnNames.length + i] = (String)titles.get(i);
      OID oid = new OID((String)vars.get(i));
      oids.add(oid);
      scanOids.add(new ScanOID(oid, 0));
    }
    discoveryModel.setColumnOIDs(oids);
    discoveryModel.setNumColumns(allColumnNames.length);
    discoveryModel.setColumnLabels(allColumnNames);
    TableSorter sorter = new TableSorter(table,
                                         discoveryModel, new Comparator() {
      public int compare(Object o1, Object o2) {
        // Addresses compare by byte length first, so a 4-byte address sorts before a 16-byte one.
        // Then they compare byte by byte, and finally by port. Example: last bytes 2 and 10 give 2
        // - 10 = -8, so ...2 sorts first, whereas text order would put ...10 first.
        if ((o1 instanceof TransportIpAddress) &&
            (o2 instanceof TransportIpAddress)) {
          TransportIpAddress tisa1 = (TransportIpAddress)o1;
          TransportIpAddress tisa2 = (TransportIpAddress)o2;
          byte[] b1 = tisa1.getInetAddress().getAddress();
          byte[] b2 = tisa2.getInetAddress().getAddress();
          if (b1.length != b2.length) {
            return b1.length - b2.length;
          }
          else {
            for (int i=0; i<b1.length; i++) {
              // Masking with 0xff reads each byte as 0..255. Without it, byte 200 would read as
              // -56 and sort below 100.
              int delta = (b1[i]&0xff) - (b2[i]&0xff);
              if (delta != 0) {
                return delta;
              }
            }
            return tisa1.getPort()-tisa2.getPort();
          }
        }
        // Nulls sort before any value; every other pair, including mixed types, compares by
        // toString text.
        if (o1 == null && o2 == null) {
          return 0;
        }
        if (o1 == null) {
          return -1;
        }
        if (o2 == null) {
          return 1;
        }
        return o1.toString().compareTo(o2.toString());
      }

      // Treats this comparator as equal only to itself.
      public boolean equals(Object comp) {
        if (this == comp) {
          return true;
        }
        return false;
      }
    });
    return allColumnNames;
  }

  private void jbInit() throws Exception {
    this.setLayout(borderLayout);
    startButton.setToolTipText("Start discovery process");
    startButton.setIcon(MIBExplorerFrame.imagePlay16);
    startButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        TopologyPanel.this.restart();
      }
    });
    stopButton.setEnabled(false);
    stopButton.setToolTipText("Stop discovery process");
    stopButton.setIcon(MIBExplorerFrame.imageStop16);
    stopButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Stopping runs on a separate thread, so the click handler returns without waiting for
        // scanner.stop.
        StopDiscoveryThread stopper = new StopDiscoveryThread(TopologyPanel.this);
        stopper.start();
      }
    });
    configButton.setToolTipText(
        "Start here to configure seed targets for the discovery and other properties");
    configButton.setIcon(MIBExplorerFrame.imagePreferences16);
    configButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        TopologyPanel.this.editPreferences();
      }
    });
    addButton.setToolTipText(
        "Add selected target(s) to the MIB Explorer configuration/preferences");
    addButton.setIcon(MIBExplorerFrame.imageAdd16);
    addButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        TopologyPanel.this.addSelected();
      }
    });
    table.setSelectionPolicy(JCTable.SELECT_MULTIRANGE);
    this.add(table, BorderLayout.CENTER);
    this.add(toolBar, BorderLayout.NORTH);
    toolBar.add(startButton, null);
    toolBar.add(stopButton, null);
    toolBar.addSeparator();
    toolBar.add(addButton, null);
    toolBar.addSeparator();
    toolBar.add(configButton, null);
    addButton.setEnabled(false);
  }

  /**
   * Reloads the config panel with the current target map each time, so newly added targets appear.
   * On OK it saves, rebuilds the seeds and refresh interval from the saved settings, and restarts.
   * On cancel nothing changes.
   */
  final void editPreferences() {
    configPanel.setTargets(this.targets);
    configPanel.load();
    int result =
        JOptionPane.showConfirmDialog(this, configPanel, "Discovery Preferences",
                                      JOptionPane.OK_CANCEL_OPTION,
                                      JOptionPane.PLAIN_MESSAGE);
    if (result == JOptionPane.OK_OPTION) {
      configPanel.save();
      this.setScanItemsFromTargets(configPanel.getSeedTargets());
      scanTask.setRefreshInterval(
          config.getInteger("mibexplorer.topo.refresh",60)*1000
      );
      restart();
    }
  }

  /**
   * An empty list falls back to the single target given to setTarget, or to no seeds if none was
   * set. Null entries, such as names no longer in the target map, are skipped.
   */
  public void setScanItemsFromTargets(Vector targets) {
    scanItems = new Vector(targets.size() + 1);
    if (targets.size() == 0) {
      if (genTarget != null) {
        scanItems.add(genTarget.getTarget());
      }
    }
    else {
      for (int j = 0; j < targets.size(); j++) {
        GenTarget trg = (GenTarget)targets.get(j);
        if (trg != null) {
          scanItems.add(trg.getTarget());
        }
      }
    }
  }

  /**
   * Order of steps: stop the running task, empty the table, and re-read the column setup so
   * changed instance OIDs take effect. Then clear the scanned set so that entities found earlier
   * are scanned again.
   */
  public void restart() {
    stop();
    discoveryModel.reset();
    configureColumns();
    scanTask.getScannedEntities().clear();
    start();
  }

  public UserConfigFile getConfig() {
    return config;
  }

  public void start() {
    try {
      // Clearing the seeds makes each start use exactly the current scan items, and not seeds left
      // from earlier runs or added by notifications.
      scanTask.getSeeds().clear();
      for (Iterator it = scanItems.iterator();
           it.hasNext(); ) {
        scanTask.addSeed((Target)it.next());
      }
      // The task gets a copy, so a later configureColumns call cannot change the OID list of a
      // running scan.
      scanTask.setScanOIDs((Vector)scanOids.clone());
      scanner.start(scanTask);

      startButton.setEnabled(false);
      stopButton.setEnabled(true);
      logger.info("Discovering started...");
    }
    catch (Exception ex) {
      ex.printStackTrace();
      logger.error(ex);
    }
  }

  /**
   * When triggered by the stop button, this runs on a StopDiscoveryThread rather than the Swing
   * event thread.
   */
  public void stop() {
    stopButton.setEnabled(false);
    scanner.stop(scanTask);
    logger.warn("Discoverer stopped, found " + scanTask.getScannedEntities().size() +
                " NEs");
    startButton.setEnabled(true);
  }

  public boolean onExit() {
    return false;
  }

  public void setTarget(GenTarget t) {
    this.genTarget = t;
  }

  public void setTargets(Map<String, GenTarget> h) {
    this.targets = h;
  }

  /**
   * The button is disabled while targets are added; addTargets enables it again on both of its
   * return paths.
   */
  final void addSelected() {
    addButton.setEnabled(false);
    addTargets();
  }

  /**
   * A row qualifies only when the row's entity is an SNMPScanEntity; its scan target gives the
   * community or user. Otherwise it is counted as skipped.
   */
  public void addTargets() {
    int[] selection = TableUtils.getSelectedRows(table);
    if (selection.length == 0) {
      JOptionPane.showMessageDialog(this,
                                    "No targets selected!", "No Selection",
                                    JOptionPane.WARNING_MESSAGE);
      addButton.setEnabled(true);
      return;
    }
    int added = 0;
    int skipped = 0;
    for (int i = 0; i < selection.length; i++) {
      // Row labels of the model hold the TopoItem for each row.
      TopoItem item = (TopoItem)discoveryModel.getTableRowLabel(
          selection[i]);
      if (item.getDiscoveredItem() instanceof SNMPScanEntity) {
        SNMPScanEntity entity = (SNMPScanEntity)item.getDiscoveredItem();
        GenTarget target =
            new GenTarget(entity.getScanTarget(), null);
        // For an SNMPv3 target, the USM user is looked up by the target's engine ID and the scan
        // target's security name. Without a stored user, no profile can be built, so the row is
        // skipped.
        if (entity.getScanTarget() instanceof UserTarget) {
          UserTarget usmTarget = (UserTarget)entity.getScanTarget();
          UsmUserEntry user;
          if ((user = snmp.getUSM().getUser(target.getEngineID(),
                                            usmTarget.getSecurityName())) ==
              null) {
            logger.warn("User " + usmTarget.getSecurityName() +
                        " not found in USM! Skipping target " +
                        entity.getScanTarget());
            skipped++;
            continue;
          }
          target.setUser(new UserProfile(
              usmTarget.getSecurityName().toString(), user.getUsmUser()));
        }
        else {
          // The community is the one of the scanned target.
          CommunityTarget commTarget =
              (CommunityTarget)entity.getScanTarget();
          target.setCommunity(commTarget.getCommunity());
        }
        // Each added target is announced to every listener in its own event.
        GenTargetEvent ev = new GenTargetEvent(this, target, 1);
        fireTargetChanged(ev);
        added++;
      }
      else {
        skipped++;
      }
    }
    // Example: three selected rows with one USM user missing report 2 added and 1 skipped, shown
    // as a warning.
    if (skipped == 0) {
      JOptionPane.showMessageDialog(this,
                                    "Added " + added +
                                    " target(s) successfully!",
                                    "Discovered Targets Added",
                                    JOptionPane.INFORMATION_MESSAGE);
    }
    else {
      JOptionPane.showMessageDialog(this,
                                    new String[] {
                                    "Added " + added +
                                    " target(s) successfully, but skipped ",
                                    skipped + " because of insufficient information!"
                                    },
                                    "Discovered Targets Added",
                                    JOptionPane.WARNING_MESSAGE);
    }
    addButton.setEnabled(true);
  }

  public void beforeSelect(JCSelectEvent e) {
  }

  public void select(JCSelectEvent e) {
  }

  /**
   * The add button is enabled only while at least one row is selected.
   */
  public void afterSelect(JCSelectEvent e) {
    addButton.setEnabled(TableUtils.getSelectedRows(table).length > 0);
  }

  public synchronized void removeGenTargetListener(GenTargetListener l) {
    Vector v = targetListeners == null ? null : (Vector)targetListeners.clone();
    if (v != null && v.contains(l)) {
      v.removeElement(l);
      targetListeners = v;
    }
  }


  public synchronized void addGenTargetListener(GenTargetListener l) {
    Vector v = targetListeners == null ? new Vector(2) :
               (Vector)targetListeners.clone();
    if (!v.contains(l)) {
      v.addElement(l);
      targetListeners = v;
    }
  }


  /**
   * Reads the listener vector once. Because add and remove swap in a new vector, listener changes
   * made during dispatch take effect on the next call.
   */
  protected void fireTargetChanged(GenTargetEvent e) {
    if (targetListeners != null) {
      Vector listeners = targetListeners;
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        ( (GenTargetListener) listeners.elementAt(i)).targetChanged(e);
      }
    }
  }

  /**
   * Adds the sender of a notification as a seed by cloning the first seed and replacing only its
   * address. The new seed therefore reuses that seed's community or security settings. With no
   * seeds there is nothing to copy, and the PDU is ignored.
   */
  public void processPdu(CommandResponderEvent event) {
    if (scanTask.getSeeds().size() > 0) {
      if (logger.isInfoEnabled()) {
        logger.info("Adding seed "+event.getPeerAddress()+" received from notification: "+event);
      }
      Target t = scanTask.getSeeds().get(0);
      t = (Target)t.clone();
      t.setAddress(event.getPeerAddress());
      scanTask.addSeed(t);
    }
  }

}
