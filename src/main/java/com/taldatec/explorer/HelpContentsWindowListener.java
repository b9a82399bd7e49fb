package com.taldatec.explorer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class HelpContentsWindowListener extends WindowAdapter
{
    private HelpContentsListener owner;

    HelpContentsWindowListener(HelpContentsListener listener)
    {
        owner = listener;
    }

    public final void windowClosing(WindowEvent event)
    {
        // Stores the help viewer's state in the frame config when the help window closes.
        owner.frame.saveHelpState(owner.frame.config);
    }
}
