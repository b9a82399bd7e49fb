/*
 * Forwards button actions to SnapshotPanel's right refresh handler, which reloads column 1 values
 * from the target on a background thread.
 */
package com.taldatec.explorer.snapshots;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshRightListener implements ActionListener
{
  private SnapshotPanel panel;

  RefreshRightListener(SnapshotPanel panel)
  {
    this.panel = panel;
  }

  public final void actionPerformed(ActionEvent e)
  {
    panel.jButtonRefreshRight_actionPerformed(e);
  }
}
