package com.taldatec.explorer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MIBExplorerFrame$71$1 extends WindowAdapter
{
    private MIBExplorerFrame$71 owner;

    MIBExplorerFrame$71$1(MIBExplorerFrame$71 listener)
    {
        owner = listener;
    }

    public final void windowClosing(WindowEvent event)
    {
        // Stores the help viewer's state in the frame config when the help window closes.
        owner.frame.saveHelpState(owner.frame.config);
    }
}
