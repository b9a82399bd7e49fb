/*
 * Relays each AWT item-state change to the settings object's address handler, passing the event
 * unchanged.
 */
package com.taldatec.explorer.cfg;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class TransportProtocolSettings_address_itemAdapter implements ItemListener
{
    /**
     * Set once at construction; every event goes to this one object.
     */
    private TransportProtocolSettings target;

    TransportProtocolSettings_address_itemAdapter(TransportProtocolSettings adaptee)
    {
        this.target = adaptee;
    }

    public void itemStateChanged(ItemEvent e)
    {
        target.address_itemStateChanged(e);
    }
}
