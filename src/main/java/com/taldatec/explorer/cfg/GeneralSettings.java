/*
 * A preferences page that shows two bounded integer spinners and six checkboxes, and copies their
 * values to and from a UserConfigFile. The constructor first lays out the controls in jbInit and
 * then attaches the spinner validators. loadProperties fills every control from the file and
 * saveProperties writes every control back under the same keys. The Swing controls themselves are
 * the only state, so a save writes whatever the user has changed since the last load. Both methods
 * also set the global SNMP4J no-GETBULK flag, so that flag follows whichever of the two ran last.
 */
package com.taldatec.explorer.cfg;

import com.taldatec.common.PreferencesItem;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.field.DataProperties;
import com.klg.jclass.field.JCInvalidInfo;
import com.klg.jclass.field.JCSpinField;
import com.klg.jclass.field.validate.JCIntegerValidator;
import com.klg.jclass.util.value.MutableValueModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.snmp4j.SNMP4JSettings;

/**
 * "General" preferences page. Every key written in saveProperties is read back in loadProperties
 * with a default.
 */
public class GeneralSettings
    extends JPanel implements PreferencesItem {
  /**
   * One GridBagLayout places every control. The grid has rows 0 to 9: column 0 holds the labels,
   * column 1 holds the spinners, and each checkbox spans both columns.
   */
  private GridBagLayout layout = new GridBagLayout();
  private JLabel maxUndoLabel = new JLabel();
  private JCSpinField maxUndoSpin = new JCSpinField();
  private JCheckBox autoLoadMibSet = new JCheckBox();
  private JCheckBox confirmOverwrite = new JCheckBox();
  private JCheckBox enableSetReadonly = new JCheckBox();
  private JCheckBox bitStringSupport = new JCheckBox();
  private JCheckBox noGetBulk = new JCheckBox();
  private JCheckBox multiThreadedRetrieval = new JCheckBox();
  private JLabel restartNote = new JLabel();
  private JLabel maxInstancesLabel = new JLabel();
  private JCSpinField maxInstancesSpin = new JCSpinField();

  /**
   * If jbInit throws, the stack trace is printed and construction goes on, so the validators are
   * still attached, though the layout may be incomplete.
   */
  public GeneralSettings() {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // Undo steps are limited to whole values from 1 to 100. loadProperties defaults to 100, the
    // upper bound.
    maxUndoSpin.setDataProperties(
        new DataProperties(new JCIntegerValidator(null, 1, 100, null, true,
                                                      null, 1, "#,##0.###;-#,##0.###", false,
                                                      false, false, null, 100),
                               new MutableValueModel(Integer.class, null),
                               new JCInvalidInfo(true, 1,
                                                 new Color(0, 0, 0, 255),
                                                 new Color(255, 255, 255, 255))));
    // Instance limit ranges from 0 to 100000, where 0 means no limit as the label says.
    // loadProperties defaults to 10000.
    maxInstancesSpin.setDataProperties(
        new DataProperties(new JCIntegerValidator(null, 0, 100000, null, true,
                                                      null, 1, "#,##0.###;-#,##0.###", false,
                                                      false, false, null, 0),
                               new MutableValueModel(Integer.class, null),
                               new JCInvalidInfo(true, 1,
                                                 new Color(0, 0, 0, 255),
                                                 new Color(255, 255, 255, 255))));
  }

  /**
   * Controls are added in a different order from their rows. Only each constraint's gridx and
   * gridy decide where a control appears, so the order of the add calls does not matter.
   */
  private void jbInit() throws Exception {
    this.setLayout(layout);
    maxUndoLabel.setText("Maximum number of Undo/Redo steps:");
    autoLoadMibSet.setText("Load a target's associated MIB set (if present) when the target is selected");
    confirmOverwrite.setText("Confirm overwriting files");
    enableSetReadonly.setText("Enable SET for variables with MAX-ACCESS 'read-only'");
    bitStringSupport.setToolTipText("Activates BIT STRING support for backward compatibility with SNMPv2c draft implementations");
    bitStringSupport.setText("Support obsolete RFC 1442 BIT STRING syntax*");
    noGetBulk.setText("Use always GETNEXT instead of GETBULK");
    noGetBulk.setToolTipText("Enable this option for devices that support SNMPv2c/v3 but not GETBULK");
    multiThreadedRetrieval.setText("Multi-threaded column retrieval for wide tables");
    multiThreadedRetrieval.setToolTipText(
        "If table has more columns than PDU size max. columns setting, " +
        "send additional requests immediately");
    // This note explains the asterisk on the BIT STRING checkbox label.
    restartNote.setFont(new java.awt.Font("Tahoma", Font.ITALIC, 11));
    restartNote.setText("* Changing this setting takes effect after restarting MIB Explorer");
    maxInstancesLabel.setText("Maximum number of instances retrieved for MIB tree (0 = no limit):");
    // Weightx 0 keeps the label column at the width of its widest label. This leaves extra width
    // to the spinner column.
    this.add(maxUndoLabel,
             new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                    , GridBagConstraints.WEST,
                                    GridBagConstraints.NONE,
                                    new Insets(10, 10, 10, 10), 0, 0));
    // Row 3 follows the spinner rows, which end at row 2 because the instances label spans rows 1
    // and 2.
    this.add(autoLoadMibSet,
             new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0
                                    , GridBagConstraints.CENTER,
                                    GridBagConstraints.HORIZONTAL,
                                    new Insets(10, 10, 10, 10), 0, 0));
    this.add(enableSetReadonly,
             new GridBagConstraints(0, 4, 2, 1, 1.0, 0.0
                                    , GridBagConstraints.CENTER,
                                    GridBagConstraints.HORIZONTAL,
                                    new Insets(10, 10, 10, 10), 0, 0));
    // Bottom inset 0 on this row and the next two keeps these checkboxes packed closer than the
    // rows above.
    this.add(bitStringSupport,
             new GridBagConstraints(0, 6, 2, 1, 1.0, 0.0
                                    , GridBagConstraints.CENTER,
                                    GridBagConstraints.HORIZONTAL,
                                    new Insets(10, 10, 0, 10), 0, 0));
    this.add(noGetBulk,
             new GridBagConstraints(0, 7, 2, 1, 1.0, 0.0
                                    , GridBagConstraints.CENTER,
                                    GridBagConstraints.HORIZONTAL,
                                    new Insets(10, 10, 0, 10), 0, 0));
    // Only this row has weighty 1.0, so it absorbs the extra height and the rows above stay at the
    // top.
    this.add(multiThreadedRetrieval,
             new GridBagConstraints(0, 8, 2, 1, 1.0, 1.0
                                    , GridBagConstraints.NORTHWEST,
                                    GridBagConstraints.HORIZONTAL,
                                    new Insets(10, 10, 0, 10), 0, 0));
    // Added after rows 6 to 8, but gridy 5 shows this checkbox between the read-only SET row and
    // the BIT STRING row.
    this.add(confirmOverwrite,
             new GridBagConstraints(0, 5, 2, 1, 1.0, 0.0
                                    , GridBagConstraints.NORTH,
                                    GridBagConstraints.HORIZONTAL,
                                    new Insets(10, 10, 10, 10), 0, 0));
    // The note sits in row 9, below the row that takes the spare height. Any extra height
    // therefore appears above the note.
    this.add(restartNote,
             new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0
                                    , GridBagConstraints.CENTER,
                                    GridBagConstraints.NONE,
                                    new Insets(10, 10, 10, 10), 0, 0));
    // Gridheight 2 makes the label span rows 1 and 2, while its spinner occupies only row 2. This
    // keeps the label beside the spinner even though maxUndoSpin also reaches into row 1.
    this.add(maxInstancesLabel,
             new GridBagConstraints(0, 1, 1, 2, 0.0, 0.0
                                    , GridBagConstraints.WEST,
                                    GridBagConstraints.NONE,
                                    new Insets(10, 10, 10, 10), 0, 0));
    this.add(maxInstancesSpin,
             new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                                    , GridBagConstraints.CENTER,
                                    GridBagConstraints.HORIZONTAL,
                                    new Insets(10, 10, 10, 10), 0, 0));
    // This spinner spans rows 0 and 1 and has weightx 1.0, so it widens with the panel. Column 0
    // stays at label width.
    this.add(maxUndoSpin,
             new GridBagConstraints(1, 0, 1, 2, 1.0, 0.0
                                    , GridBagConstraints.CENTER,
                                    GridBagConstraints.HORIZONTAL,
                                    new Insets(10, 10, 10, 10), 0, 0));
  }

  /**
   * Returns this instance itself, not a copy. The control values shown in the dialog are the same
   * ones that saveProperties later reads.
   */
  public JPanel getPanel() {
    return this;
  }

  public String getShortTitle() {
    return "General";
  }

  public String getTitle() {
    return "General Settings";
  }

  public String getDescription() {
    return "";
  }

  public String getTooltip() {
    return "";
  }

  /**
   * Each key here must match the one read in loadProperties. Otherwise a saved value would be
   * ignored on the next load and replaced by its default.
   */
  public void saveProperties(UserConfigFile config) {
    // Assumes both spinners hold a number; a null value would throw when intValue is called.
    config.putInteger("mibexplorer.MaxUndoSteps", ((Number)maxUndoSpin.getValue()).intValue());
    // Each checkbox is stored as a plain boolean of its selected state. The order of the put calls
    // has no effect.
    config.putBoolean("mibexplorer.AutoLoadMIBSet", autoLoadMibSet.isSelected());
    config.putBoolean("mibexplorer.AskBeforeOverwritingFile", confirmOverwrite.isSelected());
    config.putBoolean("mibexplorer.SetReadonly", enableSetReadonly.isSelected());
    config.putBoolean("mibexplorer.BitString", bitStringSupport.isSelected());
    config.putBoolean("mibexplorer.NoGetBulk", noGetBulk.isSelected());
    config.putBoolean("mibexplorer.table.columns.retrieval.multi-threaded",
                      multiThreadedRetrieval.isSelected());
    // The value is stored as entered, so 0 is saved as 0 and keeps its meaning of no limit.
    config.putInteger("mibexplorer.tree.maxBrowseInstances", ((Number)maxInstancesSpin.getValue()).intValue());
    // The no-GETBULK choice is pushed into the global SNMP4J setting at once, so it applies
    // without a restart.
    SNMP4JSettings.setNoGetBulk(noGetBulk.isSelected());
  }

  /**
   * Always valid, because the spinner validators already bound the numeric inputs.
   */
  public boolean isOK() {
    return true;
  }

  public void loadProperties(UserConfigFile config) {
    // When the key is absent the spinner shows 100. For example, a new configuration file gives
    // 100 undo steps.
    maxUndoSpin.setValue(new Integer(config.getInteger("mibexplorer.MaxUndoSteps", 100)));
    // With no stored values, the defaults select loading the MIB set, confirming overwrites and
    // multi-threaded retrieval. They leave read-only SET, BIT STRING support and the GETNEXT-only
    // option cleared.
    autoLoadMibSet.setSelected(config.getBoolean("mibexplorer.AutoLoadMIBSet", true));
    confirmOverwrite.setSelected(config.getBoolean("mibexplorer.AskBeforeOverwritingFile", true));
    enableSetReadonly.setSelected(config.getBoolean("mibexplorer.SetReadonly", false));
    bitStringSupport.setSelected(config.getBoolean("mibexplorer.BitString", false));
    noGetBulk.setSelected(config.getBoolean("mibexplorer.NoGetBulk", false));
    multiThreadedRetrieval.setSelected(
        config.getBoolean("mibexplorer.table.columns.retrieval.multi-threaded", true));
    // An absent key gives 10000 instances. A stored 0 is loaded as 0, which means no limit.
    maxInstancesSpin.setValue(new Integer(config.getInteger("mibexplorer.tree.maxBrowseInstances", 10000)));
    // Applying the flag on load keeps the global SNMP4J setting in step with the stored
    // preference.
    SNMP4JSettings.setNoGetBulk(noGetBulk.isSelected());
  }
}
