/*
 * Passes every action event unchanged to clearLog_actionPerformed on the BERLogPanel supplied at
 * construction.
 */
package com.taldatec.explorer.ber;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*package*/ final class ClearLogListener implements ActionListener {

  private final BERLogPanel panel;

  ClearLogListener(BERLogPanel panel) {
    this.panel = panel;
  }

  public final void actionPerformed(ActionEvent e) {
    panel.clearLog_actionPerformed(e);
  }
}
