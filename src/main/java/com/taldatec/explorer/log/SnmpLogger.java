package com.taldatec.explorer.log;

import com.taldatec.explorer.RequestObserver;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.taldatec.snmp.GenTarget;

import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * The <code>SnmpLogger</code> class logs SNMP request and responses. Additionally it
 * provides pretty printer methods for SNMP PDUs.
 *
 */
public class SnmpLogger {
    // separate categories for each PDU type
    public static Logger cGetReq     = Logger.getLogger("SNMP.GET.Request");
    public static Logger cGetResp    = Logger.getLogger("SNMP.GET.Response");
    public static Logger cGetNextReq = Logger.getLogger("SNMP.GETNEXT.Request");
    public static Logger cGetNextResp= Logger.getLogger("SNMP.GETNEXT.Response");
    public static Logger cGetBulkReq = Logger.getLogger("SNMP.GETBULK.Request");
    public static Logger cGetBulkResp= Logger.getLogger("SNMP.GETBULK.Response");
    public static Logger cSetReq     = Logger.getLogger("SNMP.SET.Request");
    public static Logger cSetResp    = Logger.getLogger("SNMP.SET.Response");
    public static Logger cInformReq  = Logger.getLogger("SNMP.INFORM.Request");
    public static Logger cInformResp = Logger.getLogger("SNMP.INFORM.Response");
    public static final Logger cTrapSnt = Logger.getLogger("SNMP.TRAP.Sent");
    public static final Logger cTrapRcv = Logger.getLogger("SNMP.TRAP.Received");

    private MIBRepository repository = null;

    public SnmpLogger() {
    }

    public SnmpLogger(MIBRepository rep) {
        repository = rep;
    }

    /**
     * Logged only when INFO is enabled, so printPDU is not built otherwise.
     */
    public static void logTrap(CommandResponderEvent e) {
        if (cTrapRcv.isInfoEnabled()) {
            PDU pdu = e.getPDU();
            cTrapRcv.info(pdu.getRequestID() + " - " + e.getPeerAddress() + "\t" + printPDU(pdu, true));
        }
    }

    /**
     * INFORM PDUs go to the INFORM request category, everything else to the trap-received one. The
     * enabled check is always made on the trap-received category.
     */
    public static void logTrapReceived(CommandResponderEvent e, Level level) {
        if (cTrapRcv.isEnabledFor(level)) {
            PDU pdu = e.getPDU();
            if ((pdu != null) && (pdu.getType() == PDU.INFORM)) {
                cInformReq.log(level, pdu.getRequestID() + " - " + e.getPeerAddress() + "\t" + printPDU(pdu, true));
            }
            else {
                cTrapRcv.log(level, pdu.getRequestID() + " - " + e.getPeerAddress() + "\t" +
                                    printPDU(pdu, true));
            }
        }
    }

    /**
     * Does the same as {@link #logRequest(PDU, GenTarget, boolean) logRequest(pdu, t, true)}.
     */
    public static void logRequest(PDU pdu, GenTarget t) {
        logRequest(pdu, t, true);
    }

    /**
     * Logs a request to the proper category depending on the PDU type and using the
     * specified log priority.
     * @param pdu the PDU to log.
     * @param t the target to which the request will be send.
     * @param info if <code>true</code> the log priority is INFO otherwise DEBUG.
     */
    public static void logRequest(PDU pdu, GenTarget t, boolean info) {
        // The category follows the PDU type. SNMPv2 and v1 traps share the trap-sent category, and
        // any unlisted type is logged as a GET request.
        Category cat;
        switch (pdu.getType()) {
            case PDU.GET:      cat = cGetReq; break;
            case PDU.GETNEXT:  cat = cGetNextReq; break;
            case PDU.GETBULK:  cat = cGetBulkReq; break;
            case PDU.SET:      cat = cSetReq; break;
            case PDU.INFORM:   cat = cInformReq; break;
            case PDU.TRAP:
            case PDU.V1TRAP:   cat = cTrapSnt; break;
            default:           cat = cGetReq;
        }
        // Each branch checks its own level first, so toDetailedString and printPDU run only when
        // the message will be written.
        if (info) {
            if (cat.isInfoEnabled()) {
                cat.info(pdu.getRequestID().getValue() + " - " + t.toDetailedString() + "\t"
                        + printPDU(pdu, true));
            }
        }
        else {
            if (cat.isDebugEnabled()) {
                cat.debug(pdu.getRequestID().getValue() + " - " + t.toDetailedString() + "\t"
                          + printPDU(pdu, true));
            }
        }
    }

