/*
 * Shows the main help at its index page and attaches a closing listener, so the viewer's state is
 * saved into the configuration when the window closes.
 */
package com.taldatec.explorer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Help button listener
final class HelpContentsListener implements ActionListener
{
    final MIBExplorerFrame frame;

    HelpContentsListener(MIBExplorerFrame explorerFrame)
    {
        frame = explorerFrame;
    }

    public final void actionPerformed(ActionEvent e)
    {
        frame.showHelp(MIBExplorerFrame.buildHelpURLs(frame.config, "index.htm"));
        frame.helpViewer.initAndShowGUI(new HelpContentsWindowListener(this));
    }
}
