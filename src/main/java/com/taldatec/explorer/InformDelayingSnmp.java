/*
 * Snmp session whose notification handling uses the INFORM-delaying dispatcher, and which exposes
 * the frame that dispatcher reads its delay setting and logger from.
 */
package com.taldatec.explorer;

import org.snmp4j.MessageDispatcher;
import org.snmp4j.Snmp;

final class InformDelayingSnmp extends Snmp
{
    final MIBExplorerFrame frame;

    InformDelayingSnmp(MIBExplorerFrame explorerFrame, MessageDispatcher dispatcher)
    {
        super(dispatcher);
        frame = explorerFrame;
    }

    protected final NotificationDispatcher createNotificationDispatcher()
    {
        return new InformDelayingDispatcher(this);
    }
}
