/*
 * Gives a running script its SNMP session: a current target chosen from a named map, a request
 * PDU, and the latest response, with requests sent through snmp4j on a worker thread. A script
 * builds or loads a request (setRequestPdu, createEmptyRequestPdu, duplicate), picks a type with
 * setRequestType and a target with setCurrentTarget, then calls send. send blocks on this object's
 * monitor until either onResponse or the SendThread calls notifyAll. The response fields are
 * written on the listener or sender thread and read afterwards by getErrorStatus and the other
 * getters. getTable walks table columns through TableUtils and wraps each row in a TableRowImpl.
 */
package com.taldatec.explorer.script;

import com.taldatec.explorer.MIBExplorerFrame;
import com.taldatec.explorer.MultiPDUDialog;
import com.taldatec.explorer.MultiVariablePanel;
import com.taldatec.explorer.log.SnmpLogger;
import com.taldatec.explorer.script.external.Snmp;
import com.taldatec.explorer.script.external.TableRow;
import com.taldatec.explorer.script.external.VariableBinding;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.smi.IObject;
import com.taldatec.smi.IObjectID;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.ValueConverter;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.table.data.JCEditableVectorDataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.Variable;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

public class ScriptContext implements Snmp, ResponseListener
{

    private static final LogAdapter log = LogFactory.getLogger("Script.Snmp");

    /**
     * Parallel to requestTypeCodes: setRequestType matches a name case-insensitively and takes the
     * code at the same index, so both arrays must keep the same order and length.
     */
    private static final String[] requestTypeNames = { "GET", "GETNEXT",
            "GETBULK", "SET", "TRAP", "INFORM"
    };

    private static final int[] requestTypeCodes = { PDU.GET,
            PDU.GETNEXT, PDU.GETBULK, PDU.SET,
            PDU.TRAP, PDU.INFORM
    };

    private TableUtils tableUtils;
    /**
     * Stays GET until setRequestType matches one of the names.
     */
    private int requestType = PDU.GET;

    private GenTarget defaultTarget;
    /**
     * Starts as defaultTarget and is reset to it by reinit; every request, duplicate and new PDU
     * is built from this target.
     */
    private GenTarget currentTarget;
    private Map<String, GenTarget> targets;

    /**
     * The raw PDU that SendThread sends; requestBean wraps the same PDU together with value
     * converters for script access.
     */
    private PDU requestPdu;
    private PDU responsePdu;
    private PduBean requestBean, responseBean;

    private org.snmp4j.Snmp session;
    private SnmpLogger snmpLogger;
    private MIBRepository mibRepository;
    private String pduDirectory;
    private DefaultPDUFactory pduFactory;
    private String scriptName;
    /**
     * Checked at the start of send and set by stop, so a stopped script cannot send again.
     */
    private boolean canceled;

    public ScriptContext(org.snmp4j.Snmp session, UserConfigFile config,
            GenTarget defaultTarget, Map<String, GenTarget> targets,
            SnmpLogger snmpLogger, MIBRepository mibRep,
            String scriptName)
    {
        this.scriptName = scriptName;
        this.session = session;
        this.defaultTarget = defaultTarget;
        this.currentTarget = this.defaultTarget;
        this.targets = targets;
        this.snmpLogger = snmpLogger;
        this.mibRepository = mibRep;
        this.pduFactory = new DefaultPDUFactory();
        // Relative file names given to setRequestPdu are resolved against this directory; an empty
        // string is used when the key is absent.
        pduDirectory = config.get("mibexplorer.PDUPath", "");
        // TableUtils is built on the shared pduFactory, so the context engine ID and context name
        // that getTable sets on the factory apply to table requests.
        this.tableUtils = new TableUtils(session, pduFactory);
    }

    public ScriptContext(org.snmp4j.Snmp session, UserConfigFile config,
            GenTarget defaultTarget, Map<String, GenTarget> targets,
            SnmpLogger snmpLogger, MIBRepository mibRep,
            String scriptName, PduBean responsePdu)
    {
        this(session, config, defaultTarget, targets, snmpLogger, mibRep,
             scriptName);
        // Presets the response for this context; SendThread keeps responseBean only for traps, so
        // a trap script can still read the bean passed in here.
        this.responseBean = responsePdu;
        this.responsePdu = responsePdu.getPdu();
    }

