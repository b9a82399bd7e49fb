/*
 * Rebuilds the frame's MIB tree after the configured modules are loaded, then reapplies the saved
 * tree state to the rebuilt tree.
 */
package com.taldatec.explorer;

final class TreeStateRestorer implements Runnable
{
    private ConfiguredMIBsLoader loader;

    TreeStateRestorer(ConfiguredMIBsLoader loader)
    {
        this.loader = loader;
    }

    public final void run()
    {
        MIBExplorerFrame.rebuildTree(loader.frame);
        loader.frame.loadTreeState();
    }
}
