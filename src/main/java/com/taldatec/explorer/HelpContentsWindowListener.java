/*
 * Saves the help state into the frame's configuration when the help contents window is closing,
 * using the frame held by the listener that opened it.
 */
package com.taldatec.explorer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class HelpContentsWindowListener extends WindowAdapter
{
    private HelpContentsListener contentsListener;

    HelpContentsWindowListener(HelpContentsListener listener)
    {
        contentsListener = listener;
    }

    public final void windowClosing(WindowEvent event)
    {
        contentsListener.frame.saveHelpState(contentsListener.frame.config);
    }
}
