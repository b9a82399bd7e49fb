/*
 * Loads the configured MIB modules on the calling thread, then queues the tree rebuild onto the
 * Swing event thread.
 */
package com.taldatec.explorer;

import javax.swing.SwingUtilities;

final class MIBExplorerFrame$73
implements Runnable {
    final MIBExplorerFrame frame;

    MIBExplorerFrame$73(MIBExplorerFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void run() {
        this.frame.loadMIBs(this.frame.getConfiguredModules(), false);
        // Tree changes are deferred to the event thread because loading may run off it.
        SwingUtilities.invokeLater(new MIBExplorerFrame$73$1(this));
    }
}
