/*
 * Writes the values of one snapshot column back to the agent with SNMP SET requests. run works in
 * two passes. The breadth-first walk sends nodes whose repository entry is not an object type one
 * at a time, and collects the column nodes under each table into groups keyed by table and row
 * index. The second pass sends each row group, wrapping rows that have a RowStatus column in
 * destroy, notInService/createAndWait and active steps as the options require. needsRestore
 * decides whether a node takes part. sendRestore splits a list into SETs and blocks on a
 * ResponseWaiter for each one. The node marked flag keeps the walk from sending a grouped node
 * twice and is cleared at the end.
 */
package com.taldatec.explorer.snapshots;

import com.taldatec.explorer.MIBInstance;
import com.taldatec.explorer.SMITableUtils;
import com.taldatec.explorer.log.SnmpLogger;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.ObjectIDFormatException;
import com.taldatec.smiparser.SMI;
import com.taldatec.snmp.GenTarget;
import com.objectspace.jgl.Pair;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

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
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class RestoreTask implements Runnable {
    private static final LogAdapter logger =
        LogFactory.getLogger("Snapshots");

    /**
     * When set, a row with a RowStatus column is set to notInService(2) before its columns are
     * written, and afterwards to active(1) unless its saved status is notInService(2).
     */
    private boolean useNotInServiceState;
    /**
     * Checked in needsRestore: only nodes whose object type has a writable MAX-ACCESS are kept.
     */
    private boolean setWritableOnly;
    /**
     * Checked in needsRestore and when choosing rows to destroy; restricts the restore to
     * instances that differ between the two snapshot columns.
     */
    private boolean setDifferencesOnly;
    private Snmp session;
    private GenTarget target;
    private SnapshotModel snapshotModel;
    private ProgressMonitor progressMonitor;
    private MIBRepository repository;
    private SnmpLogger snmpLogger;
    /**
     * Snapshot column whose instances are written; the other column is addressed as 1 for column 0
     * and otherwise 0.
     */
    private int column2Restore = 0;
    private Runnable finishTask;
    /**
     * Maximum bindings per SET in sendRestore. It must be at least 1, since each pass of the
     * batching loop takes nodes only while its counter is below this value.
     */
    private int maxVBsPerPDU = 10;

    public RestoreTask(Snmp session, GenTarget target,
                       SnapshotModel model, ProgressMonitor pm,
                       Runnable finishTask) {
        this.session = session;
        this.target = target;
        snapshotModel = model;
        progressMonitor = pm;
        repository = model.getRepository();
        snmpLogger = new SnmpLogger(repository);
        this.finishTask = finishTask;
    }

    /**
     * A node with no instance in the restore column qualifies only if its syntax is RowStatus,
     * which lets run destroy that row; such nodes bypass both filters below. Otherwise
     * differences-only mode drops nodes whose compareValues magnitude is below 2, so -1, 0 and 1
     * count as matching. Writable-only mode drops nodes that have no object type or a non-writable
     * access.
     */
    private boolean needsRestore(SnapshotModel.ObjectNode oNode) {
        if (oNode.getInstance(column2Restore) == null) {
            MIBObjectType mot = repository.getObjectType(oNode.getOid());
            if (mot != null && mot.getSyntax().getSyntax().equals("RowStatus")) {
                return true;
            }
            return false;
        }
        if (isSetDifferencesOnly()) {
            if (Math.abs(oNode.compareValues()) < 2) {
                return false;
            }
        }
        MIBObjectType mot = repository.getObjectType(oNode.getOid());
        if (setWritableOnly) {
            if (mot == null || !SMI.isWritable(mot.getAccess())) {
                return false;
            }
        }
        return true;
    }

    public void run() {
        DefaultMutableTreeNode rootNode =
            (DefaultMutableTreeNode)snapshotModel.getRoot();
        // Maps each TableKey to a TreeMap from IndexKey to IndexGroup. Rows are therefore sent
        // table by table and, within a table, shorter indexes first, then in index order.
        TreeMap sortByLength = new TreeMap();
        progressMonitor.setMinimum(0);
        progressMonitor.setMaximum(snapshotModel.getRowCount());
        int cnt = 0;
        // Breadth-first order reaches a table node before its descendants, so the table can mark
        // the column nodes it groups before the walk visits them.
        for (Enumeration en = rootNode.breadthFirstEnumeration();
             en.hasMoreElements() && !progressMonitor.isCanceled();) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)en.nextElement();
            SnapshotModel.ObjectNode oNode;
            if ( (oNode = (SnapshotModel.ObjectNode)node.getUserObject()) != null) {
                // Marked nodes were already placed in a row group by their table.
                if (!oNode.isMarked()) {
                    oNode.setStatus(null);
                    ObjectID oid = oNode.getOid();
                    MIBObject mob = repository.getObject(oid);
                    if (mob instanceof MIBObjectType) {
                        MIBObjectType mot = (MIBObjectType) mob;
                        if (mot.isTable()) {
                            // map table indexes
                            MIBObjectType columnTable = mot;
                            // When the table's index augments another table and exactly one parent
                            // table is found, the parent becomes the key. Its columns then join
                            // the same IndexGroup as the parent's columns with that index, so they
                            // share SETs and RowStatus handling. With zero or several parents the
                            // table keeps its own key.
                            if (mot.getIndexPart().isAugment()) {
                                Vector v = repository.getParentTables(columnTable);
                                if (v.size() == 1) {
                                    columnTable = (MIBObjectType) v.get(0);
                                }
                            }
                            // The depth-first subtree enumeration also yields the table node
                            // itself, after its descendants.
                            for (Enumeration colEnum = node.depthFirstEnumeration();
                                 colEnum.hasMoreElements(); ) {
                                DefaultMutableTreeNode colNode = (DefaultMutableTreeNode)
                                    colEnum.nextElement();
                                SnapshotModel.ObjectNode colNObject = (SnapshotModel.ObjectNode)
                                    colNode.getUserObject();
                                if (needsRestore(colNObject)) {
                                    // The mark stops the outer walk from sending this node again
                                    // as a single instance.
                                    colNObject.setMarked(true);
                                    colNObject.setStatus(null);
                                    try {
                                        Pair splits = repository.getSplittedObjectID(
                                            colNObject.getOid());
                                        // A node whose split yields an empty index belongs to no
                                        // row, so it only advances the counter.
                                        if ((colNObject.getInstance(column2Restore) == null &&
                                             splits.second == null) ||
                                            ((ObjectID)splits.second).size() == 0) {
                                            cnt++;
                                            continue;
                                        }
                                        // A new TableKey is built for each node; the TreeMap finds
                                        // the existing entry through compareTo, not through
                                        // identity.
                                        TableKey key = new TableKey(columnTable);
                                        TreeMap instances = (TreeMap)sortByLength.get(key);
                                        if (instances == null) {
                                            instances = new TreeMap();
                                            sortByLength.put(key, instances);
                                        }
                                        MIBObjectType colObject = repository.getObjectType(
                                            colNObject.getOid());
                                        ObjectID index = (ObjectID)splits.second;
                                        IndexKey ikey = new IndexKey(index);
                                        IndexGroup instGroup = (IndexGroup) instances.get(ikey);
                                        if (instGroup == null) {
                                            instGroup = new IndexGroup(index);
                                            instances.put(ikey, instGroup);
                                        }
                                        // is this a RowStatus object?
                                        if (colObject != null
                                            && colObject.getSyntax().getSyntax().equals(
                                            "RowStatus")) {
                                            // do on restore in separate step
                                            if (colNObject.getInstance(column2Restore) == null &&
                                                (!isSetDifferencesOnly() ||
                                                 colNObject.getInstance(
                                                     column2Restore == 1 ? 0 : 1) != null)) {
                                                // A RowStatus with no value in the restore column
                                                // gets destroy(6) under its own OID, so the second
                                                // pass deletes the row. In differences-only mode
                                                // this happens only when the other snapshot column
                                                // holds that instance.
                                                VariableBinding vb = new VariableBinding(new OID(
                                                    colNObject.getOid().toString()), new Integer32(6));
                                                colNObject.setInstance(new MIBInstance(vb),
                                                                       column2Restore);
                                            }
                                            // The RowStatus node becomes the row's base instance
                                            // and is still added to the instance list below.
                                            instGroup.setBaseInstance(colNObject);
                                        }
                                        instGroup.getInstances().add(colNObject);

                                    } catch (ObjectIDFormatException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                else {
                                    // Nodes that need no restore are counted here; grouped nodes
                                    // are counted when their row is sent.
                                    cnt++;
                                }
                            }
                        }
                    }
                    else {
                        // Any node whose repository entry is not an object type, including a null
                        // lookup, is checked and sent in its own SET.
                        if (needsRestore(oNode)) {
                            progressMonitor.setProgress(++cnt);
                            progressMonitor.setNote(SMITableUtils.getPathSuffixWithIndex(
                                repository, oNode.getOid()));
                            List l = new LinkedList();
                            l.add(oNode);
                            sendRestore(l);
                        }
                    }
                }
            }
            else {
                cnt++;
            }
        }

        // Cancellation is checked only between tables; all rows of the current table are still
        // sent.
        for (Iterator it = sortByLength.keySet().iterator();
             it.hasNext() && !progressMonitor.isCanceled(); ) {
            TableKey tk = (TableKey) it.next();
            TreeMap instGroups = (TreeMap)sortByLength.get(tk);
            for (Iterator iter = instGroups.values().iterator(); iter.hasNext(); ) {
                IndexGroup ig = (IndexGroup)iter.next();
                cnt += ig.getInstances().size();
                progressMonitor.setProgress(cnt);
                // The progress note shows the table OID with the row index appended.
                ObjectID completeIndex = new ObjectID(tk.getObjectType().getOid());
                completeIndex.append(ig.getIndex());
                progressMonitor.setNote(SMITableUtils.getPathSuffixWithIndex(repository,
                    completeIndex));

                // a RowStatus of destroy(6) is sent on its own and then cleared
                if (ig.getBaseInstance() != null) {
                    // A destroy(6) value is sent on its own and the row's other columns are not
                    // written. The instance is then removed from the restore column.
                    if (ig.getBaseInstance().getInstance(column2Restore) != null &&
                        ig.getBaseInstance().getInstance(column2Restore).getValue()
                        != null &&
                        ( (org.snmp4j.smi.Integer32)ig.getBaseInstance().getInstance(
                            column2Restore).
                         getValue()).getValue() == 6) {
                        List bl = new LinkedList();
                        bl.add(ig.getBaseInstance());
                        sendRestore(bl);
                        ig.getBaseInstance().setInstance(null,
                            column2Restore);
                    }
                    else {
                        // first try to set the row to notInService(2)
                        boolean tryToActivate = false;
                        // if this fails with noSuchName, inconsistentValue or
                        // inconsistentName, the row is created with createAndWait(5)
                        if (useNotInServiceState &&
                            ig.getBaseInstance() != null &&
                            ig.getBaseInstance().getInstance(column2Restore) !=
                            null) {
                            ig.getBaseInstance().getInstance(column2Restore).
                                setNewVariable(new Integer32(2));
                            List bl = new LinkedList();
                            bl.add(ig.getBaseInstance());
                            // Tries notInService(2) first. inconsistentName, inconsistentValue or
                            // noSuchName in the response lead to createAndWait(5). A timeout or
                            // send failure returns null, and in that case no createAndWait is
                            // sent.
                            Integer32 statusValue = sendRestore(bl);
                            if (statusValue != null &&
                                (statusValue.getValue() == PDU.inconsistentName ||
                                 statusValue.getValue() == PDU.inconsistentValue ||
                                 statusValue.getValue() == PDU.noSuchName)) {
                                tryToActivate = true;
                            }
                        }
                        List l = new LinkedList();
                        // createAndWait(5) is sent alone before the columns, and the RowStatus
                        // node is then left out of the column SET.
                        if (tryToActivate && ig.getBaseInstance() != null) {
                            // the RowStatus is sent in a separate PDU
                            ig.getBaseInstance().getInstance(column2Restore)
                                .setNewVariable(new Integer32(5));
                            l.add(ig.getBaseInstance());
                            Integer32 statusValue = sendRestore(l);
                            l.clear();
                        }

                        // With notInService handling, the RowStatus node is left out of the column
                        // SET, since it is then sent in its own requests before and after.
                        for (Iterator iterator = ig.getInstances().iterator();
                             iterator.hasNext(); ) {
                            Object instance = iterator.next();
                            if (tryToActivate && instance == ig.getBaseInstance()) {
                                continue;
                            }
                            // Without notInService handling, the RowStatus is sent in the same SET
                            // as the columns with its saved value. With notInService handling, or
                            // when it has no instance, it is left out.
                            if (instance == ig.getBaseInstance() && (useNotInServiceState ||
                                ig.getBaseInstance().getInstance(column2Restore) == null)) {
                                continue;
                            }
                            l.add(instance);
                        }
                        Integer32 statusValue = sendRestore(l);

                        // activate with active(1) unless the saved value is notInService(2)
                        if (useNotInServiceState &&
                            ig.getBaseInstance() != null &&
                            ig.getBaseInstance().getInstance(column2Restore) !=
                            null
                            && ( (Integer32)ig.getBaseInstance().getInstance(
                                column2Restore).
                                getValue()).getValue() != 2) {

                            // The condition compares the saved value from getValue, not the value
                            // placed with setNewVariable. For example, a saved active(1) yields
                            // the sequence 2, columns, 1, while a saved notInService(2) yields 2
                            // and the columns with no final step.
                            ig.getBaseInstance().getInstance(column2Restore).
                                setNewVariable(new Integer32(1));
                            l = new LinkedList();
                            l.add(ig.getBaseInstance());
                            statusValue = sendRestore(l);
                        }
                    }
                }
                else { // no RowStatus
                    // A row without RowStatus is sent as one list, which sendRestore splits into
                    // batches.
                    List l = new LinkedList();
                    for (Iterator iterator = ig.getInstances().iterator();
                         iterator.hasNext(); ) {
                        l.add(iterator.next());
                    }
                    Integer32 statusValue = sendRestore(l);
                }
            }
        }
        snapshotModel.setRestored(true);
        snapshotModel.fireTableChanged(new TableModelEvent(snapshotModel));
        progressMonitor.close();
        // reset unmarks
        for (Enumeration en = rootNode.breadthFirstEnumeration();
             en.hasMoreElements() && !progressMonitor.isCanceled(); ) {
            // Unmarking lets the next restore group these nodes again.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() != null) {
                ((SnapshotModel.ObjectNode) node.getUserObject()).setMarked(false);
            }
        }
        // Runs after the model has fired its table change and the monitor is closed.
        finishTask.run();
    }

    /**
     * Sends the instances in SET requests of at most maxVBsPerPDU bindings
     * each and stops at the first response with an error.
     * @param instances List
     * @return the error status of the last response, or null on timeout
     */
    private Integer32 sendRestore(List instances) {
        Target t = target.getTarget();

        Integer32 rc = null;
        for (Iterator it = instances.iterator(); it.hasNext(); ) {
            // Each pass of the outer loop builds and sends one PDU from the next batch of nodes.
            PDU request = target.makePDU();
            // Holds only the nodes whose binding entered the request, so an error index maps onto
            // this list.
            List l = new LinkedList();
            for (int i = 0; it.hasNext() && i < maxVBsPerPDU; i++) {
                SnapshotModel.ObjectNode node = (SnapshotModel.ObjectNode) it.next();
                // assemble PDU
                VariableBinding vb = new VariableBinding();
                vb.setOid(node.getInstance(column2Restore).getOid());
                // A value set with setNewVariable, such as the RowStatus steps 2, 5 and 1, wins
                // over the saved snapshot value, which plain columns send.
                if (node.getInstance(column2Restore).getNewValue() != null) {
                    vb.setVariable(node.getInstance(column2Restore).getNewValue());
                }
                else {
                    vb.setVariable(node.getInstance(column2Restore).getValue());
                }
                if (vb.getVariable() != null) {
                    request.add(vb);
                    l.add(node);
                }
                else {
                    logger.warn("Could not set NULL for instance: " + vb.getOid());
                    // A node without a value stays out of the request and is marked individually.
                    node.setStatus("Not Restored");
                }
            }
            ResponseWaiter listener = new ResponseWaiter();
            // The monitor is held from sending until wait, so the notify in onResponse cannot come
            // before this thread waits.
            synchronized (listener) {
                try {
                    session.set(request, t, null, listener);
                } catch (IOException ex) {
                    logger.error("Could not send update request: " + ex.getMessage());
                    setMessage(l, "Not restored");
                    rc = null;
                    // A send failure marks only this batch, leaves rc null and moves on to the
                    // next batch.
                    continue;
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
            if (response == null) {
                // On a timeout the batch is marked and, with rc null, the next batch is still
                // sent.
                setMessage(l, "Timeout");
                rc = null;
            }
            else {
                if (response.getErrorStatus() != PDU.noError) {
                    if (response.getErrorIndex() > 0) {
                        // Error indexes start at 1. For example, errorIndex 2 marks l.get(1) with
                        // the error text and the rest of the batch Unchanged; an index outside the
                        // batch, or 0, puts the text on all nodes.
                        int errIndex = response.getErrorIndex();
                        errIndex--;
                        if (errIndex < 0 || errIndex >= l.size()) {
                            setMessage(l, response.getErrorStatusText());
                        }
                        else {
                            setMessage(l, "Unchanged");
                            ((SnapshotModel.ObjectNode)l.get(errIndex)).setStatus(
                                response.getErrorStatusText());
                        }
                    }
                    else {
                        setMessage(l, response.getErrorStatusText());
                    }
                }
                else {
                    setMessage(l, "Restored");
                }
                rc = new Integer32(response.getErrorStatus());
            }
            if (rc != null && rc.getValue() != PDU.noError) {
                // The first error ends the restore of this list. For example, with 25 nodes and a
                // limit of 10, an error in the second batch leaves the last 5 marked Not restored
                // and returns that status.
                for (; it.hasNext(); ) {
                    SnapshotModel.ObjectNode no = (SnapshotModel.ObjectNode) it.next();
                    no.setStatus("Not restored");
                }
                return rc;
            }
        }
        // An empty list sends nothing and returns null.
        return rc;
    }

    private static void setMessage(List nodes, String message) {
        for (Iterator it = nodes.iterator(); it.hasNext(); ) {
            SnapshotModel.ObjectNode oNode = (SnapshotModel.ObjectNode) it.next();
            oNode.setStatus(message);
        }
    }

    public void setUseNotInServiceState(boolean activateAfterUpdate) {
        this.useNotInServiceState = activateAfterUpdate;
    }

    public void setSetWritableOnly(boolean setReadOnly) {
        this.setWritableOnly = setReadOnly;
    }

    public void setSetDifferencesOnly(boolean setDifferencesOnly) {
        this.setDifferencesOnly = setDifferencesOnly;
    }

    public void setSession(Snmp session) {
        this.session = session;
    }

    public void setTarget(GenTarget target) {
        this.target = target;
    }

    public void setSnapshotModel(SnapshotModel snapshotModel) {
        this.snapshotModel = snapshotModel;
    }

    public void setColumn2Restore(int restoreColumn) {
        this.column2Restore = restoreColumn;
    }

    public void setMaxVBsPerPDU(int maxVBsPerPDU) {
        this.maxVBsPerPDU = maxVBsPerPDU;
    }

    public boolean isUseNotInServiceState() {
        return useNotInServiceState;
    }

    public boolean isSetWritableOnly() {
        return setWritableOnly;
    }

    public boolean isSetDifferencesOnly() {
        return setDifferencesOnly;
    }

    public Session getSession() {
        return session;
    }

    public GenTarget getTarget() {
        return target;
    }

    public SnapshotModel getSnapshotModel() {
        return snapshotModel;
    }

    public int getColumn2Restore() {
        return column2Restore;
    }

    public int getMaxVBsPerPDU() {
        return maxVBsPerPDU;
    }

    /**
     * Orders row indexes by length, then by ObjectID comparison; for example, index 5 sorts before
     * 1.2 because it is shorter.
     */
    final class IndexKey implements Comparable {
        private ObjectID index;

        public IndexKey(ObjectID index) {
            this.index = index;
        }

        public final int compareTo(Object obj) {
            int rc = index.size() -
                ( (IndexKey)obj).index.size();
            if (rc == 0) {
                return index.compareTo( ( (IndexKey)obj).index);
            }
            return rc;
        }

        public final boolean equals(Object obj) {
            if (obj instanceof IndexKey) {
                return ( (IndexKey)obj).index.equals(index);
            }
            return false;
        }
    }

    /**
     * One table row: its index, every node to write for it, and its RowStatus node, if there is
     * one, as the base instance.
     */
    final class IndexGroup {
        private ObjectID index;
        private SnapshotModel.ObjectNode baseInstance;
        private List instances;

        public IndexGroup(ObjectID index) {
            this.index = index;
            this.instances = new LinkedList();
        }

        public final List getInstances() {
            return instances;
        }

        public final SnapshotModel.ObjectNode getBaseInstance() {
            return baseInstance;
        }

        public final void setBaseInstance(SnapshotModel.ObjectNode baseInstance) {
            this.baseInstance = baseInstance;
        }

        public final ObjectID getIndex() {
            return index;
        }
    }

    /**
     * Key for tables in a TreeMap. Ordering uses the number of index objects, then the table OID.
     */
    final class TableKey implements Comparable {
        private MIBObjectType objectType;

        public TableKey(MIBObjectType objectType) {
            this.objectType = objectType;
        }

        public final MIBObjectType getObjectType() {
            return objectType;
        }

        /**
         * For example, a table indexed by one object sorts before a table indexed by two, whatever
         * their OIDs. Keys for the same table compare as 0 and share one TreeMap entry.
         */
        public final int compareTo(Object obj) {
            int rc = objectType.getIndexPart().getIndexPart().length -
                ( (TableKey)obj).objectType.getIndexPart().getIndexPart().length;
            if (rc == 0) {
                return new ObjectID(objectType.getOid()).compareTo(
                    new ObjectID( ( (TableKey)obj).objectType.getOid()));
            }
            return rc;
        }

        public final boolean equals(Object obj) {
            if (obj instanceof TableKey) {
                return ( (TableKey)obj).objectType.equals(objectType);
            }
            return false;
        }
    }

    final class ResponseWaiter implements ResponseListener {
        private ResponseEvent event;

        public ResponseWaiter() {
            event = null;
        }

        /**
         * Removes the pending request from the session, stores the event and wakes the thread
         * waiting in sendRestore.
         */
        public final synchronized void onResponse(ResponseEvent event) {
            session.cancel(event.getRequest(), this);
            this.event = event;
            notify();
        }

        public final ResponseEvent getEvent() {
            return event;
        }
    }
}
