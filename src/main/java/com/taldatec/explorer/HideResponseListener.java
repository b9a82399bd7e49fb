package com.taldatec.explorer;

import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.taldatec.snmp.GenTarget;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.snmp4j.PDU;
import org.snmp4j.Session;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * This <code>ResponseListener</code> removes those tree nodes whose
 * subtrees do not contain the OIDs returned in the responses.
 */
public class HideResponseListener
    extends ResponseListener
{
    /**
     * Constructor.
     *
     * @param observer
     *    the <code>RequestObserver</code> observing this request.
     * @param session
     *    the <code>Session</code> used for this request.
     * @param target
     *    the <code>Target</code> to send this request to.
     * @param gtarget
     *    the <code>GenTarget</code> representing the <code>target</code> in the
     *    model.
     * @param mibRepository
     *    the <code>MIBRepository</code>.
     * @param jtree
     *    the <code>JTree</code> visualizing this response.
     * @param model
     *    the <code>DefaultTreeModel</code> used by <code>jtree</code>.
     * @param root
     *    the initiating <code>DefaultMutableTreeNode</code>.
     * @param displayFormat
     *    the display format.
     */
    public HideResponseListener(RequestObserver observer,
                                Session session,
                                Target target,
                                GenTarget gtarget,
                                MIBRepository mibRepository,
                                JTree jtree,
                                DefaultTreeModel model,
                                DefaultMutableTreeNode root,
                                String displayFormat)
    {
        super(observer, session, target, gtarget, mibRepository, jtree, model, root, displayFormat);
    }

    /**
     * Walks forward from node to the next node whose subtree holds the response OID. It descends
     * to the deepest match and returns the node after it in preorder. Every node it passes is
     * removed. Returns null when the walk runs out of nodes.
     */
    private DefaultMutableTreeNode advanceToNextMatch(DefaultMutableTreeNode node, final ObjectID oid)
    {
        while (true) {
            // Every node visited must hold a MIBObject.
            MIBObject mibObject = (MIBObject) node.getUserObject();
            if (mibObject.getObjectID().isRootOf(oid)) {
                // find result at deepest level
                if (node.isLeaf()) {
                    return node.getNextNode();
                }
                node = (DefaultMutableTreeNode) node.getFirstChild();
                continue;
            }
            final DefaultMutableTreeNode toRemove = node;
            // The next sibling is found before removal, climbing through ancestors but never past
            // the initiating node.
            DefaultMutableTreeNode parent = node, nextSibling = node.getNextSibling();
            // find next sibling that is not the initiating node itself
            while ((nextSibling == null)
                && (parent != null)
                && ((parent = (DefaultMutableTreeNode) parent.getParent()) != null)
                && !parent.equals(this.node)) {
                nextSibling = parent.getNextSibling();
            }
            // Removal runs on the event thread and completes before this walk continues.
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public final void run()
                    {
                        model.removeNodeFromParent(toRemove);
                    }
                });
            }
            catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            catch (InvocationTargetException ex) {
                ex.printStackTrace();
            }
            // no more nodes at all (in this subtree)
            if (toRemove.equals(this.node)) {
                return null;
            }
            if (nextSibling != null) {
                node = nextSibling;
            }
            else {
                return null;
            }
        }
    }


    @Override
    public void onResponse(ResponseEvent evt)
    {
        // Cancelling the request here means this listener gets no further callback for it.
        session.cancel(evt.getRequest(), this);
        if (observer.isRequestCanceled()) {
            return;
        }
        if (!logger.logResponse(evt, observer)) {
            return;
        }
        VariableBinding[] response = evt.getResponse().toArray();
        // The walk continues only if the response is non-empty and its last binding is not an SNMP
        // exception such as endOfMibView. Otherwise the request finishes.
        if ((response.length > 0) &&!response[response.length - 1].isException()) {
            DefaultMutableTreeNode frontIterator =
                advanceToNextMatch((DefaultMutableTreeNode) evt.getUserObject(),
                    new ObjectID(response[0].getOid().toString()));
            // always use root from event's user object (not original root!)
            if (frontIterator != null) {

                // still next ?
                OID oid =
                    new OID(((MIBObject) frontIterator.getUserObject()).getOid().toString());
                // The scan stops once the next node's OID no longer starts with root.
                if (oid.leftMostCompare(root.size(), root) != 0) {
                    observer.requestFinished();
                    return;
                }

                // change PDU
                ObjectID retrieveOID = ((MIBObject) frontIterator.getUserObject()).getOid();
                PDU lastRequest = evt.getRequest();
                // PDU.clear() resets max-repetitions to 0, so the value is saved and restored.
                int maxRepetitions = lastRequest.getMaxRepetitions();
                lastRequest.clear();
                lastRequest.setMaxRepetitions(maxRepetitions);
                // The same PDU is reused with a single binding at the next node's OID.
                lastRequest.addAll(new VariableBinding[] {
                    new VariableBinding(new OID(retrieveOID.toString()))
                });
                try {
                    String path = "Scanning subtree " + retrieveOID.toString(); // NON-NLS
                    // start a walk in the next subtree
                    observer.resendRequest(PDU.GETBULK, lastRequest, gtarget, target, frontIterator, this, path);
                }
                catch (Exception iox) {
                    // Any exception from the resend ends the request with an error message.
                    observer.requestFinishedWithError("I/O error: " + iox.getMessage()); //NON-NLS
                    iox.printStackTrace();
                }
                return;
            }
        }
        observer.requestFinished();
    }
}
