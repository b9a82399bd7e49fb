/*
 * Saves the help state into the frame's configuration when the help window opened from the target
 * dialog is closing.
 */
package com.taldatec.explorer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class TargetHelpWindowListener extends WindowAdapter
{
    private TargetHelpListener helpListener;

    TargetHelpWindowListener(TargetHelpListener listener)
    {
        helpListener = listener;
    }

    public final void windowClosing(WindowEvent event)
    {
        helpListener.dialog.frame.saveHelpState(helpListener.dialog.frame.config);
    }
}
