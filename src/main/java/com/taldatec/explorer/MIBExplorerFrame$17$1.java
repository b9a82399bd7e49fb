package com.taldatec.explorer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Help button listener
final class MIBExplorerFrame$17$1 implements ActionListener
{
    final MIBExplorerFrame$17 owner;

    MIBExplorerFrame$17$1(MIBExplorerFrame$17 dialog)
    {
        owner = dialog;
    }

    public final void actionPerformed(ActionEvent event)
    {
        // The listener is passed so the help state is saved once the help window is closed.
        owner.frame.helpViewer.initAndShowGUI(new MIBExplorerFrame$17$1$1(this));
    }
}
