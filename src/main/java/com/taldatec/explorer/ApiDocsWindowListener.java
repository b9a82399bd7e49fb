/*
 * Saves the help state into the frame's configuration when the API documentation window is
 * closing. It reaches the frame through the listener that opened the window.
 */
package com.taldatec.explorer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ApiDocsWindowListener extends WindowAdapter
{
    private ApiDocsListener apiDocsListener;

    ApiDocsWindowListener(ApiDocsListener listener)
    {
        apiDocsListener = listener;
    }

    public final void windowClosing(WindowEvent event)
    {
        apiDocsListener.frame.saveHelpState(apiDocsListener.frame.config);
    }
}
