/*
 * Extends the SNMP4J message dispatcher so that every raw message in both directions is handed to
 * a BER log panel, and every incoming command-responder PDU is counted per peer address. The
 * static block switches SNMP4J statistics to the extended level once per class load, before any
 * instance exists. Received PDUs accumulate in a map guarded by its own monitor.
 * getTargetStatistics copies that map into an address-sorted map, and getTableModel turns the copy
 * into one table row per address and PDU-size key.
 */
package com.taldatec.explorer;

import com.taldatec.explorer.ber.BERLogPanel;
import com.taldatec.snmp.TargetStatistics;
import com.klg.jclass.table.data.JCEditableVectorDataSource;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.SNMP4JSettings;
import org.snmp4j.TransportMapping;
import org.snmp4j.TransportStateReference;
import org.snmp4j.mp.PduHandle;
import org.snmp4j.smi.Address;

/**
 * The <code>ExplorerMessageDispatcher</code> extends the default {@link MessageDispatcherImpl}
 * by performance collection capabilities.
 *
 * @see TargetStatistics
 */
public class ExplorerMessageDispatcher extends MessageDispatcherImpl
{
    static {
        SNMP4JSettings.getSnmp4jStatistics();
        SNMP4JSettings.setSnmp4jStatistics(SNMP4JSettings.Snmp4jStatistics.extended);
    }

    /**
     * Column labels, in the exact order getTableModel appends values to each row; adding or moving
     * a header needs the same change there.
     */
    private static final String[] columnHeaders = new String[] {
        "Address",
        "PDU-Size",
        "Total Messages Sent",
        "Sent/Req. MIN",
        "Sent/Req. MAX",
        "Sent/Req. AVG",
        "Retries MIN",
        "Retries MAX",
        "Retries AVG",
        "Runtime (ms) MIN",
        "Runtime (ms) MAX",
        "Runtime (ms) AVG",
    };

    private BERLogPanel logger;
    /**
     * Written from the dispatcher's receive path and read by callers of getTargetStatistics, so
     * every access synchronizes on this map itself.
     */
    private Map<Address, TargetStatistics> targetStatistics = new HashMap<>();
    /**
     * Prints up to three decimals with no trailing zeros: an average of 2.33333 shows as "2.333",
     * and 4.0 shows as "4".
     */
    private DecimalFormat format = new DecimalFormat("0.###");

    public ExplorerMessageDispatcher(BERLogPanel logger)
    {
        super();
        this.logger = logger;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processMessage(TransportMapping sourceTransport, Address incomingAddress,
        ByteBuffer wholeMessage, TransportStateReference tmStateReference)
    {
        // Incoming bytes are logged before dispatch, so the log entry exists even if processing
        // further down throws.
        logger.processMessage(sourceTransport, incomingAddress, wholeMessage, tmStateReference);
        super.processMessage(sourceTransport, incomingAddress, wholeMessage, tmStateReference);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected <A extends Address> void sendMessage(TransportMapping<? super A> outgoingTransport,
        A targetAddress, byte[] message, TransportStateReference stateReference, long timeout,
        int maxRetries) throws IOException
    {
        super.sendMessage(outgoingTransport, targetAddress, message, stateReference, timeout,
            maxRetries);
        // Outgoing bytes are logged only after the superclass send returns, so an IOException from
        // the send skips the log entry.
        logger.processMessage(outgoingTransport, targetAddress, message, stateReference);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PduHandle createPduHandle()
    {
        // Request IDs still come from the superclass counter; only the type of handle created
        // changes.
        return new MxpPduHandle(getNextRequestID());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void fireProcessPdu(CommandResponderEvent pdu)
    {
        // Listeners are notified first, and statistics are recorded afterwards under the map lock;
        // a TargetStatistics entry is created the first time a peer address is seen.
        super.fireProcessPdu(pdu);
        synchronized (targetStatistics) {
            TargetStatistics ts = targetStatistics.get(pdu.getPeerAddress());
            if (ts == null) {
                ts = new TargetStatistics();
                targetStatistics.put(pdu.getPeerAddress(), ts);
            }
            ts.add(pdu);
        }
    }

    /**
     * Gets a copy of the collected statistics per target address.
     *
     * @return
     *    a <code>Map<Address, TargetStatistics></code> instance.
     */
    public Map<Address, TargetStatistics> getTargetStatistics()
    {
        // The TreeMap orders the snapshot by address; only the map is new, while the
        // TargetStatistics values are the same objects the dispatcher keeps updating.
        Map<Address, TargetStatistics> result = new TreeMap<>();
        synchronized (targetStatistics) {
            result.putAll(targetStatistics);
        }
        return result;
    }

    /**
     * Gets all statistics as a table model.
     *
     * @return
     *    a <code>JCEditableVectorDataSource</code> instance.
     */
    public JCEditableVectorDataSource getTableModel()
    {
        // Building from the sorted snapshot groups rows by address in ascending order and keeps
        // the live map unlocked while the model is filled.
        Map targetStatistics = getTargetStatistics();

        JCEditableVectorDataSource model = new JCEditableVectorDataSource();
        model.setNumColumns(columnHeaders.length);
        model.setNumRows(0);
        for (int i = 0; i < columnHeaders.length; i++) {
            model.setColumnLabel(i, columnHeaders[i]);
        }
        // key: target's address
        for (Iterator it = targetStatistics.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            // these are the PDU sizes (one statistics entry per PDU size)
            Collection pduSizeEntries = ((TargetStatistics) entry.getValue()).getStatisticsKeys();
            for (Iterator pit = pduSizeEntries.iterator(); pit.hasNext();) {
                Integer pduEntry = (Integer) pit.next();
                Vector v = new Vector(model.getNumColumns());
                v.add(entry.getKey());
                // A negative key is shown as "*". Otherwise key n is labelled as the range 5(n-1)
                // to 5n, so key 3 becomes "10 - 15".
                if (pduEntry.intValue() < 0) {
                    v.add("*"); // NON-NLS
                }
                else {
                    v.add((5 * (pduEntry.intValue() - 1)) + " - " + (5 * pduEntry.intValue())); // NON-NLS
                }
                TargetStatistics.RequestStats stats = ((TargetStatistics) entry.getValue()).getStatistics(pduEntry);
                // The count of the total-messages statistic fills "Total Messages Sent", and its
                // min, max and formatted average fill the Sent/Req. columns; the Retries columns
                // come from the response message index, and the Runtime columns come from the
                // runtimes.
                v.add(stats.getTotalMessages().getCount());
                v.add(stats.getTotalMessages().getMin());
                v.add(stats.getTotalMessages().getMax());
                v.add(format.format(stats.getTotalMessages().getAverage()));

                v.add(stats.getResponseMessageIndex().getMin());
                v.add(stats.getResponseMessageIndex().getMax());
                v.add(format.format(stats.getResponseMessageIndex().getAverage()));

                v.add(stats.getRuntimes().getMin());
                v.add(stats.getRuntimes().getMax());
                v.add(format.format(stats.getRuntimes().getAverage()));
                model.addRow(Integer.MAX_VALUE, null, v);
            }
        }
        return model;
    }

}
