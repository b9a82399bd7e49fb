/*
 * Handles each response of a walk below the OID of the given tree node's MIB object. Each accepted
 * response goes to a NodeUpdater on the Swing event thread. The walk continues by resending a
 * GETBULK from the last returned OID through the RequestObserver. It ends with requestFinished()
 * on a SET response, when the instance limit is reached, or on an empty response, an exception
 * binding, or an OID that has left the root subtree.
 */
package com.taldatec.explorer;

import com.taldatec.explorer.log.SnmpLogger;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.taldatec.snmp.GenTarget;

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
 * The <code>ResponseListener</code> is what handles responses from remote
 * SNMP agents. When it gets a successful response it invokes the
 * <code>NodeUpdater</code>.
 *
 */
public class ResponseListener implements org.snmp4j.event.ResponseListener
{

  protected Session session;
  protected MIBRepository repository;
  protected JTree tree;
  protected DefaultTreeModel model;
  protected DefaultMutableTreeNode node;
  protected Target target;
  protected GenTarget gtarget;
  protected OID root;
  protected RequestObserver observer;
  protected SnmpLogger logger;
  /**
   * maxInstances of 0 or less means no limit; instanceCount sums the bindings of all responses
   * received so far.
   */
  protected int maxInstances = 0;
  protected int instanceCount = 0;
  protected String displayFormat;

  public ResponseListener(RequestObserver observer, Session session,
                          Target target, GenTarget gtarget,
                          MIBRepository repository,
                          JTree tree, DefaultTreeModel model,
                          DefaultMutableTreeNode node,
                          String displayFormat)
  {
    this.observer = observer;
    this.target = target;
    this.gtarget = gtarget;
    this.session = session;
    this.repository = repository;
    this.logger = new SnmpLogger(repository);
    this.tree = tree;
    this.model = model;
    this.node = node;
    this.displayFormat = displayFormat;
    MIBObject obj = (MIBObject)node.getUserObject();
    // The walk's root is the OID of the node's user object, which must be a MIBObject.
    this.root = new OID(obj.getObjectID().toString());
  }

  public void onResponse(ResponseEvent responseEvent)
  {
    // Removes the request from the session's pending requests before anything else, so it is not
    // delivered again; responses that arrive after the observer was canceled are then dropped.
    session.cancel(responseEvent.getRequest(), this);
    if (observer.isRequestCanceled())
    {
      return;
    }
    if (logger.logResponse(responseEvent, observer))
    {
       VariableBinding[] cur =
          responseEvent.getResponse().toArray();
       instanceCount += cur.length;

       SwingUtilities.invokeLater(
          new NodeUpdater(repository, tree, model, node,
                          displayFormat, cur)
       );

       // For example, with maxInstances 100, responses of 60 and then 50 bindings bring
       // instanceCount to 110, and the walk ends.
       if ((responseEvent.getRequest().getType() == PDU.SET) ||
           ((maxInstances > 0) && (instanceCount >= maxInstances)))
       {
          observer.requestFinished();
       }
       else
       {
          // The walk stops when the response is empty, when its last binding is an exception
          // value, or when the first root.size() arcs of the last OID no longer equal root, that
          // is, when it has left the subtree.
          if ((cur.length <= 0) || cur[cur.length - 1].isException() ||
              (cur[cur.length-1].getOid().
               leftMostCompare(root.size(), root) != 0))
          {
             observer.requestFinished();
          }
          else
          {
             // continue the walk from the last received OID
             PDU pdu = responseEvent.getRequest();
             // The request PDU is reused with one binding that has no value, at the last received
             // OID, so the next GETBULK continues after it.
             pdu.clear();
             VariableBinding[] vbs = new VariableBinding[1];
             vbs[0] = new VariableBinding();
             vbs[0].setOid(cur[cur.length-1].getOid());
             pdu.addAll(vbs);

             try
             {
                observer.resendRequest(PDU.GETBULK, pdu,
                                       gtarget, target,
                                       null, this, null);
             }
             catch (Exception ex)
             {
                observer.requestFinishedWithError("I/O error: "+
                                                  ex.getMessage());
                ex.printStackTrace();
             }
          }
       }
    }
  }

  public void setMaxInstances(int maxInstances)
  {
     this.maxInstances = maxInstances;
  }

}
