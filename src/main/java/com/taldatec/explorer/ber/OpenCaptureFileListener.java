/*
 * Passes every action event unchanged to openCaptureFile_actionPerformed on the BERLogPanel given
 * at construction.
 */
package com.taldatec.explorer.ber;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*package*/ final class OpenCaptureFileListener implements ActionListener {

  private final BERLogPanel panel;

  OpenCaptureFileListener(BERLogPanel panel) {
    this.panel = panel;
  }

  public final void actionPerformed(ActionEvent e) {
    panel.openCaptureFile_actionPerformed(e);
  }
}
