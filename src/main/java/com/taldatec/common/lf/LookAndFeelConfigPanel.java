package com.taldatec.common.lf;

import com.taldatec.util.UserConfigFile;

import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Edits the fonts of the {@link MetalTheme} and, if wanted, resets the tree icons to the
 * defaults. Changes take effect after a restart.
 */
public class LookAndFeelConfigPanel extends JPanel {

  /** Set once the tree icon entries have been written. */
  public static final String CFG_TREE_ICONS = "tree.icons";

  private UserConfigFile config;
  private JComboBox fontName;
  private JSpinner fontSize = new JSpinner(new SpinnerNumberModel(
      MetalTheme.DEFAULT_FONT_SIZE, 6, 48, 1));
  private JCheckBox resetTreeIcons = new JCheckBox("Reset tree icons to defaults");
  private boolean withTreeIcons;

  /**
   * @param withTreeIcons whether the panel offers to reset the tree icons.
   */
  public LookAndFeelConfigPanel(boolean withTreeIcons) {
    super(new GridBagLayout());
    this.withTreeIcons = withTreeIcons;
    String[] families = GraphicsEnvironment.isHeadless() ?
        new String[] { MetalTheme.DEFAULT_FONT_NAME } :
        GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    fontName = new JComboBox(families);
    fontName.setEditable(true);
    add(new JLabel("Font:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
    add(fontName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
    add(new JLabel("Font size:"), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
    add(fontSize, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
    if (withTreeIcons) {
      add(resetTreeIcons, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
    }
    add(new JLabel("*Changes take effect after application restart."),
        new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.SOUTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
  }

  public void setConfig(UserConfigFile config) {
    this.config = config;
    fontName.setSelectedItem(config.get(MetalTheme.CFG_FONT_NAME, MetalTheme.DEFAULT_FONT_NAME));
    fontSize.setValue(Integer.valueOf(
        config.getInteger(MetalTheme.CFG_FONT_SIZE, MetalTheme.DEFAULT_FONT_SIZE)));
    resetTreeIcons.setSelected(false);
  }

  public void save() {
    config.put(MetalTheme.CFG_FONT_NAME, String.valueOf(fontName.getSelectedItem()));
    config.put(MetalTheme.CFG_FONT_SIZE, String.valueOf(fontSize.getValue()));
    if (withTreeIcons && resetTreeIcons.isSelected()) {
      setTreeIconConfig(config);
    }
  }

  /**
   * Sets the tree icon configuration to the defaults: the per-type "tree.icon.*" entries are
   * removed, so the tree shows the look and feel's icons, and the configuration is marked as
   * initialized.
   */
  public static void setTreeIconConfig(UserConfigFile config) {
    java.util.List<String> keys = new java.util.ArrayList<String>();
    for (java.util.Enumeration en = config.properties.propertyNames(); en.hasMoreElements(); ) {
      String key = (String) en.nextElement();
      if (key.startsWith("tree.icon.")) {
        keys.add(key);
      }
    }
    for (String key : keys) {
      config.put(key, null);
    }
    config.put(CFG_TREE_ICONS, "default");
  }
}
