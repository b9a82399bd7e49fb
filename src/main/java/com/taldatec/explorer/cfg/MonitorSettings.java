package com.taldatec.explorer.cfg;

import com.taldatec.common.FilePanel;
import com.taldatec.common.PreferencesItem;
import com.taldatec.util.ExampleFileFilter;
import com.taldatec.util.UserConfigFile;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * Preferences page with a single setting: the location of a custom DB mapping XML file.
 */
public class MonitorSettings
    extends JPanel implements PreferencesItem {
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  FilePanel dbConfigFile = new FilePanel();

  public MonitorSettings() {
    try {
      initComponents();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Only column 1 is used. With weighty 1.0 and the NORTH anchor, the file panel stays at the top
   * and takes all spare height.
   */
  private void initComponents() throws Exception {
    this.setLayout(gridBagLayout1);
    dbConfigFile.setLabelText("DB Mapping XML:");
    ExampleFileFilter filter = new ExampleFileFilter("xml", "DB Mapping XML File");
    dbConfigFile.setFilter(filter);
    dbConfigFile.setMode(FilePanel.MODE_OPEN);
    dbConfigFile.setSelectionMode(JFileChooser.FILES_ONLY);
    // An empty default path means no custom mapping file is configured.
    dbConfigFile.setDefaultPath("");
    dbConfigFile.setPathTextEnabled(true);
    add(dbConfigFile, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
                                             , GridBagConstraints.NORTH,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(10, 10, 10, 0), 0, 0));
  }

  /**
   * returns the displayable component
   * @return the panel
   */
  public JPanel getPanel() {
    return this;
  }

  /**
   * short title is displayable on button bar
   * @return title
   */
  public String getShortTitle() {
    return "Monitor";
  }

  /**
   * returns the title of the settings item to be displayed (e.g. in panel title)
   * @return title
   */
  public String getTitle() {
    return "Monitor Settings";
  }

  /**
   * returns description to be displayed by help system
   * @return description
   */
  public String getDescription() {
    return "The Monitor settings section defines properties for relational database " +
        "based monitors. If you plan to use .XML or .MON monitor configuration " +
        "files only, you will not have to change any settings here. " +
        "For using .DBM (database) monitors, you have to specify a JDBC driver " +
        "for your database to be loaded if that driver is not included in " +
        "MIB Explorer.\n\n" +
        "See the online help for the database types and versions which are supported " +
        "out-of-the-box. If your database is not supported yet, you can ask for " +
        "getting it added at support@vendor.example or write your own DB mapping XML " +
        "file and specify its location here.\n\n" +
        "For details on the file format, see the online help.";
  }

  /**
   * returns short description to be used in buttons
   * @return tooltip text
   */
  public String getTooltip() {
    return "";
  }

  /**
   * method to save the relevant settings
   * @param file UserConfigFile
   */
  public void saveProperties(UserConfigFile file) {
    file.put("mibexplorer.db.config.xml", dbConfigFile.getPath());
  }

  /**
   * all data is valid
   * @return true
   */
  public boolean isOK() {
    return true;
  }

  /**
   * load all settings required by this setting
   * @param file UserConfigFile
   */
  public void loadProperties(UserConfigFile file) {
   // The key must match the one written in saveProperties. An empty string is the default when
   // nothing is stored.
   dbConfigFile.setPath(file.get("mibexplorer.db.config.xml", ""));
  }
}
