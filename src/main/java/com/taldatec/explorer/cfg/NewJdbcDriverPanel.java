/*
 * Builds a panel that asks for a JDBC driver class name and the JAR file that holds it. The
 * editable class-name box is filled from the built-in driver list merged with the names stored
 * under the user config key mibexplorer.db.driver.class, with duplicates dropped, sorted, and the
 * first built-in driver preselected. addDrivers refills the box later from a given config. Callers
 * then read the chosen class and path, and use isOK to require that both are non-empty.
 */
package com.taldatec.explorer.cfg;

import com.taldatec.common.FilePanel;
import com.taldatec.util.ExampleFileFilter;
import com.taldatec.util.UserConfigFile;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class NewJdbcDriverPanel
    extends JPanel {
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel jLabelClassName = new JLabel();
  JLabel jLabelJarFile = new JLabel();
  JComboBox driverClass = new JComboBox();
  FilePanel jarFile = new FilePanel();

  public NewJdbcDriverPanel(UserConfigFile userConfig) {
    try {
      initComponents();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    // A set keeps a name that is both built-in and in the user config only once; with a null
    // config nothing is added to the box.
    Set uniqueDrivers = new HashSet();
    uniqueDrivers.addAll(Arrays.asList(MIBExplorerConfig.BUILTIN_DB_DRIVERS));
    if (userConfig != null) {
      uniqueDrivers.addAll(userConfig.getArray("mibexplorer.db.driver.class"));
      String[] drivers = (String[])uniqueDrivers.toArray(new String[uniqueDrivers.size()]);
      // Sorting gives alphabetical order instead of the set's hash order.
      Arrays.sort(drivers);
      for (String driver : drivers) {
        driverClass.addItem(driver);
      }
    }
    // Needs at least one built-in driver. Because initComponents made the box editable, this
    // selection stands even when no items were added.
    driverClass.setSelectedItem(MIBExplorerConfig.BUILTIN_DB_DRIVERS[0]);
  }

  /**
   * Unlike the constructor, this needs a non-null config; old items are cleared first so repeated
   * calls do not pile up entries.
   */
  public void addDrivers(UserConfigFile userConfig) {
    driverClass.removeAllItems();
    Set uniqueDrivers = new HashSet();
    uniqueDrivers.addAll(Arrays.asList(MIBExplorerConfig.BUILTIN_DB_DRIVERS));
    uniqueDrivers.addAll(userConfig.getArray("mibexplorer.db.driver.class"));
    String[] drivers = (String[])uniqueDrivers.toArray(new String[uniqueDrivers.size()]);
    Arrays.sort(drivers);
    for (String driver : drivers) {
      driverClass.addItem(driver);
    }
    driverClass.setSelectedItem(MIBExplorerConfig.BUILTIN_DB_DRIVERS[0]);
  }

  private void initComponents() throws Exception {
    ExampleFileFilter zipFilter = new ExampleFileFilter("jar", "JAR Archive");
    jarFile.setFilter(zipFilter);
    jarFile.setLabelText(null);
    jarFile.setMode(FilePanel.MODE_OPEN);
    jarFile.setSelectionMode(JFileChooser.FILES_ONLY);
    jarFile.setPathTextEnabled(true);
    jarFile.setPath("");
    driverClass.setEditable(true);
    jLabelClassName.setText("JDBC Driver Class Name:");
    this.setLayout(gridBagLayout1);
    jLabelJarFile.setText("Driver JAR File:");
    add(jLabelClassName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                , GridBagConstraints.WEST,
                                                GridBagConstraints.NONE,
                                                new Insets(10, 10, 0, 0), 0, 0));
    // The JAR label spans two columns; both input controls sit in column 2 and take all extra
    // width.
    add(jLabelJarFile, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
                                              , GridBagConstraints.WEST,
                                              GridBagConstraints.NONE,
                                              new Insets(10, 10, 10, 10), 0, 0));
    add(driverClass, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
                                            , GridBagConstraints.CENTER,
                                            GridBagConstraints.HORIZONTAL,
                                            new Insets(10, 10, 10, 10), 0, 0));
    add(jarFile, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0
                                        , GridBagConstraints.CENTER,
                                        GridBagConstraints.HORIZONTAL,
                                        new Insets(0, 0, 0, 0), 0, 0));
  }

  public String getDriverClass() {
    // Since the box is editable, this can be text the user typed rather than a listed name.
    return (String)driverClass.getSelectedItem();
  }

  public String getJarFilePath() {
    return jarFile.getPath();
  }

  /**
   * Both values must be non-empty; text of only spaces still passes.
   */
  public boolean isOK() {
    return getDriverClass() != null && getDriverClass().length() > 0 &&
        getJarFilePath() != null && getJarFilePath().length() > 0;
  }

}
