package com.taldatec.common;

import javax.swing.JPanel;

import com.taldatec.util.UserConfigFile;

/**
 * A page of the preferences, shown by a {@link PreferencesPanel}.
 */
public interface PreferencesItem {

  /**
   * Returns the panel with the page's settings.
   */
  JPanel getPanel();

  /**
   * Returns the name of the page in the page tree.
   */
  String getShortTitle();

  /**
   * Returns the heading shown above the page.
   */
  String getTitle();

  /**
   * Returns a text explaining the page, or <code>null</code>.
   */
  String getDescription();

  /**
   * Returns the tool tip of the page in the page tree, or <code>null</code>.
   */
  String getTooltip();

  /**
   * Whether the page's settings are valid.
   */
  boolean isOK();

  /**
   * Sets the page's settings from the configuration.
   */
  void loadProperties(UserConfigFile config);

  /**
   * Stores the page's settings into the configuration.
   */
  void saveProperties(UserConfigFile config);
}
