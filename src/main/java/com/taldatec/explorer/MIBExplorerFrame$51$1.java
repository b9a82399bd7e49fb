/*
 * When the contents help viewer opened by the sibling action is closing, saves the frame's help
 * state into its config.
 */
package com.taldatec.explorer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MIBExplorerFrame$51$1
extends WindowAdapter {
    private MIBExplorerFrame$51 contentsListener;

    MIBExplorerFrame$51$1(MIBExplorerFrame$51 contentsListener) {
        this.contentsListener = contentsListener;
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        this.contentsListener.frame.saveHelpState(this.contentsListener.frame.config);
    }
}
