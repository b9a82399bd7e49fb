package com.taldatec.explorer;

final class MIBExplorerFrame$73$1
implements Runnable {
    private MIBExplorerFrame$73 parentRunnable;

    MIBExplorerFrame$73$1(MIBExplorerFrame$73 parentRunnable) {
        this.parentRunnable = parentRunnable;
    }

    @Override
    public final void run() {
        MIBExplorerFrame.rebuildTree(this.parentRunnable.frame);
        this.parentRunnable.frame.loadTreeState();
    }
}
