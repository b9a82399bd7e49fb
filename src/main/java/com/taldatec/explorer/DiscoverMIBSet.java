/*
 * Scans one SNMP target on a background thread for each module name the repository manager lists,
 * until it is cancelled, and then lets the user turn the result into a named MIB set. Each module
 * is probed object by object: tables with a GETNEXT that must return an OID under the table, and
 * accessible scalars with a GET of instance .0. The first positive answer adds the module name to
 * resultSet. Every request and response is logged through SnmpLogger, and a timeout asks the user
 * on the event thread whether to continue. After the loop, a Runnable on the event thread shows a
 * selection dialog preselected from resultSet, stores the chosen modules under the target's name,
 * and on confirmation attaches that set to the target and notifies the listener.
 */
package com.taldatec.explorer;

import com.taldatec.common.ModulesSelectionDialog;
import com.taldatec.explorer.log.SnmpLogger;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.taldatec.repository.RepositoryManager;
import com.taldatec.smiparser.ModuleInfo;
import com.taldatec.smiparser.SMI;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.GenTargetEvent;
import com.taldatec.snmp.GenTargetListener;

import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.log.LogFactory;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * The <code>DiscoverMIBSet</code> scans a target engine for object types of
 * all known MIB modules in the repository.
 *
 */
public class DiscoverMIBSet extends Thread {

    private GenTarget target;
    private Snmp snmp;
    private RepositoryManager repositoryManager;
    private MIBExplorerFrame frame;
    /**
     * Holds the names of modules found supported. The scan thread fills it, and the event-thread
     * dialog reads it only after the loop has finished. It starts with capacity 20 and grows by
     * 10.
     */
    private Vector resultSet = new Vector(20, 10);
    private MIBSetPanel mibSetPanel;
    /**
     * Receives a code 0 GenTargetEvent for the target once the user accepts the discovered set.
     */
    private GenTargetListener listener;
    private SnmpLogger logger;
    /**
     * The caller's scan menu item. The finally block re-enables it on every exit, and the timeout
     * dialog also re-enables it when the user stops the scan.
     */
    private JMenuItem menuItem;

    public DiscoverMIBSet(MIBExplorerFrame theFrame, Snmp session,
                          GenTarget t, RepositoryManager rm,
                          MIBRepository repository,
                          MIBSetPanel mibSetPanel,
                          GenTargetListener l,
                          JMenuItem scanMenuItem)
    {
        this.snmp = session;
        this.target = t;
        this.repositoryManager = rm;
        this.frame = theFrame;
        this.mibSetPanel = mibSetPanel;
        this.listener = l;
        this.menuItem = scanMenuItem;
        // Response logging goes through this instance, while requests are logged through the
        // static logRequest.
        this.logger = new SnmpLogger(repository);
    }

