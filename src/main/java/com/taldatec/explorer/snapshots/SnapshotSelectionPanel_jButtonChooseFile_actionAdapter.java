/*
 * Forwards every action event it receives to chooseSnapshotFile on the stored panel, without
 * passing the event on.
 */
package com.taldatec.explorer.snapshots;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SnapshotSelectionPanel_jButtonChooseFile_actionAdapter implements
    ActionListener {
  SnapshotSelectionPanel adaptee;
  SnapshotSelectionPanel_jButtonChooseFile_actionAdapter(SnapshotSelectionPanel
      adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    // A null adaptee makes each click throw NullPointerException.
    adaptee.chooseSnapshotFile();
  }
}
