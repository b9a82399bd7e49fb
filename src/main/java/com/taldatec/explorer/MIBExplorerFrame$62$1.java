/*
 * When the API documentation viewer opened by the sibling action is closing, saves the frame's
 * help state into its config.
 */
package com.taldatec.explorer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MIBExplorerFrame$62$1
extends WindowAdapter {
    private MIBExplorerFrame$62 apiDocsListener;

    MIBExplorerFrame$62$1(MIBExplorerFrame$62 apiDocsListener) {
        this.apiDocsListener = apiDocsListener;
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        this.apiDocsListener.frame.saveHelpState(this.apiDocsListener.frame.config);
    }
}
