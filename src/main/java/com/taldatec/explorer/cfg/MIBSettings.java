/*
 * Builds a preferences page for the MIB compiler: repository directory, maximum errors per MIB
 * file, lenient compilation, compression, file-name recording and update-if-newer. loadProperties
 * fills the widgets from a UserConfigFile, supplying defaults for missing keys. saveProperties
 * writes the widget state back under the same keys. isOK checks the repository directory and shows
 * an error dialog when it is unusable. The store-filename choice is also copied into a JVM system
 * property, but only on save, not on load.
 */
package com.taldatec.explorer.cfg;

import com.taldatec.common.FilePanel;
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
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MIBSettings extends JPanel implements PreferencesItem {
  private GridBagLayout layout = new GridBagLayout();
  private FilePanel repositoryPathPanel = new FilePanel();
  private JCheckBox lenientCheckBox = new JCheckBox();
  private JLabel warningLabel = new JLabel();
  private JLabel maxErrorsLabel = new JLabel();
  private JCSpinField maxErrorsSpinner = new JCSpinField();
  private JLabel leniencyNoteLabel = new JLabel();
  private JCheckBox compressionCheckBox = new JCheckBox();
  private JCheckBox updateIfNewerCheckBox = new JCheckBox();
  private JCheckBox storeFilenameCheckBox = new JCheckBox();
  
  /**
   * Creates the widgets, sets their texts and places them on the grid; any exception thrown during
   * setup is only printed, so the panel can end up partly built.
   */
  public MIBSettings() {
    repositoryPathPanel.setLabelText("MIB Repository Path:");
    // directory selection mode
    repositoryPathPanel.setMode(FilePanel.MODE_DIRECTORY);
    try {
      this.setLayout(layout);
      lenientCheckBox.setText("Compile MIBs leniently (disables most syntax checks of the MIB compiler)*");
      warningLabel.setFont(new java.awt.Font("Dialog", Font.ITALIC, 10));
      warningLabel.setText("*Warning: Undetected syntax errors may cause application problems!");
      maxErrorsLabel.setText("Maximum Errors / MIB File:");
      leniencyNoteLabel.setFont(new java.awt.Font("Dialog", Font.ITALIC, 10));
      leniencyNoteLabel.setText(" Leniently compiled MIB modules will be marked with '(!)'.");
      compressionCheckBox.setToolTipText("Use GZIP compression to store compiled MIB files.");
      compressionCheckBox.setText("Compress MIB module files in the MIB repository");
      storeFilenameCheckBox.setToolTipText("Record the original file name without directory information in the compiled MIB module.");
      storeFilenameCheckBox.setText("Record file name of the imported MIB file in the MIB repository");
      updateIfNewerCheckBox.setText("When compiling 'new' MIB modules update existing if LAST-UPDATED is newer");
      // Grid rows in use are 0 (path), 2 (max errors), 3 (compression), 4 (lenient), 5 (store
      // filename), 6 and 8; rows 1 and 7 hold nothing. The path panel spans both columns.
      this.add(repositoryPathPanel, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
              ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      // Shares row 6 with updateIfNewerCheckBox; this label is anchored SOUTH while the check box
      // is anchored NORTH, so they sit at opposite edges of the row.
      this.add(warningLabel, new GridBagConstraints(0, 6, 2, 1, 0.0, 0.0
              ,GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
      this.add(maxErrorsLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
      this.add(maxErrorsSpinner, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
              ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
      this.add(lenientCheckBox, new GridBagConstraints(0, 4, 2, 1, 1.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
      this.add(storeFilenameCheckBox, new GridBagConstraints(0, 5, 2, 1, 1.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
      // The only constraint with weighty 1.0, so row 6 absorbs all extra vertical space when the
      // panel is taller than needed.
      this.add(updateIfNewerCheckBox, new GridBagConstraints(0, 6, 2, 1, 1.0, 1.0
              ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
      this.add(leniencyNoteLabel, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 10), 0, 0));
      this.add(compressionCheckBox, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
      // The validator receives 0 and 999 as its integer bounds. The value model is typed Integer
      // with no initial value, which is why loadProperties wraps the stored int in an Integer.
      maxErrorsSpinner.setDataProperties(new DataProperties(new JCIntegerValidator(null, 0, 999, null, true, null, 10, "#,##0.###;-#,##0.###", false, false, false, null, 20), new MutableValueModel(Integer.class, null), new JCInvalidInfo(true, 1, new Color(0, 0, 0, 255), new Color(255, 255, 255, 255))));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  @Override
  public JPanel getPanel() {
    return this;
  }

  @Override
  public String getShortTitle() {
    return "MIB Compiler";
  }

  @Override
  public String getTitle() {
    return "MIB Compiler Settings";
  }

  @Override
  public String getDescription() {
    return "MIB Explorer compiles MIB files into an internal format for faster and more reliable (independent) access to MIB data. The compiled MIB modules are stored in a directory called 'MIB repository' that is exclusively used by MIB Explorer. To create a new MIB repository, specify an empty directory.\nThe maximum parse errors specify the number of errors the MIB compiler should collect before bailing out.\nIf you got a MIB module that has many errors, you might want to compile it with the 'lenient' mode which reduces the error reporting to the absolute minimum. Although this might work in most cases, lenient compiled MIB modules might cause problems - therefore they are marked with '(!)' in the module list.";
  }

  /**
   * An empty string rather than null is returned for the tooltip.
   */
  @Override
  public String getTooltip() {
    return "";
  }
  
  @Override
  public void saveProperties(UserConfigFile config) {
    // Every key here mirrors one read in loadProperties, so a save followed by a load restores the
    // same widget state.
    config.put("mibexplorer.RepositoryPath", repositoryPathPanel.getPath());
    config.putBoolean("mibexplorer.compile.leniently", lenientCheckBox.isSelected());
    // getValue() is cast to Number before taking intValue(), matching the Integer-typed value
    // model of the spinner.
    config.putInteger("mibexplorer.compile.maxerrors", ((Number)maxErrorsSpinner.getValue()).intValue());
    config.putBoolean("mibexplorer.compile.usecompression", compressionCheckBox.isSelected());
    config.putBoolean("mibexplorer.compile.newIfLastUpdateNewer", updateIfNewerCheckBox.isSelected());
    config.putBoolean("mibexplorer.compile.storeFilename", storeFilenameCheckBox.isSelected());
    // String concatenation turns the boolean into "true" or "false"; the property is rewritten on
    // every save so the running JVM reflects the current choice.
    System.setProperty("com.taldatec.smi.storeMIBFileName", ""+storeFilenameCheckBox.isSelected());
  }
  
  @Override
  public boolean isOK() {
    // A relative path such as the default "mibrepository" is resolved by File against the process
    // working directory.
    File f = new File(repositoryPathPanel.getPath());
    // isDirectory() is false for a path that does not exist, so the directory must already exist.
    // For example, a missing "mibrepository" gives ok = false and triggers the dialog.
    boolean ok = (f.isDirectory() && f.canWrite() && f.canRead());
    if (!ok) {
      // A String array passed as the message makes JOptionPane show each element on its own line.
      JOptionPane.showMessageDialog(this, 
              new String[] {
                "The specified MIB repository path '"+f.getPath()+"'",
                "is not a directory or is not readable and writable.",
                "Please choose a valid (e.g. empty) repository directory before saving!"
              },
              "Invalid MIB Repository Path", JOptionPane.ERROR_MESSAGE);
    }
    return ok;
  }

  @Override
  public void loadProperties(UserConfigFile config) {
    // Defaults when a key is absent: path "mibrepository", lenient off, 20 max errors, compression
    // on, update-if-newer on, store filename off.
    repositoryPathPanel.setPath(config.get("mibexplorer.RepositoryPath", "mibrepository"));
    lenientCheckBox.setSelected(config.getBoolean("mibexplorer.compile.leniently", false));
    maxErrorsSpinner.setValue(new Integer(config.getInteger("mibexplorer.compile.maxerrors", 20)));
    compressionCheckBox.setSelected(config.getBoolean("mibexplorer.compile.usecompression", true));
    updateIfNewerCheckBox.setSelected(config.getBoolean("mibexplorer.compile.newIfLastUpdateNewer", true));
    storeFilenameCheckBox.setSelected(config.getBoolean("mibexplorer.compile.storeFilename", false));
  }

}
