/*
 * Ignores the event's contents and calls analyseHexInput on the BERLogPanel supplied at
 * construction.
 */
package com.taldatec.explorer.ber;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*package*/ final class PanelCommandListener implements ActionListener {

  private final BERLogPanel panel;

  PanelCommandListener(BERLogPanel panel) {
    this.panel = panel;
  }

  public final void actionPerformed(ActionEvent e) {
    panel.analyseHexInput();
  }
}
