/*
 * On the event thread, rebuilds the frame's tree from the loaded MIBs and only then restores the
 * saved tree state onto it.
 */
package com.taldatec.explorer;

final class MIBExplorerFrame$73$1
implements Runnable {
    private MIBExplorerFrame$73 loader;

    MIBExplorerFrame$73$1(MIBExplorerFrame$73 loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        MIBExplorerFrame.rebuildTree(this.loader.frame);
        this.loader.frame.loadTreeState();
    }
}
