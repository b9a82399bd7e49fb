/*
 * Hands each action event, unchanged, to the panel's jButtonRefreshRight_actionPerformed, so the
 * panel decides what the click does.
 */
package com.taldatec.explorer.snapshots;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SnapshotPanel_jButtonRefreshRight_actionAdapter implements ActionListener {
    private SnapshotPanel panel;
    SnapshotPanel_jButtonRefreshRight_actionAdapter(SnapshotPanel panel) {
        // Set once, so every event goes to this one panel.
        this.panel = panel;
    }
    public void actionPerformed(ActionEvent e) {
        panel.jButtonRefreshRight_actionPerformed(e);
    }

}
