/*
 * Handles the dialog's Help button by showing the frame's help viewer with a listener that saves
 * help state when it closes.
 */
package com.taldatec.explorer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MIBExplorerFrame$9$1
implements ActionListener {
    final MIBExplorerFrame$9 dialog;

    MIBExplorerFrame$9$1(MIBExplorerFrame$9 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.dialog.frame.helpViewer.initAndShowGUI(new MIBExplorerFrame$9$1$1(this));
    }
}
