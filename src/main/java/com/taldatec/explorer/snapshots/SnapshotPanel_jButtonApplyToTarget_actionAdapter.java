/*
 * Passes each action event it receives to the panel given at construction, where restoreLeftValues
 * does the work.
 */
package com.taldatec.explorer.snapshots;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SnapshotPanel_jButtonApplyToTarget_actionAdapter
    implements ActionListener
{
    SnapshotPanel adaptee;

    SnapshotPanel_jButtonApplyToTarget_actionAdapter(SnapshotPanel adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        // The event is dropped here, since restoreLeftValues takes no arguments.
        adaptee.restoreLeftValues();
    }
}
