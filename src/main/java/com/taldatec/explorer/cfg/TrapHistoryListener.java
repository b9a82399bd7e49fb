/*
 * Forwards item events to enableTrapHistory_itemStateChanged on the TrapReceiverSettings panel,
 * whose jbInit registers it on the history check box to switch the file panel.
 */
package com.taldatec.explorer.cfg;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class TrapHistoryListener
        implements ItemListener
{

    private TrapReceiverSettings trapSettings;

    TrapHistoryListener(TrapReceiverSettings trapSettings)
    {
        this.trapSettings = trapSettings;
    }

    public final void itemStateChanged(ItemEvent e)
    {
        trapSettings.enableTrapHistory_itemStateChanged(e);
    }
}
