/*
 * Refreshes the values of one snapshot column. It walks the snapshot tree depth-first, collects
 * every node that holds an instance in that column, and sends those nodes in SNMP GET requests of
 * at most maxVBsPerPDU bindings. For each request the calling thread blocks on a ResponseWaiter
 * until the response or timeout event arrives, so run performs the whole refresh synchronously.
 * Outcomes are written as status text on the nodes. At the end the model fires a table change, the
 * progress monitor closes and finishTask runs.
 */
package com.taldatec.explorer.snapshots;

import com.taldatec.explorer.SMITableUtils;
import com.taldatec.explorer.log.SnmpLogger;
import com.taldatec.mib.MIBRepository;
import com.taldatec.snmp.GenTarget;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.ProgressMonitor;
import javax.swing.event.TableModelEvent;
import javax.swing.tree.DefaultMutableTreeNode;

import org.snmp4j.PDU;
import org.snmp4j.Session;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.VariableBinding;

public class RefreshTask implements Runnable {
    private static final LogAdapter logger =
        LogFactory.getLogger("Snapshots");
    private Snmp snmp;
    private GenTarget target;
    private SnapshotModel snapshotModel;
    private ProgressMonitor progressMonitor;
    private MIBRepository repository;
    private SnmpLogger snmpLogger;
    private int column2Update = 0;
    /**
     * Number of nodes collected before a GET is sent; with the default of 1, or any smaller value,
     * each instance goes out in its own request.
     */
    private int maxVBsPerPDU = 1;
    private Runnable finishTask;
    public RefreshTask(Snmp session, GenTarget target,
                       SnapshotModel model, ProgressMonitor pm,
                       Runnable finishTask) {
        this.snmp = session;
        this.target = target;
        this.snapshotModel = model;
        progressMonitor = pm;
        repository = model.getRepository();
        snmpLogger = new SnmpLogger(repository);
        this.finishTask = finishTask;
    }

