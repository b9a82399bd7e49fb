/*
 * Sends one PDU, built from a fixed set of variable bindings, to every target in a list and shows
 * a status row per target, with the response PDU of the selected row shown in a browse panel
 * below. The constructor fills the table with one row per target, using the GenTarget as the row
 * label. setVisible starts a RequestSender thread, which sends each row's request asynchronously
 * with the row index as the user object. onResponse swaps that row's label for the response PDU
 * and writes its status text, and showResponse reads the label back when a row is selected.
 * Resending cancels the current sender, restores the target labels and starts a new sender,
 * because a Thread cannot be restarted.
 */
package com.taldatec.explorer;

import com.taldatec.common.StandardDialog;
import com.taldatec.common.table.ExtendedListTable;
import com.taldatec.common.table.TableUtils;
import com.taldatec.explorer.log.SnmpLogger;
import com.taldatec.mib.MIBRepository;
import com.taldatec.snmp.GenTarget;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.table.JCListTable;
import com.klg.jclass.table.JCSelectEvent;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.data.JCEditableVectorDataSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.VariableBinding;

/**
 * Display a dialog displaying the results of a particular PDU to multiple
 * SNMP agents. Provides buttons to cancel and resend the PDU to all
 * of the specified targets.
 */
public class MultiPDUDialog extends StandardDialog
        implements JCSelectListener {

    /**
     * Parallel to PDU_IDS: the name at index i belongs to the id at the same index, and
     * NON_TRAP_PDU_TYPES repeats the first four entries.
     */
    public static final String[] PDU_TYPES =
            new String[] { "GET", "GETNEXT", "GETBULK", "SET", "TRAP", "INFORM" };
    public static final String[] NON_TRAP_PDU_TYPES =
            new String[] { "GET", "GETNEXT", "GETBULK", "SET" };
    public static final int[] PDU_IDS =
            new int[] { PDU.GET, PDU.GETNEXT, PDU.GETBULK, PDU.SET,
                        PDU.TRAP, PDU.INFORM };

    /**
     * List order fixes the row order, and resend_actionPerformed relies on index i of this list
     * matching table row i.
     */
    private List<GenTarget> targets;
    private VariableBinding[] vbs;
    /**
     * Column 2 holds the status text. Each row label starts as the row's GenTarget and is replaced
     * by the response PDU, or null on timeout, once an answer arrives.
     */
    private JCEditableVectorDataSource dataSource =
                                       new JCEditableVectorDataSource();
    private BrowsePanel browsePanel;
    private RequestSender requestSender;
    /**
     * Decides both how the request bindings are copied and which Snmp send method RequestSender
     * uses.
     */
    private int pduType;
    /**
     * nonrep and maxrep are applied to the PDU only for GETBULK requests.
     */
    protected int nonrep;
    protected int maxrep;

    private JPanel panel = new JPanel();
    JButton resendButton = new JButton();
    JCListTable table = new ExtendedListTable();
    private Border etchedBorder;
    private TitledBorder resultsTitledBorder;
    private Border resultsBorder;
    private Border responseEtchedBorder;
    private TitledBorder responseTitledBorder;
    private Border responseBorder;
    private Snmp snmp;
    private SnmpLogger snmpLogger;

    public MultiPDUDialog(JFrame myFrame, String title, boolean modal,
                          List<GenTarget> targets,
                          Snmp snmp, VariableBinding[] vbs,
                          int pduType, MIBRepository rep,
                          int nonrep, int maxrep, UserConfigFile config) {
        super(myFrame, title, modal);
        setCancelButtonToolTip("Cancel any outstanding requests");
        setOKButtonToolTip("Close window");
        this.targets = targets;
        this.snmp = snmp;
        this.vbs = vbs;
        this.nonrep = nonrep;
        this.maxrep = maxrep;
        this.snmpLogger = new SnmpLogger(rep);

        this.pduType = pduType;

        browsePanel = new BrowsePanel(rep, config);

        dataSource.setNumColumns(3);
        dataSource.setNumRows(0);
        dataSource.setColumnLabel(0, "Target");
        dataSource.setColumnLabel(1, "Address");
        dataSource.setColumnLabel(2, "Status");

        table.setToolTipText("Select a row to view the corresponding " +
                "response PDU (if available)");
        ToolTipManager.sharedInstance().registerComponent(table);
        table.setDataSource(dataSource);
        table.setVisibleRows(20);
        table.setVariableEstimateCount(20);
        table.setRowLabelDisplay(false);
        table.getDefaultCellStyle().setEditable(false);

        // Columns 0 and 1 size themselves from their content, while the status column gets a fixed
        // width of 20 characters.
        for (int i=0; i<2; i++) {
            table.setPixelWidth(i, JCTable.VARIABLE_ESTIMATE);
        }
        table.addSelectListener(this);
        table.setCharWidth(2, 20);

        for (int i=0; i<targets.size(); i++) {
            Object o;
            if (!((o = targets.get(i)) instanceof GenTarget)) {
                System.err.println(o.getClass() +"=" + o);
            }
            GenTarget target = (GenTarget)o;
            Vector rowData = new Vector(3);
            rowData.addElement(target.getName());
            rowData.addElement(target.getAddress().toString());
            rowData.addElement("Waiting...");
            // The target is stored as the row label so that RequestSender.run can read it back by
            // row index.
            dataSource.addRow(Integer.MAX_VALUE, target, rowData);
        }
        // The sender sizes its pending array from the current row count, so it must be created
        // after all rows have been added.
        requestSender = new RequestSender(dataSource, vbs, pduType);
        requestSender.setDialog(this);

        // OK and Resend stay disabled until RequestSender.run has sent to every row.
        this.setOkButtonEnabled(false);
        resendButton.setEnabled(false);

        // Shows the request bindings with error status and index 0, as no response exists yet.
        browsePanel.set(browsePanel.makeRow(null, vbs), 0, 0);

        try {
            jbInit2();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public MultiPDUDialog() {
      try {
        jbInit2();
    }
        catch(Exception ex) {
          ex.printStackTrace();
        }
    }

    /**
     * Adds the Resend button at position 1 of the inherited button panel, then places the results
     * table above the response browse panel.
     */
    protected void jbInit2() throws Exception {
        resendButton.setText("Resend All");
        resendButton.setToolTipText("Cancel any outstanding requests and send PDU to all targets once again");
        buttons.add(resendButton, 1);
        resendButton.addActionListener(new java.awt.event.ActionListener() { 
      public void actionPerformed(ActionEvent e) {
        resend_actionPerformed(e);
      }});
        panel.setLayout(new BorderLayout());
        etchedBorder = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));
        resultsTitledBorder = new TitledBorder(etchedBorder,"Results");
        resultsBorder = BorderFactory.createCompoundBorder(resultsTitledBorder, BorderFactory.createEmptyBorder(10,10,10,10));
        responseEtchedBorder = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));
        responseTitledBorder = new TitledBorder(responseEtchedBorder,"Response PDU ");
        responseBorder = BorderFactory.createCompoundBorder(responseTitledBorder, BorderFactory.createEmptyBorder(10,10,10,10));
        panel.setBorder(resultsBorder);
        browsePanel.setBorder(responseBorder);
        panel.add(table,BorderLayout.NORTH);
        panel.add(browsePanel,BorderLayout.CENTER);
        panelRoot.add(panel, BorderLayout.CENTER);
        pack();
    }

    /**
     * The sender thread starts before the dialog is shown, so for a modal dialog the requests go
     * out while super.setVisible blocks.
     */
    public void setVisible(boolean visible) {
        requestSender.start();
        browsePanel.clear();
        super.setVisible(visible);
    }

    /**
     * cancel runs first so that still-pending rows are cancelled and the old thread stops before
     * any status cells are reset. Row labels are set back to the targets because onResponse
     * replaced them with response PDUs, and the new sender reads the targets from those labels.
     */
    public void resend_actionPerformed(ActionEvent e) {
        cancel();
        browsePanel.clear();
        resendButton.setEnabled(false);
        setCancelButtonEnabled(true);
        for (int i=0; i<targets.size(); i++) {
            dataSource.setTableDataItem("Waiting...", i, 2);
            dataSource.setRowLabel(i, targets.get(i));
        }
        requestSender = new RequestSender(dataSource, vbs, pduType);
        requestSender.setDialog(this);
        this.setOkButtonEnabled(false);
        requestSender.start();
    }

    /**
     * Cancels all pending requests of the current sender and disables the Cancel button.
     */
    public boolean cancel() {
        requestSender.cancelAll();
        super.setCancelButtonEnabled(false);
        return false;
    }

    /**
     * Any tag other than the six known types gives "?".
     */
    public static String getPDUString(int tag) {
        switch (tag) {
            case PDU.GET:
                return "GET";
            case PDU.GETNEXT:
                return "GETNEXT";
            case PDU.SET:
                return "SET";
            case PDU.GETBULK:
                return "GETBULK";
            case PDU.INFORM:
                return "INFORM";
            case PDU.TRAP:
                return "TRAP";
            default:
                return "?";
        }
    }

    public void select(JCSelectEvent ev) {
    }

    public void beforeSelect(JCSelectEvent ev) {
    }

    /**
     * Shows the response of the first row in the selection.
     */
    public void afterSelect(JCSelectEvent ev) {
        showResponse(ev.getStartRow());
    }

    /**
     * The panel stays empty while the label is still a GenTarget (no answer yet) or null
     * (timeout), because only a PDU label passes the check.
     */
    private void showResponse(int row) {
        browsePanel.clear();
        if ((dataSource.getTableRowLabel(row) != null) &&
            (dataSource.getTableRowLabel(row) instanceof PDU)) {
            PDU pdu = (PDU) dataSource.getTableRowLabel(row);
            Vector rowData = browsePanel.makeRow(null, pdu.toArray());
            browsePanel.set(rowData, pdu.getErrorStatus(),
                            pdu.getErrorIndex());
        }
    }

    /**
     * Worker thread that sends one request per table row and also receives the answers. cancelled
     * and pdus are shared between run, onResponse and cancelAll, which all synchronize on this
     * object.
     */
    final class RequestSender extends Thread
                                         implements ResponseListener {
        private JCEditableVectorDataSource dataSource;
        private boolean cancelled = false;
        private StandardDialog dialog;
        private VariableBinding[] bindings;
        private PDU[] pdus;
        private int pduType;

        public RequestSender(JCEditableVectorDataSource dataSource,
                             VariableBinding[] vbs, int pduType) {
            this.dataSource = dataSource;
            this.bindings = vbs;
            this.pduType = pduType;
            // pdus[i] holds the request sent to row i while it waits for an answer and is null
            // otherwise.
            pdus = new PDU[dataSource.getNumRows()];
        }

        public final void setDialog(StandardDialog dialog) {
            this.dialog = dialog;
        }

        /**
         * Setting cancelled stops run before its next row. Only rows that still have a pending
         * request are marked Canceled.
         */
        public final synchronized void cancelAll() {
            cancelled = true;
            for (int i=0; i<pdus.length; i++) {
                if (pdus[i] != null) {
                    snmp.cancel(pdus[i], this);
                    dataSource.setTableDataItem("Canceled", i, 2);
                }
            }
        }

        /**
         * Cancelling the answered request removes it from Snmp's pending requests, so it is not
         * retried or later reported as a timeout.
         */
        public final synchronized void onResponse(ResponseEvent event) {
            snmp.cancel(event.getRequest(), this);
            PDU response = event.getResponse();
            snmpLogger.logResponse(event, null);
            // The user object is the row index that run passed with the request.
            int index = ((Integer)event.getUserObject()).intValue();
            pdus[index] = null;
            dataSource.setRowLabel(index, response);

            if (response == null) {
                dataSource.setTableDataItem("Timeout", index, 2);
            }
            else if (response.getErrorStatus() != PDU.noError) {
                dataSource.setTableDataItem(response.getErrorStatusText() +
                    " at index " + response.getErrorIndex(), index, 2);
            }
            else {
                dataSource.setTableDataItem("Success", index, 2);
            }
            // The round is finished once no row has a pending request left.
            boolean finished = true;
            for (int i=0; i<pdus.length; i++) {
                if (pdus[i] != null) {
                    finished = false;
                    break;
                }
            }
            // When all answers are in and nothing is selected, row 0 is selected across all
            // columns and its response is shown. Otherwise the response of the first selected row
            // is refreshed.
            if (finished) {
                dialog.setCancelButtonEnabled(false);
                int[] selectedRows = TableUtils.getSelectedRows(table);
                if ((selectedRows == null) || (selectedRows.length == 0)) {
                    table.setSelection(0, 0, 0, table.getNumColumns()-1);
                    showResponse(0);
                }
                else {
                    showResponse(TableUtils.getFirstSelectedRow(table));
                }
            }
        }

        /**
         * Sends the requests one row at a time. i keeps its value after the loop so the rows not
         * yet reached can be marked Canceled.
         */
        public final void run() {
            int i;
            for (i=0; !cancelled && i<dataSource.getNumRows(); i++) {
                dataSource.setTableDataItem("Processing...", i, 2);
                GenTarget target = (GenTarget)dataSource.getTableRowLabel(i);
                // Holding the lock across the send and the later pdus[i] assignment makes a fast
                // response wait in onResponse until pdus[i] is set. Without it, onResponse could
                // clear the slot first and run would then mark the row pending forever.
                synchronized (this) {
                try {
                    Target snmpTarget = target.getTarget();
                    PDU pdu = target.makePDU();
                    VariableBinding[] pduBindings =
                       new VariableBinding[bindings.length];
                    for (int j=0; j<bindings.length; j++) {
                        // retrieval requests carry only the OIDs,
                        // all other PDUs carry copies of the values
                        switch (pduType) {
                            case PDU.GET:
                            case PDU.GETNEXT:
                            case PDU.GETBULK:
                                pduBindings[j] = new VariableBinding(bindings[j].getOid());
                                break;
                            default:
                                pduBindings[j] = (VariableBinding)bindings[j].clone();
                        }
                    }
                    pdu.addAll(pduBindings);
                    switch (pduType) {
                        case PDU.GET:
                            snmp.get(pdu, snmpTarget, new Integer(i), this);
                            break;
                        case PDU.GETNEXT:
                            snmp.getNext(pdu, snmpTarget, new Integer(i), this);
                            break;
                        case PDU.GETBULK:
                            // Only GETBULK uses the non-repeaters and max-repetitions values.
                            pdu.setNonRepeaters(nonrep);
                            pdu.setMaxRepetitions(maxrep);
                            snmp.getBulk(pdu, snmpTarget, new Integer(i), this);
                            break;
                        case PDU.INFORM:
                            snmp.inform(pdu, snmpTarget, new Integer(i), this);
                            break;
                        case PDU.SET:
                            snmp.set(pdu, snmpTarget, new Integer(i), this);
                            break;
                        case PDU.TRAP:
                            // An SNMPv1 target needs a PDUv1 trap built from the v2 trap bindings:
                            // agent address, generic or enterprise-specific id, and timestamp.
                            if (snmpTarget.getVersion() == SnmpConstants.version1) {
                                PDUv1 trap = new PDUv1();
                                trap.setType(PDU.V1TRAP);
                                trap.setAgentAddress(getAgentAddress(bindings));
                                OID trapOID = getTrapOID(bindings);
                                int generic;
                                // -1 means the trap OID is not one of the standard generic traps.
                                if ((generic = SnmpConstants.getGenericTrapID(trapOID)) == -1) {
                                  generic = PDUv1.ENTERPRISE_SPECIFIC;
                                  // An enterprise-specific OID must end in ".0.<specific>". For
                                  // example, 1.3.6.1.4.1.99.0.7 gives specific 7 and, after
                                  // trim(2), enterprise 1.3.6.1.4.1.99. By contrast,
                                  // 1.3.6.1.4.1.99.5 is rejected because its second-to-last
                                  // sub-identifier is 99.
                                  if ((trapOID.size() < 3) ||
                                      (trapOID.get(trapOID.size()-2) != 0)) {
                                    dataSource.setTableDataItem("Not send due to invalid SNMPv1 trap OID: "+trapOID, i, 2);
                                    // Skips the send, the logging and the pending entry for this
                                    // row only, and goes on with the next target.
                                    continue;
                                  }
                                  int specific = trapOID.get(trapOID.size()-1);
                                  trapOID.trim(2);
                                  trap.setEnterprise(trapOID);
                                  trap.setSpecificTrap(specific);
                                }
                                trap.setGenericTrap(generic);
                                trap.setTimestamp(getTimestamp(bindings));
                                trap.addAll(getV1TrapVbs(bindings));
                                pdu = trap;
                            }
                            else {
                                 // A non-v1 trap keeps all the original bindings and only gets the
                                 // TRAP type.
                                 pdu.setType(PDU.TRAP);
                            }
                            // Traps are sent without a listener and expect no answer, so the row
                            // is marked Success at once.
                            snmp.send(pdu, snmpTarget);
                            dataSource.setTableDataItem("Success", i, 2);
                            break;
                        default:
                            dataSource.setTableDataItem("Not send", i, 2);
                    }
                    SnmpLogger.logRequest(pdu, target);
                    // Traps are never stored as pending, so they do not hold back the finished
                    // check in onResponse. INFORM requests are stored and wait for their
                    // acknowledgement.
                    if (pduType != PDU.TRAP) {
                        pdus[i] = pdu;
                    }
                }
                catch (Exception ex) {
                    dataSource.setTableDataItem(ex.getMessage(), i, 2);
                    ex.printStackTrace();
                }
                }
            }
            if (cancelled) {
                for (; i<dataSource.getNumRows(); i++) {
                    dataSource.setTableDataItem("Canceled", i, 2);
                }
            }
            // These run when all requests have been sent, not when all have been answered.
            dialog.setOkButtonEnabled(true);
            resendButton.setEnabled(true);
            if (pduType == PDU.TRAP) {
                // disable Cancel button after all traps are sent out
                dialog.setCancelButtonEnabled(false);
            }
        }
    }

    /**
     * Uses the first snmpTrapAddress binding of IpAddress syntax. Without one, it returns 0.0.0.0.
     */
    public static IpAddress getAgentAddress(VariableBinding vbs[]) {
        for (int i=0; i<vbs.length; i++) {
            if (vbs[i].getOid().equals(SnmpConstants.snmpTrapAddress) &&
                (vbs[i].getSyntax() == SMIConstants.SYNTAX_IPADDRESS)) {
                return (IpAddress)vbs[i].getVariable();
            }
        }
        return new IpAddress("0.0.0.0");
    }

    /**
     * Returns a new OID parsed from the binding's value, so trimming it in run leaves the original
     * binding unchanged. Without a match it returns an empty OID, which has fewer than three
     * sub-identifiers and so fails the enterprise-specific check in run.
     */
    public static OID getTrapOID(VariableBinding vbs[]) {
        for (int i=0; i<vbs.length; i++) {
            if (vbs[i].getOid().equals(SnmpConstants.snmpTrapOID) &&
                (vbs[i].getSyntax() == SMIConstants.SYNTAX_OBJECT_IDENTIFIER)) {
                return new OID(((OID)vbs[i].getVariable()).toString());
            }
        }
        return new OID();
    }

    /**
     * Returns the TimeTicks value of the first sysUpTime binding, or 0 when there is none.
     */
    public static long getTimestamp(VariableBinding vbs[]) {
        for (int i=0; i<vbs.length; i++) {
            if (vbs[i].getOid().equals(SnmpConstants.sysUpTime) &&
                (vbs[i].getVariable() instanceof TimeTicks)) {
                return ((TimeTicks)vbs[i].getVariable()).getValue();
            }
        }
        return 0;
    }

    /**
     * Checks if the supplied variable bindings represent a valid PDU trap.
     * A valid PDUv2 trap has at least two variable bindings. The first
     * one has to be sysUpTime of type TimeTicks and the second has to be
     * snmpTrapOID of type OID.
     * @param vbs VariableBinding[]
     * @return boolean
     */
    public static boolean isValidTrapPDU(VariableBinding vbs[]) {
        // Order matters: bindings {sysUpTime, snmpTrapOID, ...} pass, but the same two in reverse
        // order, or a single binding, fail.
        if ((vbs.length >= 2) &&
            (vbs[1].getOid().equals(SnmpConstants.snmpTrapOID)) &&
            (vbs[0].getOid().equals(SnmpConstants.sysUpTime)) &&
            (vbs[0].getSyntax() == SMIConstants.SYNTAX_TIMETICKS) &&
            (vbs[1].getSyntax() == SMIConstants.SYNTAX_OBJECT_IDENTIFIER)) {
            return true;
        }
        return false;
    }

    /**
     * Keeps every binding except sysUpTime, snmpTrapOID and snmpTrapAddress, in their original
     * order, because a v1 trap carries those three in its own header fields.
     */
    public static VariableBinding[] getV1TrapVbs(VariableBinding vbs[]) {
        Vector v = new Vector(vbs.length+1);
        for (int i=0; i<vbs.length; i++) {
            if (!vbs[i].getOid().equals(SnmpConstants.sysUpTime) &&
                !vbs[i].getOid().equals(SnmpConstants.snmpTrapOID) &&
                !vbs[i].getOid().equals(SnmpConstants.snmpTrapAddress)) {
                v.addElement(vbs[i]);
            }
        }
        VariableBinding[] b = new VariableBinding[v.size()];
        v.copyInto(b);
        return b;
    }

}
