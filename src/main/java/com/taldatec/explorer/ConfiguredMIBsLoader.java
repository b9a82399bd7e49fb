/*
 * Loads the modules listed in the configuration, then queues the tree rebuild and tree state
 * restore onto the Swing event thread.
 */
package com.taldatec.explorer;

import javax.swing.SwingUtilities;

final class ConfiguredMIBsLoader implements Runnable
{
    final MIBExplorerFrame frame;

    ConfiguredMIBsLoader(MIBExplorerFrame explorerFrame)
    {
        frame = explorerFrame;
    }

    public final void run()
    {
        frame.loadMIBs(frame.getConfiguredModules(), false);
        SwingUtilities.invokeLater(new TreeStateRestorer(this));
    }
}
