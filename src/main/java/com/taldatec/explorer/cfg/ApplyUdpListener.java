/*
 * Forwards each action event to applyUDP_actionPerformed on the TransportSettings instance given
 * at construction, so the handling logic stays in that settings panel.
 */
package com.taldatec.explorer.cfg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ApplyUdpListener
        implements ActionListener
{

    private TransportSettings transportSettings;

    ApplyUdpListener(TransportSettings transportSettings)
    {
        this.transportSettings = transportSettings;
    }

    public final void actionPerformed(ActionEvent e)
    {
        transportSettings.applyUDP_actionPerformed(e);
    }
}