    /**
     * Logs a response event.
     * @param e the response event.
     * @param observer notified of errors, may be <code>null</code>.
     * @return true if no error occurred, false otherwise.
     */
    public boolean logResponse(ResponseEvent e, RequestObserver observer) {
        // The category comes from the request type, not the response type. Checks run in a fixed
        // order: timeout, report, error status, then success. Only one message is logged and only
        // one observer call is made.
        PDU res = e.getResponse();
        Category cat;
        switch (e.getRequest().getType()) {
            case PDU.GET:      cat = cGetResp; break;
            case PDU.GETNEXT:  cat = cGetNextResp; break;
            case PDU.GETBULK:  cat = cGetBulkResp; break;
            case PDU.SET:      cat = cSetResp; break;
            case PDU.INFORM:   cat = cInformResp; break;
            default:           cat = cGetResp;
        }
        // A null response means no reply arrived in time. This is the only case where the observer
        // gets the fixed timeout text.
        if (res == null) {
            cat.warn(e.getRequest().getRequestID() + " - Request timed out");
            if (observer != null) {
                observer.requestFinishedWithError("Request timed out.");
            }
            return false;
        }
        // A report is handled before error status, so it is always logged at ERROR and counted as
        // a failure.
        if (e.getResponse().getType() == PDU.REPORT) {
            String s = "SNMPv3 report: ";
            // Only the first binding is shown, named through the repository when one is set. When
            // it exists it replaces the "SNMPv3 report: " prefix, so that prefix appears only for
            // an empty report.
            if (e.getResponse().size() > 0) {
                VariableBinding vb = e.getResponse().get(0);
                String name;
                if (repository != null) {
                    name = repository.getPathSuffix(new ObjectID(vb.getOid().toString()));
                }
                else {
                    name = vb.getOid().toString();
                }
                s = name + " = " + vb.getVariable().toString();
            }
            cat.error(res.getRequestID() + " - "
                        + e.getPeerAddress().toString() + " - "
                        + s);
            if (observer != null) {
                observer.requestFinishedWithError(s);
            }
            return false;
        }
        // The observer is told before the warning is written. The message carries the error status
        // text, not the full PDU.
        if (e.getResponse().getErrorStatus() != PDU.noError) {
            if (observer != null) {
                observer.requestFinishedWithError("SNMP error: " +
                                e.getResponse().getErrorStatusText());
            }
            cat.warn(res.getRequestID() + " - " + e.getPeerAddress()
                            + " (" + e.getResponse().getErrorStatusText()
                            + "): " + printPDU(e.getResponse(), true));
            return false;
        }

        // Success is logged only at INFO and returns true even when INFO is disabled.
        if (cat.isInfoEnabled()) {
            cat.info(res.getRequestID() + " - " + e.getPeerAddress()
                        + ": " + printPDU(res, true));
        }

        return true;
    }

