/*
 * Forwards button actions to SnapshotPanel's right restore handler, which asks for restore options
 * and then starts a restore of column 1.
 */
package com.taldatec.explorer.snapshots;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RestoreRightListener implements ActionListener
{
  private SnapshotPanel panel;

  RestoreRightListener(SnapshotPanel panel)
  {
    this.panel = panel;
  }

  public final void actionPerformed(ActionEvent e)
  {
    panel.jButtonRestoreRight_actionPerformed(e);
  }
}
