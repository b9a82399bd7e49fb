package com.taldatec.explorer;

import java.util.EventListener;

/**
 * A <code>UserConfigurationListener</code> listens
 * for changes in the user configuration.
 *
 */
public interface UserConfigurationListener
    extends EventListener {

  /**
   * Is called when the user configuration changed for a given user.
   * @param event a <code>UserConfigurationEvent</code>
   */
  void userConfigChanged(UserConfigurationEvent event);
}
