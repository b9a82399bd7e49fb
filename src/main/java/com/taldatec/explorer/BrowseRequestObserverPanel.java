/*
 * Request observer for browse requests. When a request stops, it redraws the frame's browse panel,
 * and it caps the number of requested values at a configured limit.
 */
package com.taldatec.explorer;

import org.snmp4j.Snmp;

/**
 * Request observer that refreshes the browse panel when stopped.
 */
final class BrowseRequestObserverPanel extends RequestObserverPanel
{

    private MIBExplorerFrame frame;

    BrowseRequestObserverPanel(MIBExplorerFrame frame, Snmp snmp, boolean enabled)
    {
        super(snmp, true);
        this.frame = frame;
    }

    public final void stopped()
    {
        frame.browsePanel.display();
    }

    public final int getRequestedValuesLimit()
    {
        // Falls back to 10000 instances when the configuration has no value for this key.
        return frame.config.getInteger("mibexplorer.tree.maxBrowseInstances", 10000);
    }

}
