/*
 * Forwards each action event to jButtonGenDefaultEngineID_actionPerformed on the SNMPv3Settings
 * instance given at construction, which performs all of the handling.
 */
package com.taldatec.explorer.cfg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EngineIdButtonListener
        implements ActionListener
{

    private SNMPv3Settings snmpv3Settings;

    EngineIdButtonListener(SNMPv3Settings snmpv3Settings)
    {
        this.snmpv3Settings = snmpv3Settings;
    }

    public final void actionPerformed(ActionEvent e)
    {
        snmpv3Settings.jButtonGenDefaultEngineID_actionPerformed(e);
    }
}
