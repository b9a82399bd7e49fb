/*
 * Passes value changes to maxInboundBufferSize_valueChanged on the TransportProtocolSettings
 * instance given at construction; valueChanging has an empty body, so those events are ignored and
 * only valueChanged is passed on.
 */
package com.taldatec.explorer.cfg;

import com.klg.jclass.util.value.JCValueEvent;
import com.klg.jclass.util.value.JCValueListener;

final class MaxInboundBufferListener
        implements JCValueListener
{

    private TransportProtocolSettings transportSettings;

    MaxInboundBufferListener(TransportProtocolSettings transportSettings)
    {
        this.transportSettings = transportSettings;
    }

    public final void valueChanging(JCValueEvent jCValueEvent)
    {}

    public final void valueChanged(JCValueEvent jCValueEvent)
    {
        transportSettings.maxInboundBufferSize_valueChanged(jCValueEvent);
    }
}
