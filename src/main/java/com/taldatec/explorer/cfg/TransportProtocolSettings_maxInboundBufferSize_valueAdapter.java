/*
 * Forwards committed value changes from a JClass value source to the settings object's
 * inbound-buffer-size handler.
 */
package com.taldatec.explorer.cfg;

import com.klg.jclass.util.value.JCValueEvent;
import com.klg.jclass.util.value.JCValueListener;

class TransportProtocolSettings_maxInboundBufferSize_valueAdapter implements JCValueListener
{
    private TransportProtocolSettings target;

    TransportProtocolSettings_maxInboundBufferSize_valueAdapter(TransportProtocolSettings adaptee)
    {
        this.target = adaptee;
    }

    /**
     * Left empty, so in-progress changes are ignored and only the final value reaches the handler.
     */
    public void valueChanging(JCValueEvent e)
    {
    }

    public void valueChanged(JCValueEvent e)
    {
        target.maxInboundBufferSize_valueChanged(e);
    }
}
