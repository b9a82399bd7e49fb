/*
 * Forwards each item event from the control it is registered on to address_itemStateChanged of the
 * TransportProtocolSettings instance passed to the constructor, which does the handling.
 */
package com.taldatec.explorer.cfg;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class AddressItemListener
        implements ItemListener
{

    private TransportProtocolSettings transportSettings;

    AddressItemListener(TransportProtocolSettings transportSettings)
    {
        this.transportSettings = transportSettings;
    }

    public final void itemStateChanged(ItemEvent e)
    {
        transportSettings.address_itemStateChanged(e);
    }
}
