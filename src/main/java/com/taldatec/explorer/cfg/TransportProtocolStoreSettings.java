package com.taldatec.explorer.cfg;

import com.taldatec.util.UserConfigFile;

/**
 * The <code>TransportProtocolStoreSettings</code> provides the methods
 * for the key store and trust store items in the edit panel for transport
 * protocols.
 *
 */
public interface TransportProtocolStoreSettings {

  /**
   * The four text accessors carry the same names as those TransportSettings implements for
   * PreferencesItem.
   */
  String getShortTitle();

  String getTitle();

  String getDescription();

  String getTooltip();

  void saveProperties(UserConfigFile configFile);

  boolean isOKKeyStore();

  boolean isOKTrustStore();

  String getKeyStore();

  String getKeyStorePassword();

  String getTrustStore();

  String getTrustStorePassword();

  void loadProperties(UserConfigFile configFile);

}
