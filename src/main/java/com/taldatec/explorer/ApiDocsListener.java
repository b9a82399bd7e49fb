/*
 * Opens the API documentation viewer at its index page. It creates the viewer on the frame before
 * showing it, and attaches a closing listener that saves the help state.
 */
package com.taldatec.explorer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Help button listener
final class ApiDocsListener implements ActionListener
{
    final MIBExplorerFrame frame;

    ApiDocsListener(MIBExplorerFrame explorerFrame)
    {
        frame = explorerFrame;
    }

    public final void actionPerformed(ActionEvent e)
    {
        MIBExplorerFrame.createApiHelpViewer(frame, MIBExplorerFrame.buildApiHelpURLs(frame.config, "index.html"));
        frame.apiHelpViewer.initAndShowGUI(new ApiDocsWindowListener(this));
    }
}