    /**
     * Logs a response.
     * @param peer the peer address.
     * @param req the request PDU.
     * @param resp the response PDU, <code>null</code> on timeout.
     * @param infoOnly if <code>true</code> the log priority is INFO otherwise DEBUG.
     * @return true if no error occurred, false otherwise.
     */
    public boolean logResponse(Address peer, PDU req, PDU resp, boolean infoOnly) {
        // The category comes from the request type, as in the other overload. This variant has no
        // observer to notify.
        Category cat;
        switch (req.getType()) {
            case PDU.GET:      cat = cGetResp; break;
            case PDU.GETNEXT:  cat = cGetNextResp; break;
            case PDU.GETBULK:  cat = cGetBulkResp; break;
            case PDU.SET:      cat = cSetResp; break;
            case PDU.INFORM:   cat = cInformResp; break;
            default:           cat = cGetResp;
        }

        // Timeout and report are logged at WARN and ERROR whatever infoOnly is. Only error-status
        // and success messages follow the flag.
        if (resp == null) {
            cat.warn(req.getRequestID() + " - Request timed out");
            return false;
        }
        if (resp.getType() == PDU.REPORT) {
            String s = "SNMPv3 report: ";
            if (resp.size() > 0) {
                String name;
                if (repository != null) {
                    name = repository.getPathSuffix(new ObjectID(resp.get(0).getOid().toString()));
                }
                else {
                    name = resp.get(0).getOid().toString();
                }
                s = name + " = " + resp.get(0).getVariable().toString();
            }
            cat.error(resp.getRequestID() + " - "
                        + peer.toString() + " - "
                        + s);
            return false;
        }
        if (resp.getErrorStatus() != PDU.noError) {
            // With infoOnly the error goes to ERROR, otherwise to DEBUG. Either way the result is
            // false.
            if (infoOnly) {
                cat.error(resp.getRequestID() + " - " + peer
                                + " (" + resp.getErrorStatusText()
                                + "): " + printPDU(resp, true));
            }
            else {
                cat.debug(resp.getRequestID() + " - " + peer
                                + " (" + resp.getErrorStatusText()
                                + "): " + printPDU(resp, true));
            }
            return false;
        }

        if (infoOnly) {
            if (cat.isInfoEnabled()) {
                cat.info(resp.getRequestID() + " - " + peer
                            + ": " + printPDU(resp, true));
            }
        }
        else {
            if (cat.isDebugEnabled()) {
                cat.debug(resp.getRequestID() + " - " + peer
                            + ": " + printPDU(resp, true));
            }
        }
        return true;
    }

    /**
     * Returns a string representation of the specified target for logging purposes.
     * @param t a target
     * @return a string representation of the target describing the peer address, the
     * SNMP version, the timeout and the retries.
     */
    public static String printTarget(Target t) {
        return (t.getAddress() + " (version=" + t.getVersion()
                  + ", timeout=" + t.getTimeout()
                  + ", retries=" + t.getRetries() + ")");
    }

    /**
     * Creates a pretty printed string representation of a PDU including all its VBs.
     * @param pdu the PDU to print.
     * @param vbs if <code>true</code> all variable bindings will be appended, each
     * preceded by a tabulator.
     * @return the pretty-printed string.
     */
    public static String printPDU(PDU pdu, boolean vbs) {
        // Header fields are comma separated and every binding starts with a tab, so one PDU stays
        // on one log line.
        StringBuffer sb = new StringBuffer();
        sb.append("type=");
        // Masking to the low byte keeps the hex short. A type of -96 prints as "a0" rather than
        // "ffffffa0".
        sb.append(Integer.toHexString((pdu.getType() & 0xFF)));
        sb.append(", err=" + pdu.getErrorStatus());
        sb.append(", errind=" + pdu.getErrorIndex());
        // The cast assumes every PDU of type V1TRAP is a PDUv1 instance.
        if (pdu.getType() == PDU.V1TRAP) {
            sb.append(", enterprise=" + ((PDUv1)pdu).getEnterprise());
            sb.append(", generic=" + ((PDUv1)pdu).getGenericTrap());
            sb.append(", specific=" + ((PDUv1)pdu).getSpecificTrap());
        }
        // With vbs false only the header is returned.
        if (!vbs) {
            return sb.toString();
        }
        for (int i=0; i<pdu.size(); i++) {
            sb.append("\tVB[" + i + "] ");
            VariableBinding v = pdu.get(i);
            sb.append(v.getOid().toString());
            // The syntax in parentheses is added only for a non-null variable. A null variable
            // prints "<null>" after the "=".
            if (v.getVariable() != null) {
                sb.append("(");
                sb.append(v.getSyntax());
                sb.append(")");
            }
            sb.append("=");
            Variable var = v.getVariable();
            // Octet strings are printed in hex so binary values stay readable in the log.
            if (var instanceof OctetString) {
              sb.append(((OctetString)var).toHexString());
            }
            else if (var instanceof TimeTicks) {
              // TimeTicks prints its raw count of hundredths of a second, not a formatted
              // duration.
              sb.append(((TimeTicks)var).getValue());
            }
            else if (var != null) {
                sb.append(var.toString());
            }
            else {
                sb.append("<null>");
            }
        }
        return sb.toString();
    }

}
