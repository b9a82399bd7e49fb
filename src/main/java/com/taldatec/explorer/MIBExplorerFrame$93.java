package com.taldatec.explorer;

import javax.swing.SwingUtilities;

final class MIBExplorerFrame$93 implements Runnable
{
    final MIBExplorerFrame frame;

    MIBExplorerFrame$93(MIBExplorerFrame explorerFrame)
    {
        frame = explorerFrame;
    }

    public final void run()
    {
        // Loading runs on the calling thread, and the UI follow-up is queued to the event thread
        // afterwards.
        frame.loadMIBs(frame.getConfiguredModules(), false);
        SwingUtilities.invokeLater(new MIBExplorerFrame$93$1(this));
    }
}
