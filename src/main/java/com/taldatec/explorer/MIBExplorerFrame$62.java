/*
 * Builds the API help viewer for index.html from the config URLs, then shows the frame's
 * apiHelpViewer with a listener that saves help state on closing.
 */
package com.taldatec.explorer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MIBExplorerFrame$62
implements ActionListener {
    final MIBExplorerFrame frame;

    MIBExplorerFrame$62(MIBExplorerFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The creation call runs before apiHelpViewer is read on the next line.
        MIBExplorerFrame.createApiHelpViewer(frame, MIBExplorerFrame.buildApiHelpURLs(frame.config, "index.html"));
        frame.apiHelpViewer.initAndShowGUI(new MIBExplorerFrame$62$1(this));
    }
}
