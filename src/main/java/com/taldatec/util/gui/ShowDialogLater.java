package com.taldatec.util.gui;

import java.awt.Dialog;

/**
 * Shows a dialog when run, for handing to SwingUtilities.invokeLater.
 */
public class ShowDialogLater implements Runnable {

  private Dialog dialog;

  public ShowDialogLater(Dialog dialog) {
    this.dialog = dialog;
  }

  public void run() {
    dialog.setVisible(true);
  }
}