    public String getCurrentTarget()
    {
        return currentTarget.toString();
    }

    public String getDefaultTarget()
    {
        return defaultTarget.toString();
    }

    /**
     * Unknown names leave the current target unchanged and return false.
     */
    public boolean setCurrentTarget(String targetName)
    {
        GenTarget target;
        target = targets.get(targetName);
        if (target != null) {
            currentTarget = target;
            return true;
        }
        return false;
    }

    public String getScriptName()
    {
        return scriptName;
    }

    public void setCurrentTargetsAddress(String address)
    {
        // The address is changed on a new GenTarget built from the current one, not on the
        // instance held in the targets map or defaultTarget.
        currentTarget = new GenTarget(currentTarget);
        currentTarget.setAddressString(address);
        // invalidate address
        currentTarget.setAddress(null);
    }

    final void setCurrentGenTarget(GenTarget target)
    {
        this.currentTarget = target;
    }

    public boolean isTarget(String name)
    {
        return targets.containsKey(name);
    }

    /**
     * Holds each target's toString form, not its map key; the order follows the map's values
     * iteration.
     */
    public Vector<String> getTargets()
    {
        Iterator<GenTarget> it;
        Vector<String> v = new Vector<String>(targets.size() + 1);
        for (it = targets.values().iterator(); it.hasNext();) {
            GenTarget t = it.next();
            v.add(t.toString());
        }
        return v;
    }

    /**
     * Splits the name at its first dot. If the leading part is an identifier, it is resolved
     * through the MIB repository and the suffix is reattached, so "ifDescr.3" becomes ifDescr's
     * numeric OID plus ".3". Returns null when the identifier is unknown. A request PDU must
     * already be set, because the lookup goes through requestBean.
     */
    public VariableBinding getRequestVariable(String name)
    {
        String oidString = name;
        if (name.indexOf('.') >= 0) {
            oidString = name.substring(0, name.indexOf('.'));
        }
        if (ObjectID.isIdentifier(oidString)) {
            ObjectID oid = mibRepository.getObjectID(oidString);
            if (oid == null) {
                return null;
            }
            oidString =
                    oid.toString()+(name.indexOf('.') >= 0 ?
                            name.substring(name.indexOf('.')) : "");
        }
        else {
            // a numeric OID is looked up whole
            oidString = name;
        }
        return requestBean.getVariableByOid(oidString);
    }

    public void setPduDirectory(String dir)
    {
        pduDirectory = dir;
    }

    /**
     * The new PDU comes from the current target's makePDU, not from the source PDU's type. Its
     * bindings, error index, error status and converters are copied over. Any PDU that is not a
     * PduBean yields null.
     */
    public com.taldatec.explorer.script.external.PDU duplicate(
            com.taldatec.explorer.script.external.PDU pdu)
    {
        PDU newPdu;
        if (!(pdu instanceof PduBean)) {
            return null;
        }
        PduBean pduBean = (PduBean)pdu;
        newPdu = currentTarget.makePDU();
        newPdu.addAll(pduBean.getPdu().toArray());
        newPdu.setErrorIndex(pduBean.getPdu().getErrorIndex());
        newPdu.setErrorStatus(pduBean.getPdu().getErrorStatus());
        return new PduBean(mibRepository, newPdu, pduBean.getConverters());
    }

