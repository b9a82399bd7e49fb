/*
 * Relays each item state change, on both selection and deselection, to onSourceChanged on the
 * stored panel, passing the original event unchanged.
 */
package com.taldatec.explorer.snapshots;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SnapshotSelectionPanel_jRadioButtonFile_itemAdapter implements
    ItemListener {
  SnapshotSelectionPanel adaptee;
  SnapshotSelectionPanel_jRadioButtonFile_itemAdapter(SnapshotSelectionPanel
      adaptee) {
    this.adaptee = adaptee;
  }

  public void itemStateChanged(ItemEvent e) {
    adaptee.onSourceChanged(e);
  }
}
