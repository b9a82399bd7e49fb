/*
 * Forwards committed JClass value changes to the settings object's port handler, one call per
 * event.
 */
package com.taldatec.explorer.cfg;

import com.klg.jclass.util.value.JCValueEvent;
import com.klg.jclass.util.value.JCValueListener;

class TransportProtocolSettings_port_valueAdapter implements JCValueListener
{
    private TransportProtocolSettings target;

    TransportProtocolSettings_port_valueAdapter(TransportProtocolSettings adaptee)
    {
        this.target = adaptee;
    }

    /**
     * Intermediate values during an edit are dropped here; no handler runs for them.
     */
    public void valueChanging(JCValueEvent e)
    {
    }

    public void valueChanged(JCValueEvent e)
    {
        target.port_valueChanged(e);
    }
}
