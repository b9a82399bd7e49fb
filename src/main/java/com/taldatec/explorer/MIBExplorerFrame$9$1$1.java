/*
 * When the help viewer opened from the dialog's Help button is closing, saves the owning frame's
 * help state into its config.
 */
package com.taldatec.explorer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MIBExplorerFrame$9$1$1
extends WindowAdapter {
    private MIBExplorerFrame$9$1 helpListener;

    MIBExplorerFrame$9$1$1(MIBExplorerFrame$9$1 helpListener) {
        this.helpListener = helpListener;
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        this.helpListener.dialog.frame.saveHelpState(this.helpListener.dialog.frame.config);
    }
}
