package com.taldatec.explorer;

final class MIBExplorerFrame$93$1 implements Runnable
{
    private MIBExplorerFrame$93 owner;

    MIBExplorerFrame$93$1(MIBExplorerFrame$93 loader)
    {
        owner = loader;
    }

    public final void run()
    {
        // Runs on the event thread; tree state is restored only after the repository tree is
        // finished.
        MIBExplorerFrame.rebuildTree(owner.frame);
        owner.frame.loadTreeState();
    }
}
