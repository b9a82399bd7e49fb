package com.taldatec.explorer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MIBExplorerFrame$82$1 extends WindowAdapter
{
    private MIBExplorerFrame$82 owner;

    MIBExplorerFrame$82$1(MIBExplorerFrame$82 listener)
    {
        owner = listener;
    }

    public final void windowClosing(WindowEvent event)
    {
        // Stores the API help viewer's state in the frame config when its window closes.
        owner.frame.saveHelpState(owner.frame.config);
    }
}
