/*
 * Forwards item events to enableAutoInhibition_itemStateChanged on the TrapReceiverSettings panel,
 * whose jbInit registers it on the auto-inhibition check box to switch the threshold spinner.
 */
package com.taldatec.explorer.cfg;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class AutoInhibitionListener
        implements ItemListener
{

    private TrapReceiverSettings trapSettings;

    AutoInhibitionListener(TrapReceiverSettings trapSettings)
    {
        this.trapSettings = trapSettings;
    }

    public final void itemStateChanged(ItemEvent e)
    {
        trapSettings.enableAutoInhibition_itemStateChanged(e);
    }
}
