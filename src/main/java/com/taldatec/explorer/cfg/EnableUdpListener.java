/*
 * Forwards each item event to enabledUDP_itemStateChanged on the TransportSettings instance given
 * at construction, keeping the handling in that settings panel.
 */
package com.taldatec.explorer.cfg;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class EnableUdpListener
        implements ItemListener
{

    private TransportSettings transportSettings;

    EnableUdpListener(TransportSettings transportSettings)
    {
        this.transportSettings = transportSettings;
    }

    public final void itemStateChanged(ItemEvent e)
    {
        transportSettings.enabledUDP_itemStateChanged(e);
    }
}
