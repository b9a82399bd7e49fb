/*
 * Passes every action event unchanged to analyzeTextFile_actionPerformed on the BERLogPanel given
 * at construction.
 */
package com.taldatec.explorer.ber;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*package*/ final class AnalyzeTextFileListener implements ActionListener {

  private final BERLogPanel panel;

  AnalyzeTextFileListener(BERLogPanel panel) {
    this.panel = panel;
  }

  public final void actionPerformed(ActionEvent e) {
    panel.analyzeTextFile_actionPerformed(e);
  }
}