    public void run() {
        DefaultMutableTreeNode rootNode =
            (DefaultMutableTreeNode)snapshotModel.getRoot();
        TreeMap sortByLength = new TreeMap();
        progressMonitor.setMinimum(0);
        progressMonitor.setMaximum(snapshotModel.getRowCount());
        int cnt = 0;
        List l = new LinkedList();
        // The walk stops as soon as the user cancels the monitor, but a batch that was already
        // collected is still sent after the loop.
        for (Enumeration en = rootNode.depthFirstEnumeration();
             en.hasMoreElements() && !progressMonitor.isCanceled();) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)en.nextElement();
            SnapshotModel.ObjectNode oNode;
            if ((oNode = (SnapshotModel.ObjectNode)node.getUserObject()) != null) {
                // The status of every visited node is cleared, including nodes without an instance
                // in the column, so each node shows only the outcome of this run.
                oNode.setStatus(null);
                if (oNode.getInstance(column2Update) != null) {
                    // Progress advances only for nodes that are requested, measured against a
                    // maximum of the model's row count.
                    progressMonitor.setProgress(++cnt);
                    progressMonitor.setNote(SMITableUtils.getPathSuffixWithIndex(
                        repository,
                        oNode.getOid()));
                    l.add(oNode);
                    if (l.size() >= maxVBsPerPDU) {
                        sendRefresh(l);
                        l.clear();
                    }
                }
            }
        }
        // Sends the last partial batch, which may hold fewer than maxVBsPerPDU nodes.
        if (l.size() > 0) {
            sendRefresh(l);
            l.clear();
        }
        snapshotModel.fireTableChanged(new TableModelEvent(snapshotModel));
        progressMonitor.close();
        finishTask.run();
    }

    /**
     * Builds one GET from the column instance OIDs of the nodes, leaving the values empty, then
     * sends it and waits. It returns null when sending fails or the request times out, and
     * otherwise the response error status; only status text is set on the nodes here.
     */
    private Integer32 sendRefresh(List nodes) {
        Target t = target.getTarget();
        PDU request = target.makePDU();
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            SnapshotModel.ObjectNode node = (SnapshotModel.ObjectNode)it.next();
            // assemble PDU
            VariableBinding vb = new VariableBinding();
            vb.setOid(node.getInstance(column2Update).getOid());
            request.add(vb);
        }
        ResponseWaiter listener = new ResponseWaiter();
        // The listener's monitor is taken before sending so that onResponse, which is synchronized
        // on the same object, cannot call notify before this thread is waiting; wait then releases
        // the monitor.
        synchronized (listener) {
            try {
                snmp.get(request, t, null, listener);
            } catch (IOException ex) {
                logger.error("Could not send refresh request: " + ex.getMessage());
                return null;
            }
            SnmpLogger.logRequest(request, target, false);
            try {
                listener.wait();
            } catch (InterruptedException iex) {
            }
        }
        PDU response = listener.getEvent().getResponse();
        snmpLogger.logResponse(
            listener.getEvent().getPeerAddress(),
            listener.getEvent().getRequest(),
            response,
            false);
        // A null response is how SNMP4J reports a timeout; every node in the batch is marked
        // Timeout and null is returned.
        if (response == null) {
            setMessage(nodes, "Timeout");
            return null;
        }
        else {
            if (response.getErrorStatus() != PDU.noError) {
                // SNMP error indexes count bindings from 1. For example, errorIndex 3 in a
                // five-node batch points at nodes.get(2): that node gets the error text and the
                // other four get Not Refreshed. An index outside the batch puts the error text on
                // every node.
                if (response.getErrorIndex() > 0) {
                    int errIndex = response.getErrorIndex();
                    errIndex--;
                    if (errIndex < 0 || errIndex >= nodes.size()) {
                        setMessage(nodes, response.getErrorStatusText());
                    }
                    else {
                        setMessage(nodes, "Not Refreshed");
                        ((SnapshotModel.ObjectNode)nodes.get(errIndex)).setStatus(
                            response.getErrorStatusText());
                    }
                }
                else {
                    // An error index of 0 ties the error to no binding, so all nodes get its text.
                    setMessage(nodes, response.getErrorStatusText());
                }
            }
            else {
                setMessage(nodes, "Refreshed");
            }
            return new Integer32(response.getErrorStatus());
        }
    }

    private static void setMessage(List nodes, String message) {
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            SnapshotModel.ObjectNode oNode = (SnapshotModel.ObjectNode)it.next();
            oNode.setStatus(message);
        }
    }

    public void setSession(Snmp session) {
        snmp = session;
    }

    public void setTarget(GenTarget target) {
        this.target = target;
    }

    public void setSnapshotModel(SnapshotModel snapshotModel) {
        this.snapshotModel = snapshotModel;
    }

    public void setColumn2Update(int updateColumn) {
        this.column2Update = updateColumn;
    }

    public void setMaxVBsPerPDU(int maxVBsPerPDU) {
        this.maxVBsPerPDU = maxVBsPerPDU;
    }

    public Session getSession() {
        return snmp;
    }

    public GenTarget getTarget() {
        return target;
    }

    public SnapshotModel getSnapshotModel() {
        return snapshotModel;
    }

    public int getColumn2Update() {
        return column2Update;
    }

    public int getMaxVBsPerPDU() {
        return maxVBsPerPDU;
    }

    final class ResponseWaiter implements ResponseListener {
        private ResponseEvent event;

        public ResponseWaiter() {
            event = null;
        }

        /**
         * Removes the pending request from the session before storing the event, then wakes the
         * thread waiting in sendRefresh.
         */
        public final synchronized void onResponse(ResponseEvent event) {
            snmp.cancel(event.getRequest(), this);
            this.event = event;
            notify();
        }

        public final ResponseEvent getEvent() {
            return event;
        }
    }
}
