package com.taldatec.explorer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

 final class MIBExplorerFrame$71 implements ActionListener {
    final MIBExplorerFrame owner;
    MIBExplorerFrame$71(MIBExplorerFrame frame) {
        this.owner = frame;
    }

    public final void actionPerformed(ActionEvent event) {
        URL[] helpUrls = MIBExplorerFrame.buildHelpURLs(this.owner.d_2, "index.html");
        // The help URLs are handed over before the viewer is initialised and shown.
        MIBExplorerFrame.access$12600(this.owner, helpUrls);
        this.owner.ca.initAndShowGUI(new HelpContentsWindowListener(this));
    }
}
