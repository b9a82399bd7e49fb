/*
 * Forwards each item event to hideSecret_itemStateChanged on the TransportProtocolSettingsDTLS
 * instance given at construction, which holds all of the handling logic.
 */
package com.taldatec.explorer.cfg;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class DtlsSecretToggleListener
        implements ItemListener
{

    private TransportProtocolSettingsDTLS dtlsSettings;

    DtlsSecretToggleListener(TransportProtocolSettingsDTLS dtlsSettings)
    {
        this.dtlsSettings = dtlsSettings;
    }

    public final void itemStateChanged(ItemEvent e)
    {
        dtlsSettings.hideSecret_itemStateChanged(e);
    }
}
