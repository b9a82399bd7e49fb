package com.taldatec.explorer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MIBExplorerFrame$17$1$1 extends WindowAdapter
{
    private MIBExplorerFrame$17$1 owner;

    MIBExplorerFrame$17$1$1(MIBExplorerFrame$17$1 listener)
    {
        owner = listener;
    }

    /**
     * Stores the help viewer's state in the frame config when the help window closes.
     */
    public final void windowClosing(WindowEvent event)
    {
        owner.owner.frame.saveHelpState(owner.owner.frame.config);
    }
}
