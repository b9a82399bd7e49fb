/*
 * Passes every action event unchanged to saveCaptureFile_actionPerformed on the BERLogPanel given
 * at construction.
 */
package com.taldatec.explorer.ber;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*package*/ final class SaveCaptureFileListener implements ActionListener {

  private final BERLogPanel panel;

  SaveCaptureFileListener(BERLogPanel panel) {
    this.panel = panel;
  }

  public final void actionPerformed(ActionEvent e) {
    panel.saveCaptureFile_actionPerformed(e);
  }
}
