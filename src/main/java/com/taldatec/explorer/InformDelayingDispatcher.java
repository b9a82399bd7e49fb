/*
 * Notification dispatcher that can hold back the response to an INFORM by a configured number of
 * milliseconds. With a positive delay, the response is sent from a four-thread pool created on
 * first use, so the receiving thread does not wait; with zero or less it is sent at once.
 */
package com.taldatec.explorer;

import com.taldatec.util.ThreadPool;

import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.Snmp;

final class InformDelayingDispatcher extends Snmp.NotificationDispatcher
{
    private ThreadPool pool;
    private InformDelayingSnmp snmp;

    InformDelayingDispatcher(InformDelayingSnmp snmp)
    {
        snmp.super();
        this.snmp = snmp;
    }

    protected final void sendInformResponse(final CommandResponderEvent<?> event) throws MessageException
    {
        int delay;
        if ((delay = snmp.frame.config.getInteger("mibexplorer.trap.inform.response.delayMillis", 0)) > 0) {
            if (pool == null) {
                pool = ThreadPool.create("INFORM-DELAY", 4);
            }
            snmp.frame.logger.info("Delaying INFORM response by " + delay + " ms: " + event);
            // The deadline is fixed when the INFORM arrives, so time spent queued in the pool
            // counts against the delay.
            final long deadline = System.nanoTime() + delay * 1000000L;
            Runnable r = () -> {
                long timeLeft = (deadline-System.nanoTime())/1000000;
                // Sleeps only when 1 to 300000 ms remain. For example, a 2000 ms delay picked up
                // 500 ms late sleeps about 1500 ms, while an expired or longer wait sends
                // immediately.
                if ((timeLeft > 0) && (timeLeft <= 300000)) {
                    try {
                        Thread.sleep(timeLeft);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    snmp.frame.logger.info("Sending INFORM response after " + timeLeft + " waiting ms: " + event);
                    InformDelayingDispatcher.super.sendInformResponse(event);
                } catch (MessageException mex) {
                    if (snmp.frame.logger.isWarnEnabled()) {
                        snmp.frame.logger.warn("Failed to send response on INFORM PDU event (" +
                                event + "): " + mex.getMessage());
                    }
                }
            };
            pool.execute(r);
        }
        else {
            super.sendInformResponse(event);
        }
    }
}
