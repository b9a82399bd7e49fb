/*
 * Help action that builds the help URLs for index.html from the frame's config, passes them to the
 * frame, then initialises and shows the help viewer.
 */
package com.taldatec.explorer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

 final class MIBExplorerFrame$71 implements ActionListener {
    final MIBExplorerFrame frame;
    MIBExplorerFrame$71(MIBExplorerFrame frame) {
        this.frame = frame;
    }

    public final void actionPerformed(ActionEvent event) {
        URL[] helpUrls = MIBExplorerFrame.buildHelpURLs(this.frame.config, "index.html");
        this.frame.showHelp(helpUrls);
        this.frame.helpViewer.initAndShowGUI(new HelpContentsWindowListener(this));
    }
}
