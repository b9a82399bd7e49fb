/*
 * Forwards each button action to the owning selection panel, which opens the snapshot file chooser
 * and then refreshes wizard state.
 */
package com.taldatec.explorer.snapshots;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ChooseFileListener implements ActionListener
{
  private SnapshotSelectionPanel panel;

  ChooseFileListener(SnapshotSelectionPanel panel)
  {
    this.panel = panel;
  }

  public final void actionPerformed(ActionEvent e)
  {
    panel.chooseSnapshotFile();
  }
}
