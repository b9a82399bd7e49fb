package com.taldatec.explorer.cfg;

import java.util.EventListener;

/**
 * Listener for events of type {@link TransportChangeEvent}
 */
public interface TransportChangeListener extends EventListener {

  /**
   * Called for each transport event. The listener may reject the address with setAccepted(false).
   */
  public void transportAddressChanged(TransportChangeEvent evt);

}
