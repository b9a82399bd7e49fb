package com.taldatec.explorer;

final class TreeStateRestorer implements Runnable
{
    private ConfiguredMIBsLoader owner;

    TreeStateRestorer(ConfiguredMIBsLoader loader)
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
