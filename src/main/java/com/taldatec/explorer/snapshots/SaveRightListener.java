/*
 * Forwards button actions to SnapshotPanel, which writes the model's right-hand instances (those
 * to compare) to a user-chosen snapshot file.
 */
package com.taldatec.explorer.snapshots;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveRightListener implements ActionListener
{
  private SnapshotPanel panel;

  SaveRightListener(SnapshotPanel panel)
  {
    this.panel = panel;
  }

  public final void actionPerformed(ActionEvent e)
  {
    panel.jButtonSaveRight_actionPerformed(e);
  }
}
