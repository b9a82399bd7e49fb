/*
 * Swing panel that gathers discovery settings in three tabs: seed targets, general settings and
 * user discovery instances. load passes the stored seed target names and the available target map
 * to the seeds tab, and lets the other tabs read the config. save writes the selected seed names
 * back under one key and saves the objects tab. getSeedTargets turns the selected names into
 * GenTarget objects through the targets map, so setTargets must come before load and
 * getSeedTargets.
 */
package com.taldatec.explorer.topology;

import com.taldatec.mib.MIBRepository;
import com.taldatec.snmp.GenTarget;
import com.taldatec.util.UserConfigFile;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class TopologyConfigPanel
    extends JPanel {

  private BorderLayout borderLayout = new BorderLayout();
  private JTabbedPane tabbedPane = new JTabbedPane();
  private UserConfigFile config;
  private SeedsPanel seedsPanel = new SeedsPanel();
  private ObjectsPanel objectsPanel = new ObjectsPanel();
  private GeneralConfigPanel generalConfigPanel = new GeneralConfigPanel();
  private Map<String, GenTarget> targets = new Hashtable<String, GenTarget>(5);


  public TopologyConfigPanel(UserConfigFile config, MIBRepository rep) {
    // Replaces the ObjectsPanel built by the field initializer, because that one has no config or
    // MIB repository.
    objectsPanel = new ObjectsPanel(config, rep);
    setConfig(config);
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void setConfig(UserConfigFile config) {
    this.config = config;
    objectsPanel.setConfig(config);
    generalConfigPanel.setConfig(config);
  }

  public UserConfigFile getConfig() {
    return config;
  }

  public void load() {
    Vector targetList = config.getArray("mibexplorer.topo.targets");
    seedsPanel.setSelectedTargets(targetList);
    seedsPanel.setAvailableTargets(targets);
    seedsPanel.init();
    objectsPanel.load();
    generalConfigPanel.load();
  }

  public void save() {
    config.putArray("mibexplorer.topo.targets", seedsPanel.getSelectedTargets());
    objectsPanel.save();
  }

  public Vector getSeedTargets() {
    int i;
    Vector v = seedsPanel.getSelectedTargets();
    for (i = 0; i < v.size(); i++) {
      // Each selected name is replaced in place by its target. A name missing from the map becomes
      // null, and TopologyPanel.setScanItemsFromTargets skips such entries.
      v.set(i, targets.get((String)v.get(i)));
    }
    return v;
  }

  public void setTargets(Map<String, GenTarget> targets) {
    this.targets = targets;
  }

  public Map<String, GenTarget> getTargets() {
    return targets;
  }

  private void jbInit() throws Exception {
    this.setLayout(borderLayout);
    this.add(tabbedPane, BorderLayout.CENTER);
    tabbedPane.add(seedsPanel, "Seed Targets");
    tabbedPane.add(generalConfigPanel, "General Settings");
    tabbedPane.add(objectsPanel, "User Discovery Instances");
  }
}
