package com.taldatec.commons.log;

import com.taldatec.util.UserConfigFile;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Sets the log level of each log category. The levels are kept in the configuration as
 * "log4j.logger.&lt;category&gt;" entries (as log4j reads them) and applied to log4j at once; the
 * given appender is attached to the root logger, so it receives the events of all categories.
 */
public class LogPreferencesPanel extends JPanel {

  public static final String CFG_PREFIX = "log4j.logger.";
  /** Level of a category that has no entry in the configuration. */
  public static final Level DEFAULT_LEVEL = Level.INFO;

  private static final Level[] LEVELS = {
      Level.OFF, Level.FATAL, Level.ERROR, Level.WARN, Level.INFO, Level.DEBUG, Level.TRACE,
      Level.ALL
  };

  private UserConfigFile config;
  private String[] categories;
  private JComboBox[] levelBoxes;

  public LogPreferencesPanel(UserConfigFile config, String[] categories, LogAppender appender) {
    super(new GridBagLayout());
    this.config = config;
    this.categories = categories;
    levelBoxes = new JComboBox[categories.length];
    for (int i = 0; i < categories.length; i++) {
      levelBoxes[i] = new JComboBox(LEVELS);
      add(new JLabel(categories[i] + ":"), new GridBagConstraints(0, i, 1, 1, 0.0, 0.0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
      add(levelBoxes[i], new GridBagConstraints(1, i, 1, 1, 1.0,
          (i == categories.length - 1) ? 1.0 : 0.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
    }
    Logger root = Logger.getRootLogger();
    if ((appender != null) && (root.getAppender(appender.getName()) == null)) {
      root.addAppender(appender);
    }
    load();
    apply();
  }

  /**
   * Shows the levels stored in the configuration.
   */
  public void load() {
    for (int i = 0; i < categories.length; i++) {
      levelBoxes[i].setSelectedItem(getLevel(categories[i]));
    }
  }

  /**
   * Returns the stored level of a category. A stored value may name an appender after the level
   * ("INFO, file"), as log4j allows.
   */
  public Level getLevel(String category) {
    String value = config.get(CFG_PREFIX + category, null);
    if (value == null) {
      return DEFAULT_LEVEL;
    }
    int comma = value.indexOf(',');
    String level = ((comma >= 0) ? value.substring(0, comma) : value).trim();
    return Level.toLevel(level, DEFAULT_LEVEL);
  }

  /**
   * Stores the selected levels (keeping appender names given after them) and applies them.
   */
  public void save() {
    for (int i = 0; i < categories.length; i++) {
      String key = CFG_PREFIX + categories[i];
      String old = config.get(key, null);
      String appenders = "";
      if ((old != null) && (old.indexOf(',') >= 0)) {
        appenders = old.substring(old.indexOf(','));
      }
      config.put(key, levelBoxes[i].getSelectedItem() + appenders);
    }
    apply();
  }

  private void apply() {
    for (int i = 0; i < categories.length; i++) {
      Logger.getLogger(categories[i]).setLevel((Level) levelBoxes[i].getSelectedItem());
    }
  }
}
