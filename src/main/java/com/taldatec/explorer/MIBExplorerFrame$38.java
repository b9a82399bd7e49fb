package com.taldatec.explorer;

import org.snmp4j.MessageDispatcher;
import org.snmp4j.Snmp;

final class MIBExplorerFrame$38 extends Snmp
{
    final MIBExplorerFrame frame;

    MIBExplorerFrame$38(MIBExplorerFrame explorerFrame, MessageDispatcher dispatcher)
    {
        super(dispatcher);
        frame = explorerFrame;
    }

    /**
     * Installs the dispatcher that applies the configured INFORM response delay.
     */
    protected final NotificationDispatcher createNotificationDispatcher()
    {
        return new MIBExplorerFrame$38$1(this);
    }
}
