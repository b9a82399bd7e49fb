/*
 * Passes item state changes of the file radio button to the selection panel, which toggles the
 * file controls and notifies wizard listeners.
 */
package com.taldatec.explorer.snapshots;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SelectionChangeListener implements ItemListener
{
  private SnapshotSelectionPanel panel;

  SelectionChangeListener(SnapshotSelectionPanel panel)
  {
    this.panel = panel;
  }

  public final void itemStateChanged(ItemEvent e)
  {
    panel.onSourceChanged(e);
  }
}
