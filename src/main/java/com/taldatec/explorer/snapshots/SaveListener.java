/*
 * Forwards button actions to SnapshotPanel, which writes the model's left-hand instances to a
 * snapshot file the user picks.
 */
package com.taldatec.explorer.snapshots;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveListener implements ActionListener
{
  private SnapshotPanel panel;

  SaveListener(SnapshotPanel panel)
  {
    this.panel = panel;
  }

  public final void actionPerformed(ActionEvent e)
  {
    panel.jButtonSave_actionPerformed(e);
  }
}
