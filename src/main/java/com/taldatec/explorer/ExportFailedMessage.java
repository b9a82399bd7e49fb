/*
 * A Runnable that shows the given message lines in an "Export Failed" error dialog, placed over
 * the panel's owner frame.
 */
package com.taldatec.explorer;

import javax.swing.JOptionPane;

final class ExportFailedMessage
    implements Runnable {

  private String[] message;

  MultiVariablePanel panel;

  ExportFailedMessage(MultiVariablePanel panel, String[] message) {
    this.panel = panel;
    this.message = message;
  }

  public final void run() {
    JOptionPane.showMessageDialog(panel.ownerFrame, message,
                                  "Export Failed",
                                  JOptionPane.ERROR_MESSAGE);
  }
}
