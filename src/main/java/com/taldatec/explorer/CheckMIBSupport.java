/*
 * Checks on a background thread which targets implement a given list of MIB modules, and reports
 * through GenTargetListener events the targets that do not. For each target it walks the modules,
 * probing table objects with GETNEXT and accessible scalar objects with GET, and the first
 * positive answer marks that module as supported. As soon as a target answers but fails to support
 * some module, its remaining modules are skipped and an event with code 2 is fired for it. A
 * target with no SNMP target gets the same code, and a completed scan ends with a code 0 event
 * that carries no target. The listener list is copy-on-write, so firing walks a stable snapshot.
 */
package com.taldatec.explorer;

import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.ObjectID;
import com.taldatec.smiparser.SMI;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.GenTargetEvent;
import com.taldatec.snmp.GenTargetListener;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class CheckMIBSupport
    extends Thread
{
  /**
   * These are the caller's Vectors, used by reference: modules holds MIBModule entries, with null
   * entries skipped, and targets holds GenTarget entries. Changes made by other code during the
   * scan are seen by the loops.
   */
  private Vector modules, targets;
  private Snmp session;
  private JFrame parentFrame;
  /**
   * add and remove swap in a new Vector under the object lock instead of changing this one, and
   * transient keeps the list out of serialized state.
   */
  private transient Vector listeners;

  public CheckMIBSupport(JFrame parentFrame, Snmp session,
                         Vector moduleList, Vector targets)
  {
    this.session = session;
    this.modules = moduleList;
    this.targets = targets;
    this.parentFrame = parentFrame;
  }

  public void run()
  {
    ProgressMonitor progressMonitor = null;
    try {
      GenTarget t = null;
      Target rt = null;
      PDU request = null;
      VariableBinding vb = null;
      PDU response = null;

      // The maximum is modules times targets, so progress counts target-module pairs. With 3
      // modules, the second target's third module reports i*3+mi = 1*3+2 = 5 of 6.
      progressMonitor =
          new ProgressMonitor(this.parentFrame,
                              "Scanning targets for implemented MIBs...",
                              "", 0, modules.size()*this.targets.size());

      for (int i=0; !progressMonitor.isCanceled() &&
           i < this.targets.size(); i++) {
        t = (GenTarget) targets.elementAt(i);
        rt = t.getTarget();
        if (rt != null) {
          MIBModule mod;
          // Stays true unless a module is found unsupported on a target that answered. Modules
          // that send no request leave it unchanged, such as a null entry or a module with no
          // table and no accessible scalar.
          boolean changed = true;
          for (int mi=0; !progressMonitor.isCanceled() &&
               mi < this.modules.size(); mi++) {
            progressMonitor.setNote(rt.toString()+", "+
                                    this.modules.elementAt(mi));
            progressMonitor.setProgress(i*this.modules.size()+mi);
            mod = (MIBModule) this.modules.elementAt(mi);
            boolean supportFound = false;
            boolean targetResponded = false;
            if (mod != null) {
              Enumeration objects = mod.objects();
              while (objects.hasMoreElements() && !progressMonitor.isCanceled()) {
                MIBObject mobj = (MIBObject) objects.nextElement();
                if (mobj instanceof MIBObjectType) {
                  MIBObjectType type = (MIBObjectType) mobj;
                  if (type.isTable()) {
                    request = t.makePDU();
                    vb = new VariableBinding();
                    vb.setOid(new OID(type.getPrintableOid()));
                    request.add(vb);
                    ResponseEvent responseEvent = this.session.getNext(request, rt);
                    response = responseEvent.getResponse();
                    targetResponded = true;
                    // A null response means no answer came within the target's timeout and
                    // retries. The whole scan then stops, and the final code 0 event is not fired.
                    if (response == null) {
                      progressMonitor.close();
                      showTimeoutDialog();
                      return;
                    }
                    else if ((response.getErrorStatus() == PDU.noError) &&
                             (response.size() == 1) &&
                             (!response.get(0).isException())) {
                      // Getting here needs noError, exactly one binding and no exception value
                      // such as noSuchObject or endOfMibView. Any other response moves on to the
                      // module's next object.
                      OID retOid = response.get(0).getOid();
                      if (type.getObjectID().
                        isRootOf(new ObjectID(retOid.toString()))) {
                        supportFound = true;
                        break;
                      }
                    }
                  }
                  else if (!type.isColumnarObject() && // scalar
                           SMI.isAccessible(type.getAccess())) {
                    request = t.makePDU();
                    vb = new VariableBinding();
                    vb.setOid(new OID(type.getPrintableOid()+".0"));
                    request.add(vb);
                    response = session.get(request, rt).getResponse();
                    targetResponded = true;
                    if (response == null) {
                      progressMonitor.close();
                      showTimeoutDialog();
                      return;
                    }
                    else if ((response.getErrorStatus() == PDU.noError) &&
                             (response.size() == 1) &&
                             (!response.get(0).isException())) {
                      supportFound = true;
                      break;
                    }
                  }
                }
              }
              // Only a module that got at least one response, yet no positive one, counts as
              // unsupported. It ends the module loop for this target.
              if ((targetResponded) && (!supportFound)) {
                changed = false;
                break;
              }
            }
          }
          if (!changed) {
            // Listeners run on this scanning thread, not on the Swing event thread.
            this.fireTargetChanged(new GenTargetEvent(this, t, 2));
          }
        }
        else {
          // A target whose getTarget returns null is reported with the same code, without any
          // request being sent.
          this.fireTargetChanged(new GenTargetEvent(this, t, 2));
        }
      }
      progressMonitor.close();
      this.fireTargetChanged(new GenTargetEvent(this, null, 0));
    }
    catch (Exception e) {
      if (progressMonitor != null) {
        progressMonitor.close();
      }
      final String message = e.getMessage();
      // The message is copied into a final local so the Runnable can use it, and the dialog is
      // posted to the event thread. This thread then ends without firing the code 0 event.
      SwingUtilities.invokeLater(new Runnable() {
  public final void run()
  {
    String[] msg = {"An unexpected error occured during scan:",
                    message};
  JOptionPane.showMessageDialog(CheckMIBSupport.this.parentFrame,
                msg,
                    "Internal Error",
                    JOptionPane.ERROR_MESSAGE);
  }});
      e.printStackTrace();
    }
  }

  /**
   * Posts the dialog asynchronously, so the scan thread returns right after calling this.
   */
  private void showTimeoutDialog()
  {
    SwingUtilities.invokeLater(new Runnable() {
  public final void run()
  {
    String[] msg = {"Timeout occured during scan.",
                    "Please check the target's security settings!",
                    "If settings are correct, increase timeout value",
                    "or retries for the target."};
  JOptionPane.showMessageDialog(CheckMIBSupport.this.parentFrame,
                msg,
                    "Timeout",
                    JOptionPane.ERROR_MESSAGE);
  }});
  }

  /**
   * Swaps in a changed clone so that a fire already walking the old Vector is not affected. A
   * listener that is not registered is ignored.
   */
  public synchronized void removeGenTargetListener(GenTargetListener l)
  {
    if (listeners != null && listeners.contains(l)) {
      Vector v = (Vector) listeners.clone();
      v.removeElement(l);
      listeners = v;
    }
  }


  public synchronized void addGenTargetListener(GenTargetListener l)
  {
    // Starts with capacity 2 on first use, and a listener that is already present is not added
    // twice.
    Vector v = (listeners == null) ? new Vector(2) : (Vector) listeners.clone();
    if (!v.contains(l)) {
      v.addElement(l);
      listeners  = v;
    }
  }


  protected void fireTargetChanged(GenTargetEvent event)
  {
    if (listeners != null) {
      // Reads the field once and without the lock. Because add and remove replace the Vector
      // instead of changing it, this snapshot stays fixed during the loop.
      Vector listenersTemp = listeners;
      int count = listenersTemp.size();
      for (int i = 0; i < count; i++) {
        ((GenTargetListener) listenersTemp.elementAt(i)).
            targetChanged(event);
      }
    }
  }
}
