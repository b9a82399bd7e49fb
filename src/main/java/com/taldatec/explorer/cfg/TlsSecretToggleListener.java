/*
 * Forwards each item event to hideSecret_itemStateChanged on the TransportProtocolSettingsTLS
 * instance given at construction, which holds the handling logic.
 */
package com.taldatec.explorer.cfg;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class TlsSecretToggleListener
        implements ItemListener
{

    private TransportProtocolSettingsTLS tlsSettings;

    TlsSecretToggleListener(TransportProtocolSettingsTLS tlsSettings)
    {
        this.tlsSettings = tlsSettings;
    }

    public final void itemStateChanged(ItemEvent e)
    {
        tlsSettings.hideSecret_itemStateChanged(e);
    }
}