    public void run()
    {
        ProgressMonitor progressMonitor = null;
        try {
            Target rt = null;
            PDU request = null;  // The Protocol Data Unit we will send
            VariableBinding vb = null;  // Each variable binding has this form
            PDU response = null;

            // setup
            frame.setMessage("Contacting target...please wait");

            // The module list is read once, so modules added to the repository during the scan are
            // not probed.
            String moduleNames[] = repositoryManager.getModuleNames();

            progressMonitor =
                new ProgressMonitor(frame,
                                    "Scanning target for implemented MIBs...",
                                    "", 0, moduleNames.length);
            // Zero delays make the monitor appear at once, instead of after ProgressMonitor's
            // default waits, so the scan is visible even when the first requests are slow.
            progressMonitor.setMillisToDecideToPopup(0);
            progressMonitor.setMillisToPopup(0);

            // A null result means there is no SNMP target to send to, so the scan ends before any
            // request is made.
            rt = target.getTarget();

            // contact target
            if (rt == null) {
                progressMonitor.close();
                // This modal dialog is shown from the scan thread and blocks it until dismissed.
                // The finally block still queues the menu re-enable afterwards.
                JOptionPane.showMessageDialog(frame,
                        "Could not discover target's engine ID!",
                        "Invalid Target",
                        JOptionPane.ERROR_MESSAGE);
                menuItem.setEnabled(true);
                frame.setMessage(null);
                return;
            }
            else {
                MIBModule mod;
                for (int mi=0; (mi < moduleNames.length) &&
                        !progressMonitor.isCanceled(); mi++) {
                    progressMonitor.setNote(moduleNames[mi]);
                    progressMonitor.setProgress(mi);
                    boolean supportFound = false;
                    // A null module is skipped and never appears in the result set.
                    mod = repositoryManager.getModule(moduleNames[mi], true);
                    if (mod != null) {
                        Enumeration objects = mod.objects();
                        while (objects.hasMoreElements() &&
                               !progressMonitor.isCanceled()) {
                            MIBObject mobj = (MIBObject) objects.nextElement();
                            if (mobj instanceof MIBObjectType) {
                                MIBObjectType type = (MIBObjectType) mobj;
                                // Tables are probed with GETNEXT because the table OID has no
                                // value of its own. Support needs the returned OID to lie under
                                // the table, as when table 1.2.3 is answered with 1.2.3.1.1.7.
                                if (type.isTable()) {
                                    request = target.makePDU();
                                    vb = new VariableBinding();
                                    vb.setOid(new OID(type.getPrintableOid()));
                                    request.add(vb);
                                    SnmpLogger.logRequest(request, target, false);
                                    ResponseEvent responseEvent = snmp.getNext(request, rt);
                                    response = responseEvent.getResponse();
                                    logger.logResponse(
                                            responseEvent.getPeerAddress(), request, response, false);
                                    // On a table timeout, answering OK goes on with the next
                                    // module. Any other answer ends the whole scan. The selection
                                    // dialog is not shown, although the finally block still runs.
                                    if (response == null) {
                                        // The method returns true for any answer other than OK,
                                        // and also when the dialog call itself fails, and that
                                        // ends the scan here. A false result falls through to
                                        // break, which abandons only the current module.
                                        if (confirmContinueAfterTimeout()) {
                                            progressMonitor.close();
                                            return;
                                        }
                                        break;
                                    }
                                    else {
                                        // The status message toggles. Starting from "Contacting
                                        // target...please wait", the first table response sets
                                        // "Target contacted", the next one clears it to null, and
                                        // later responses leave the null message alone. Scalar
                                        // responses never touch the message.
                                        String message = "Target contacted";
                                        if ((frame.getMessage() != null) &&
                                                (!frame.getMessage().equals(message))) {
                                            frame.setMessage(message);
                                        }
                                        else if (frame.getMessage() != null) {
                                            frame.setMessage(null);
                                        }
                                        // Success needs noError, exactly one binding and no
                                        // exception value such as noSuchObject or endOfMibView.
                                        // Otherwise the loop tries the module's next object.
                                        if ((response.getErrorStatus() == PDU.noError) &&
                                                (response.size() == 1) &&
                                                (!response.get(0).isException())) {
                                            OID retOid = response.get(0).getOid();
                                            if (type.getObjectID().
                                                    isRootOf(new ObjectID(retOid.toString()))) {
                                                supportFound = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                else if (!type.isColumnarObject() && // scalar
                                        SMI.isAccessible(type.getAccess())) {
                                    request = this.target.makePDU();
                                    vb = new VariableBinding();
                                    // Scalar instances are addressed with .0, so OID 1.2.5 is
                                    // fetched as 1.2.5.0.
                                    vb.setOid(new OID(type.getPrintableOid()+".0"));
                                    request.add(vb);
                                    SnmpLogger.logRequest(request, this.target, false);
                                    ResponseEvent responseEvent = snmp.get(request, rt);
                                    response = responseEvent.getResponse();
                                    logger.logResponse(responseEvent.getPeerAddress(), request, response, false);
                                    // Answering OK goes on with the next module. Any other answer
                                    // re-enables the menu item, clears the status, and ends the
                                    // whole scan.
                                    if (response == null) {
                                        if (confirmContinueAfterTimeout()) {
                                            progressMonitor.close();
                                            return;
                                        }
                                        break;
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
                        // A module is left out if all its probes failed or if it holds no table or
                        // accessible scalar.
                        if (supportFound) {
                            resultSet.addElement(moduleNames[mi]);
                        }
                    }
                }
            }
            // This point is reached both after a full scan and after a cancel, so the dialog
            // offers whatever modules were found so far.
            frame.setMessage(null);
            progressMonitor.close();
            // The dialog work is posted to the event thread, so run returns right away. The
            // finally block then queues the menu re-enable behind it.
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public final void run() {
                            try {
                                ModuleInfo[] moduleInfos =
                                        DiscoverMIBSet.this.repositoryManager.getModuleInfos();
                                // Used as a set in which each found name maps to itself, and the
                                // dialog receives it as the preselection.
                                Hashtable selected = new Hashtable();
                                Enumeration elements = resultSet.elements();
                                while (elements.hasMoreElements()) {
                                    String currMIB = elements.nextElement().toString();
                                    selected.put(currMIB, currMIB);
                                }
                                ModulesSelectionDialog dialog =
                                        new ModulesSelectionDialog(moduleInfos,
                                                selected,
                                                DiscoverMIBSet.this.frame,
                                                "Implemented MIBs: " + DiscoverMIBSet.this.target.toString(),
                                                true);
                                dialog.setModuleTitle("MIB Set");
                                dialog.setLocationRelativeTo(frame);
                                dialog.setVisible(true);
                                Vector v = dialog.getModules();
                                // A null result returns without creating or selecting a MIB set.
                                if (v == null) return;
                                // The chosen modules are stored and selected under the target's
                                // name even if the user then declines to apply them.
                                DiscoverMIBSet.this.mibSetPanel.putMIBSet(DiscoverMIBSet.this.target.getName(), v);
                                DiscoverMIBSet.this.mibSetPanel.selectMIBSet(DiscoverMIBSet.this.target.getName());
                                String[] msg = {"Replace currently loaded MIBs with this MIB set", "and associate it with current target?"};
                                if ((JOptionPane.showConfirmDialog(frame,
                                        msg,
                                        "MIB Set Confirmation",
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.QUESTION_MESSAGE)) == JOptionPane.YES_OPTION) {
                                    // Only on YES is the set bound to the target, the listener
                                    // sent a code 0 event, and the panel switched to that set.
                                    DiscoverMIBSet.this.target.setMIBSet(DiscoverMIBSet.this.target.getName());
                                    DiscoverMIBSet.this.listener.targetChanged(
                                            new GenTargetEvent(this, DiscoverMIBSet.this.target, 0));
                                    DiscoverMIBSet.this.mibSetPanel.setMIBSet(DiscoverMIBSet.this.target.getName());
                                }
                            }
                            catch (Exception ex) {
                                // Failures in the dialog step are only logged, at fatal level, and
                                // the user sees no message.
                                LogFactory.getLogFactory().getRootLogger().fatal(ex.getMessage(), ex);
                            }
                        }
                    }
            );
        }
        catch (Exception ex) {
            // Any exception from the scan closes the monitor first, and its message is then shown
            // asynchronously on the event thread.
            if (progressMonitor != null) {
                progressMonitor.close();
            }
            final String message = ex.getMessage();
            SwingUtilities.invokeLater(new Runnable() {
                public final void run() {
                    String[] msg = {"An unexpected error occurred during scan:",
                                    message};
                    JOptionPane.showMessageDialog(frame,
                            msg,
                            "Internal Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            });
            ex.printStackTrace();
        }
        finally {
            // Runs after every exit, including the early returns, so each exit path clears the
            // status and queues the menu item's re-enable on the event thread.
            frame.setMessage(null);
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            menuItem.setEnabled(true);
                        }
                    }
            );
        }
    }

    /**
     * Returns the live Vector, not a copy, and it is complete only once run has finished the scan
     * loop.
     */
    public Vector getResultSet()
    {
        return resultSet;
    }

    /**
     * Asks on the event thread and blocks the scan thread through invokeAndWait until the user
     * answers. It returns false only when the user picks OK. Cancel, closing the dialog, or an
     * interrupt or failure during the call all leave the default true, which makes the caller stop
     * the scan.
     */
    private boolean confirmContinueAfterTimeout()
    {
        // A one-element array lets the anonymous Runnable write the answer back to this thread.
        final boolean result[] = new boolean[] { true };
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public final void run()
                {
                    String[] msg = {"Timeout occurred during scan.",
                                    "Please check the target's security settings!",
                                    "If settings are correct, increase timeout value",
                                    "or retries for the target. Continue scan with next MIB module anyway?"};
                    int answer = JOptionPane.showConfirmDialog(frame,
                            msg,
                            "Timeout",
                            JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.ERROR_MESSAGE);
                    if (answer == JOptionPane.OK_OPTION) {
                        result[0] = false;
                    }
                    else {
                        // Stopping also re-enables the scan item and clears the status here,
                        // before the caller returns.
                        menuItem.setEnabled(true);
                        frame.setMessage(null);
                    }
                }});
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return result[0];
    }
}