    /**
     * Loads a serialized table model and turns it into bindings and converters. A relative name
     * resolves against pduDirectory, so "walk.pdu" with directory "/pdus" reads /pdus/walk.pdu. On
     * any failure the error is logged, requestBean is cleared and FALSE is returned.
     */
    public Boolean setRequestPdu(String fileName)
    {
        File file = new File(fileName);
        if (!file.isAbsolute()) {
            file = new File(pduDirectory, fileName);
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ObjectInputStream in = new ObjectInputStream(fis);
            // read pdu
            JCEditableVectorDataSource dataSource =
                    (JCEditableVectorDataSource)in.readObject();
            // Closing the object stream also closes fis; the finally block closes it again and
            // ignores any error.
            in.close();
            // set request pdu
            org.snmp4j.smi.VariableBinding[] vbs =
                    MultiVariablePanel.makeVBsFromModel(dataSource);
            ValueConverter[] converters =
                        MultiVariablePanel.makeVCsFromModel(dataSource);
            // The request PDU is built by the current target, so a later setCurrentTarget does not
            // change the type of an already loaded request.
            PDU pdu = currentTarget.makePDU();
            pdu.addAll(vbs);
            this.requestPdu = pdu;
            requestBean = new PduBean(mibRepository, pdu, converters);
        } catch (Exception ex) {
            log.error("Could not set request PDU: "+ex.getMessage());
            ex.getMessage();
            requestBean = null;
            return Boolean.FALSE;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception cex) {
                }
            }
        }
        return Boolean.TRUE;
    }

    public void createEmptyRequestPdu()
    {
        requestPdu = currentTarget.makePDU();
        requestBean = new PduBean(mibRepository, requestPdu,
                                  new ValueConverter[0]);
    }

    public void setRequestPdu(com.taldatec.explorer.script.external.PDU pdu)
    {
        if (pdu instanceof PduBean) {
            requestBean = (PduBean)pdu;
            requestPdu = ((PduBean)pdu).getPdu();
            return;
        }
        log.warn("Unknown PDU class while setting request PDU: "+
                pdu.getClass().getName());
    }

    public com.taldatec.explorer.script.external.PDU getRequestPdu()
    {
        return requestBean;
    }

    /**
     * Unknown names are ignored and the previous request type stays.
     */
    public void setRequestType(String type)
    {
        for (int i = 0; i < requestTypeNames.length; i++) {
            if (requestTypeNames[i].equalsIgnoreCase(type)) {
                requestType = requestTypeCodes[i];
                break;
            }
        }
    }

    /**
     * The monitor is held while SendThread starts, and it is released only by wait. This means
     * onResponse and the thread's notifyAll blocks cannot run before send waits, so no wake-up is
     * lost. The wait lasts at most 600000 ms. A TRAP returns 0 without checking for a response.
     * Otherwise -1 means no response arrived: a timeout, a send failure, a SET with unset
     * variables, or an interrupt.
     */
    public synchronized Integer send()
    {
        if (isCanceled()) {
            throw new RuntimeException("Script canceled by user!");
        }
        SendThread st = new SendThread();
        st.start();
        try {
            this.wait(600000); // script will wait for up to 10 minutes
        } catch (InterruptedException iex) {
        }
        if (this.requestType == PDU.TRAP) {
            return 0;
        }
        if (responsePdu == null) {
            return -1;
        }
        return new Integer(responsePdu.getErrorStatus());
    }

    /**
     * maxRepetitions sets the rows requested per PDU. Empty or unresolvable bounds become null and
     * are passed to TableUtils that way. A column may be an IObject or anything whose toString is
     * an OID or name. Columns whose type the MIB does not know get a null converter. Any exception
     * is printed and an empty list is returned.
     */
    public List getTable(List columnOids, String lowerBound,
            String upperBound, int maxRepetitions)
    {
        try {
            tableUtils.setMaxNumRowsPerPDU(maxRepetitions);
            OID lower = resolveOID(lowerBound);
            OID upper = resolveOID(upperBound);
            Target target = this.currentTarget.getTarget();
            OID[] oids = new OID[columnOids.size()];
            ValueConverter[] converters = new ValueConverter[oids.length];
            for (int i=0; i<oids.length; i++) {
                ObjectID oid;
                Object o = columnOids.get(i);
                if (o instanceof IObject) {
                    oid = (ObjectID)((IObject)o).getObjectID();
                }
                else {
                    oid = mibRepository.resolveOID(new ObjectID(o.toString()));
                }
                MIBObjectType objectType = mibRepository.getObjectType(oid);
                if (objectType != null) {
                    MIBTextualConvention tc =
                            mibRepository.getEffectiveSyntax(
                            objectType.getSyntax());
                    converters[i] = new ValueConverter(objectType,
                            tc.getSyntax(),
                            tc.getDisplayHint());
                }
                oids[i] = new OID(oid.asIntArray());
            }
            // Set on the shared factory just before the walk, so that TableUtils builds its PDUs
            // with the current target's context.
            pduFactory.setContextEngineID(currentTarget.getContextEngineID());
            pduFactory.setContextName(currentTarget.getContext());
            List tableEvents =
                    tableUtils.getTable(target, oids, lower, upper);
            List results = new ArrayList(tableEvents.size());
            for (Iterator it = tableEvents.iterator(); it.hasNext();) {
                TableEvent tableEvent = (TableEvent)it.next();
                results.add(new TableRowImpl(tableEvent, converters));
            }
            return results;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new LinkedList();
    }

    public List getTable(List columnOids, String lowerBound,
            String upperBound)
    {
        // Defaults to 10 rows per PDU.
        return getTable(columnOids, lowerBound, upperBound, 10);
    }

    /**
     * Names and numeric strings are resolved by the MIB repository and converted via their dotted
     * string form; null or empty input, and anything the repository cannot resolve, yield null.
     */
    public OID resolveOID(String oidOrVar)
    {
        if (oidOrVar == null || oidOrVar.length() == 0) {
            return null;
        }
        ObjectID oid = mibRepository.resolveOID(new ObjectID(oidOrVar));
        if (oid == null) {
            return null;
        }
        OID snmp4jOID = new OID(oid.toString());
        return snmp4jOID;
    }

    /**
     * With no response this returns -1, getErrorStatusText returns "" and getErrorIndex returns
     * null.
     */
    public Integer getErrorStatus()
    {
        if (responsePdu == null) {
            return -1;
        }
        return new Integer(responsePdu.getErrorStatus());
    }

    public String getErrorStatusText()
    {
        if (responsePdu == null) {
            return "";
        }
        return responsePdu.getErrorStatusText();
    }

    public Integer getErrorIndex()
    {
        if (responsePdu == null) {
            return null;
        }
        return new Integer(responsePdu.getErrorIndex());
    }

    /**
     * An interrupt ends the sleep early without notice to the script.
     */
    public void sleep(int milliseconds)
    {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException iex) {

        }
    }

    /**
     * Stops at the first binding without a value and logs its 1-based position, so an unset third
     * binding is reported as "VB #3".
     */
    static boolean checkVariablesSet(PDU pdu)
    {
        for (int i=0; i<pdu.size(); i++) {
            if (pdu.get(i).getVariable() == null) {
                log.error("Cannot send PDU because VB #"+
                                        (i+1) +" is not set!");
                return false;
            }
        }
        return true;
    }

    /**
     * Time since application start in hundredths of a second, so 2500 ms gives 250 ticks. The
     * value is written into the first binding, where a notification carries sysUpTime. An empty
     * PDU is left unchanged.
     */
    static void stampSysUpTime(ScriptContext context, PDU pdu)
    {
        long sinceExplorerStart =
                (System.currentTimeMillis() -
                 MIBExplorerFrame.applicationStart) / 10;
        if (pdu.size() > 0) {
            pdu.get(0).setVariable(new TimeTicks(sinceExplorerStart));
        }
    }

    // returns the given message unchanged
    static String errorMessage(ScriptContext context, String message)
    {
        return message;
    }

    /**
     * Stores the response, or null on timeout, in which case responseBean is cleared too. The
     * request is cancelled on the session, then logged, and finally the waiting send is woken.
     * Being synchronized, this runs only after send has entered wait.
     */
    public synchronized void onResponse(ResponseEvent event)
    {
        responsePdu = event.getResponse();
        if (responsePdu != null) {
            responseBean = new PduBean(mibRepository, responsePdu, null);
        }
        else {
            responseBean = null;
        }
        if (event.getRequest() != null) {
            session.cancel(event.getRequest(), this);
            snmpLogger.logResponse(
                    event.getPeerAddress(), event.getRequest(),
                    event.getResponse(), true);
        }
        notifyAll();
    }

    public com.taldatec.explorer.script.external.PDU getResponsePdu()
    {
        return responseBean;
    }

    public void setCanceled(boolean canceled)
    {
        this.canceled = canceled;
    }

    public boolean isCanceled()
    {
        return canceled;
    }

    /**
     * Dispatches the request off the script thread. For GET, GETNEXT, GETBULK, SET and INFORM the
     * wake-up comes from onResponse. Every path that gets no callback (unset SET values, a bad v1
     * trap OID, a sent trap, an exception) calls notifyAll itself so send does not wait out its
     * full timeout.
     */
    final class SendThread extends Thread
    {

        private ScriptContext context;

        SendThread()
        {
            this.context = ScriptContext.this;
        }

        public final void run()
        {
            PDU pdu;
            Target target;
            try {
                ResponseListener listener;
                // Cleared before sending so that a missing answer shows up as -1 or null, not as
                // the previous response.
                context.responsePdu = null;
                // A trap expects no response: the bean a trap script was given stays.
                if (context.requestType != PDU.TRAP) {
                    context.responseBean = null;
                }
                pdu = context.requestPdu;
                target = context.currentTarget.getTarget();
                listener = context;
                switch (context.requestType) {

                case PDU.GET:
                    context.session.get(pdu, target, null, listener);
                    break;

                case PDU.GETNEXT:
                    context.session.getNext(pdu, target, null, listener);
                    break;

                case PDU.GETBULK:
                    context.session.getBulk(pdu, target, null, listener);
                    break;

                case PDU.SET:
                    // A SET with any unset value is not sent.
                    if (!context.checkVariablesSet(pdu)) {
                        synchronized (context) {
                            context.notifyAll();
                        }
                        return;
                    }
                    context.session.set(pdu, target, null, listener);
                    break;

                case PDU.TRAP:
                case PDU.INFORM:
                    context.stampSysUpTime(context, pdu);
                    if (requestType == PDU.INFORM) {
                        context.session.inform(pdu, target, null, listener);
                        break;
                    }
                    // An SNMPv1 trap needs its fields taken from the v2-style binding list. A
                    // generic ID of -1 means the trap OID is enterprise-specific. Such an OID must
                    // end in 0 plus a number: for 1.3.6.1.4.1.99.0.5 the specific trap is 5, and
                    // trimming two sub-identifiers leaves the enterprise 1.3.6.1.4.1.99.
                    if (target.getVersion() == SnmpConstants.version1) {
                        org.snmp4j.smi.VariableBinding[] vbs = pdu.toArray();
                        PDUv1 v1pdu = new PDUv1();
                        v1pdu.setAgentAddress(
                                MultiPDUDialog.getAgentAddress(vbs));
                        OID trapOID = MultiPDUDialog.getTrapOID(vbs);
                        int generic = SnmpConstants.getGenericTrapID(trapOID);
                        if (generic == -1) {
                            v1pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
                            if (trapOID.size() < 3 ||
                                    trapOID.get(trapOID.size() - 2) != 0) {
                                errorMessage(context,
                                        "Not send due to invalid SNMPv1 trap OID: " +
                                        trapOID);
                                synchronized (context) {
                                    context.notifyAll();
                                }
                                return;
                            }
                            int specific = trapOID.get(trapOID.size() - 1);
                            trapOID.trim(2);
                            v1pdu.setEnterprise(trapOID);
                            v1pdu.setSpecificTrap(specific);
                        }
                        else {
                            v1pdu.setGenericTrap(generic);
                        }
                        v1pdu.setTimestamp(MultiPDUDialog.getTimestamp(vbs));
                        v1pdu.addAll(MultiPDUDialog.getV1TrapVbs(vbs));
                        pdu = v1pdu;
                    }
                    // A trap gets no response, so the thread logs it, wakes send itself, and
                    // returns before the shared logging below.
                    context.session.notify(pdu, target);
                    SnmpLogger.logRequest(pdu, context.currentTarget);
                    synchronized (context) {
                        context.notifyAll();
                    }
                    return;
                }
                // Reached only by the request types that receive a reply through onResponse.
                SnmpLogger.logRequest(pdu, context.currentTarget);
            } catch (Exception ex) {
                log.error("Could not send PDU: " + ex.getMessage());
                errorMessage(context, ex.getMessage());
                synchronized (context) {
                    context.notifyAll();
                }
            }
        }
    }

    /**
     * Wraps one TableEvent; converters[i] belongs to the i-th requested column, in the order given
     * to getTable.
     */
    public class TableRowImpl implements TableRow
    {

        private TableEvent tableEvent;
        private ScriptContext scriptContext;
        private ValueConverter[] converters;

        public TableRowImpl(TableEvent event, ValueConverter[] converters)
        {
            this.scriptContext = ScriptContext.this;
            this.tableEvent = event;
            this.converters = converters;
        }

        public int getStatus()
        {
            return tableEvent.getStatus();
        }

        /**
         * A temporary PDU is built so that PduBean can apply the column converters to the row's
         * bindings.
         */
        public VariableBinding[] getColumns()
        {
            PDU pdu = new PDU();
            pdu.addAll(tableEvent.getColumns());
            PduBean pduBean =
                    new PduBean(scriptContext.mibRepository, pdu,
                                converters);
            return (VariableBinding[])pduBean.getVariables().toArray(new
                    VariableBinding[0]);
        }

        public IObjectID getIndex()
        {
            OID oid = tableEvent.getIndex();
            if (oid == null) {
                return null;
            }
            return new ObjectID(oid.getValue());
        }

        /**
         * Returns null unless the row status is OK and it has columns; the index values are
         * decoded from the first column's binding only.
         */
        public List getIndexValues()
        {
            if ((tableEvent.getStatus() != TableEvent.STATUS_OK) ||
                    (tableEvent.getColumns().length == 0)) {
                return null;
            }
            PDU pdu = new PDU();
            pdu.add(tableEvent.getColumns()[0]);
            PduBean pduBean =
                    new PduBean(scriptContext.mibRepository, pdu,
                                converters);
            return ((VariableBinding)pduBean.getVariables().get(0)).
                    getIndexValues();
        }

        /**
         * Returns the raw snmp4j value without a converter; an index outside the row's columns
         * throws.
         */
        public Variable get(int column)
        {
            return tableEvent.getColumns()[column].getVariable();
        }
    }

    public String getPduDirectory()
    {
        return pduDirectory;
    }

    public Integer getSnmpVersion()
    {
        return new Integer(currentTarget.getVersion());
    }

    final void setDefaultTarget(GenTarget target)
    {
        this.defaultTarget = target;
    }

    /**
     * Restores the default target and clears the request and response PDUs; requestType and
     * responseBean are not reset here.
     */
    public void reinit()
    {
        this.currentTarget = defaultTarget;
        requestPdu = null;
        responsePdu = null;
        requestBean = null;
    }

    /**
     * The flag is set before throwing, so even if the exception is caught, any later send throws
     * as well.
     */
    public void stop()
    {
        setCanceled(true);
        throw new RuntimeException("Script stopped!");
    }

    /**
     * Reads the byte count reported by available() and decodes it with the platform default
     * charset; on failure it logs and returns null.
     */
    public static String getScriptText(String fileName)
    {
        File file = new File(fileName);
        String scriptText;
        try {
            FileInputStream fis = new FileInputStream(file);
            byte[] buf = new byte[fis.available()];
            fis.read(buf);
            scriptText = new String(buf);
            fis.close();
        } catch (Exception iox) {
            log.error("Could not read script file '"+fileName+"': "+
                    iox.getMessage());
            return null;
        }
        return scriptText;
    }
}
