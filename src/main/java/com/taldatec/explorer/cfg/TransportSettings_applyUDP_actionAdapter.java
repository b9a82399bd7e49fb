/*
 * Relays each action event it receives, unchanged, to the applyUDP_actionPerformed method of the
 * TransportSettings object given at construction.
 */
package com.taldatec.explorer.cfg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TransportSettings_applyUDP_actionAdapter implements ActionListener {
  /**
   * Set once in the constructor; every forwarded event goes to it.
   */
  private TransportSettings adaptee;

  TransportSettings_applyUDP_actionAdapter(TransportSettings adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.applyUDP_actionPerformed(e);
  }
}
