/*
 * Forwards button actions to SnapshotPanel's left refresh handler, which reloads column 0 values
 * from the target on a new thread.
 */
package com.taldatec.explorer.snapshots;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshListener implements ActionListener
{
  private SnapshotPanel panel;

  RefreshListener(SnapshotPanel panel)
  {
    this.panel = panel;
  }

  public final void actionPerformed(ActionEvent e)
  {
    panel.jButtonRefresh_actionPerformed(e);
  }
}
