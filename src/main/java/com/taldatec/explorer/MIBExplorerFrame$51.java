/*
 * Points the frame's help viewer at index.htm, resolved from the config, then shows it with a
 * listener that saves help state on closing.
 */
package com.taldatec.explorer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MIBExplorerFrame$51
implements ActionListener {
    /**
     * This field is package-visible so the closing listener can reach the frame's config.
     */
    final MIBExplorerFrame frame;

    MIBExplorerFrame$51(MIBExplorerFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        frame.showHelp(MIBExplorerFrame.buildHelpURLs(frame.config, "index.htm"));
        frame.helpViewer.initAndShowGUI(new MIBExplorerFrame$51$1(this));
    }
}
