/*
 * Relays each item state change it receives, unchanged, to the enabledUDP_itemStateChanged method
 * of the TransportSettings object given at construction.
 */
package com.taldatec.explorer.cfg;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class TransportSettings_enabledUDP_itemAdapter implements ItemListener {
  /**
   * Set once in the constructor; every forwarded item event goes to it.
   */
  private TransportSettings adaptee;

  TransportSettings_enabledUDP_itemAdapter(TransportSettings adaptee) {
    this.adaptee = adaptee;
  }
  public void itemStateChanged(ItemEvent e) {
    adaptee.enabledUDP_itemStateChanged(e);
  }
}
