/*
 * Forwards button actions to SnapshotPanel.restoreLeftValues, which asks for restore options and
 * then starts a restore of column 0.
 */
package com.taldatec.explorer.snapshots;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RestoreListener implements ActionListener
{
  private SnapshotPanel panel;

  RestoreListener(SnapshotPanel panel)
  {
    this.panel = panel;
  }

  public final void actionPerformed(ActionEvent e)
  {
    panel.restoreLeftValues();
  }
}
