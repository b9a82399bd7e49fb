package com.taldatec.explorer.monitor;

import com.taldatec.common.table.ConsolidationFunction;
import com.taldatec.common.table.RoundRobinDataSource;
import com.taldatec.common.table.RoundRobinEvent;
import com.taldatec.explorer.TabbedControlledPanel;
import com.taldatec.explorer.ToolPanelPlugin;
import com.taldatec.explorer.traps.TrapReceiverDialog;
import com.taldatec.mib.ObjectID;
import com.taldatec.snmp.GenTarget;
import com.klg.jclass.chart.ChartDataManageable;
import com.klg.jclass.chart.ChartDataModel;
import com.klg.jclass.chart.LabelledChartDataModel;
import com.klg.jclass.chart3d.Chart3dGridDataModel;
import com.klg.jclass.chart3d.LabelledChart3dGridDataModel;
import com.klg.jclass.chart3d.event.Chart3dDataListener;
import com.klg.jclass.chart3d.event.Chart3dDataManager;
import com.klg.jclass.chart3d.event.Chart3dDataSupport;
import com.klg.jclass.table.JCCellDisplayListener;
import com.klg.jclass.table.JCEditCellListener;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.data.JCEditableVectorDataSource;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionListener;
import java.io.File;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Timer;
import java.util.Vector;
import javax.swing.JProgressBar;
import javax.swing.event.TreeSelectionListener;
import javax.vecmath.Point3d;
import org.apache.log4j.Logger;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class MonitorConfigPanel extends TabbedControlledPanel
    implements
        ToolPanelPlugin,
        Monitor,
        MonitorObserver,
        MonitorServer,
        ChartDataManageable,
        ChartDataModel,
        LabelledChartDataModel,
        Chart3dGridDataModel,
        LabelledChart3dGridDataModel,
        Chart3dDataManager,
        JCCellDisplayListener,
        JCEditCellListener,
        JCSelectListener,
        DropTargetListener,
        ActionListener,
        TreeSelectionListener,
        CommandResponder,
        ResponseListener {

    private File configFile;

    private JCEditableVectorDataSource model = new JCEditableVectorDataSource();
    protected RoundRobinDataSource valuesModel =
        new RoundRobinDataSource(20);

    private Timer timer;
    JProgressBar jProgressBarTimer = new javax.swing.JProgressBar();
    private boolean periodicRefreshEnabled = false;


    private double[][] ySeries;
    private double[] xSeries;

    /**
    * Returns the number of y data points. This value is the number of
    * "series" of data of the chart, regardless of the number of values that are
    * provided.
    */
    @Override
    public int getNumY() {
        return ySeries.length;
    }

    public void setChart3d(boolean b) {
        // The 3D mode cannot be set here; it always comes from the monitor properties.
        throw new IllegalArgumentException();
    }

    public boolean isChart3d() {
        return props.isUseChart3d();
    }

    public Chart3dDataManager getChart3dDataManager() {
        return chart3dDataSupport;
    }

    private static final Logger l;
    protected MonitorProperty props;
    private static UpdateQueue updateQueue;

    public void setChart3dDataSupport(Chart3dDataSupport chart3dDataSupport) {
        this.chart3dDataSupport = chart3dDataSupport;
    }

    public Chart3dDataSupport getChart3dDataSupport() {
        return this.chart3dDataSupport;
    }


    @Override
    public double[] getXGrid() {
        return this.xSeries;
    }


    @Override
    public double[] getYGrid() {
        // The y grid is just the series index: three series give {0, 1, 2}.
        double[] y = new double[ySeries.length];
        for (int i = 0; i < y.length; i++) {
            y[i] = i;
        }
        return y;
    }


    @Override
    public double[][] getZValues() {
        // Transposes the series-major ySeries into z[point][series]; two series of three values
        // give a 3x2 array. Each series may hold at most xSeries.length values.
        double[][] z = new double[xSeries.length][ySeries.length];
        for (int i = 0; i < ySeries.length; i++) {
            for (int j = 0; j < ySeries[i].length; j++) {
                z[j][i] = ySeries[i][j];
            }
        }
        return z;
    }

    private transient Chart3dDataSupport chart3dDataSupport = new Chart3dDataSupport();

    @Override
    public void addChart3dDataListener(Chart3dDataListener chart3dDataListener) {
        this.chart3dDataSupport.addChart3dDataListener(chart3dDataListener);
    }

    @Override
    public void removeChart3dDataListener(Chart3dDataListener chart3dDataListener) {
        this.chart3dDataSupport.removeChart3dDataListener(chart3dDataListener);
    }

    public Point3d[][] getPoints() {
        // Each point is (x value, series index, value); i runs over xSeries and j over ySeries, so
        // ySeries[i] must exist for every x.
        Point3d[][] pt = new Point3d[xSeries.length][ySeries.length];
        for (int i = 0; i < pt.length; i++) {
            Point3d[] pt_x = new Point3d[ySeries.length];
            for (int j = 0; j < pt_x.length; j++) {
                Point3d point3d = new Point3d(xSeries[i], j, ySeries[i][j]);
                pt_x[j] = point3d;
            }
            pt[i] = pt_x;
      }
        return pt;
    }

    @Override
    public Vector getMonitor() throws RemoteException {
        // Locks valuesModel so no row is added while the data is detached and deactivated. Element
        // 0 must be the table data source and element 1 the MonitorProperty.
        synchronized(valuesModel) {
            Vector v = (Vector) getData();
            ((JCEditableVectorDataSource)v.firstElement()).removeTableDataListener(getTable().getDataView());
            MonitorProperty property = (MonitorProperty) v.elementAt(1);
            property.deactivate();
            if (property.getConsolidationConfig() != null) {
                Enumeration enumerationV = property.getConsolidationConfig().elements();
                while (enumerationV.hasMoreElements()) {
                    ConsolidationFunction function = (ConsolidationFunction) enumerationV.nextElement();
                    function.deactivate();
                }
            }
            return (Vector) getData();
        }
    }

    @Override
    public synchronized void setMonitor(Vector m) {
        // The timer is stopped before the data is replaced and restarted afterwards, so no refresh
        // runs against half-set data.
        stopTimer();
        setData(m);
        runTimer();
    }

    private Vector remoteListener = new Vector(2);
    @Override
    public synchronized void addRemoteListener(MonitorObserver listener)
        throws RemoteException {
        remoteListener.add(listener);
    }

    @Override
    public synchronized void removeRemoteListener(MonitorObserver listener)
        throws RemoteException {
        remoteListener.remove(listener);
    }

    public void fireRemoteDisconnect() {
        for (int i=0; i<remoteListener.size(); i++) {
            try {
                ((MonitorObserver)remoteListener.get(i)).updateData(null);
            }
            catch (Exception ex) {
                l.warn("Error while updating remote observer: "+ex.getMessage());
                // A failing observer is dropped, and i is stepped back so the element that moves
                // into its slot is not skipped.
                remoteListener.remove(i--);
            }
        }
    }

    protected void fireRemoteUpdate() {
        // Only the newest row is sent. valuesModel must hold at least one row, otherwise row is
        // -1.
        Vector data = new Vector(valuesModel.getNumColumns()+1);
        int row = valuesModel.getNumRows()-1;
        for (int c=0; c<valuesModel.getNumColumns(); c++) {
            data.add(valuesModel.getTableDataItem(row, c));
        }
        RoundRobinEvent event =
            new RoundRobinEvent(valuesModel.getTableRowLabel(row), data);
        for (int i=0; i<remoteListener.size(); i++) {
            try {
                ((MonitorObserver)remoteListener.get(i)).updateData(event);
            }
            catch (Exception ex) {
                l.warn("Error while updating remote observer: "+ex.getMessage());
                remoteListener.remove(i--);
            }
        }
    }

    private void remoteMonitorStopped() {
        jProgressBarTimer.setString("Monitor has been stopped on server");
    }

    @Override
    public void updateData(RoundRobinEvent e) throws RemoteException {
        // Null means the server stopped the monitor.
        if (e == null) {
            remoteMonitorStopped();
            stopTimer();
            return;
        }
        // The first event from a server starts the local monitor.
        if (timer == null) { // start up
            run();
        }
        // A row is added only if its label differs from the newest row's label, so a repeated
        // event for the same time is ignored.
        if ((valuesModel.getNumRows() == 0) ||
            (!valuesModel.getTableRowLabel(valuesModel.getNumRows()-1).equals(e.getLabel())) ) {
            valuesModel.addRow(Integer.MAX_VALUE, e.getLabel(), e.getRow());
            appendPoints(valuesModel, false, false);
            setLegend();
        }
    }

    public void processPDU(CommandResponderEvent trap) {
        if ((periodicRefreshEnabled) &&
            (props.getDataSource() == 1)) {
            // Needs model row 1, whose column 1 holds the target; with fewer rows the trap is
            // ignored.
            if (model.getNumRows() <= 1) {
                return;
            }
            GenTarget target =
                    (GenTarget) model.getTableDataItem(1, 1);
            // A null target accepts traps from any sender.
            if ((target == null) ||
                (ipAddressMatch(trap.getPeerAddress(), target.getAddress()))) {
                appendResultRow();
            }

            // The trap is queued with the index of the newest value row, so it is applied to that
            // row later.
            updateQueue.add(trap, this);
            updateQueue.add(new Integer(valuesModel.getNumRows() - 1), this);
        }
    }

    private static boolean ipAddressMatch(Address a, Address b) {
        // A null expected address matches any sender. Non-IP addresses never match, and only the
        // host is compared, not the port.
        if (b == null) {
            return true;
        }
        if ((a instanceof IpAddress) && (b instanceof IpAddress)) {
            IpAddress ipa = (IpAddress)a;
            IpAddress ipb = (IpAddress)b;
            return (ipa.getInetAddress().equals(ipb.getInetAddress()));
        }
        return false;
    }

    @Override
    public void processPdu(CommandResponderEvent trap) {
        PDU trapPDU = trap.getPDU();
        OID oid = TrapReceiverDialog.getTrapOID(trapPDU);
        if (oid == null) {
            // could not find trap enterprise
            l.debug("Monitor '"+this.getTitle()+
                         "' detected notification with illegal notification ID "+
                         "from "+trap.getPeerAddress());
            return;
        }

        // An invalid prefix is logged as an error and drops the notification.
        ObjectID oidPrefix = new ObjectID(props.getDataSourcePrefix());
        if (!oidPrefix.isValid()) {
            l.error("Invalid notification ID prefix '"+props.getDataSourcePrefix()+
                         "'for monitor '"+this.getTitle()+"'.");
            return;
        }
        ObjectID trapOID = new ObjectID(oid.getValue());
        if (!oidPrefix.isRootOf(trapOID)) {
            l.debug("Notification ID '"+oid+"' "+
                         "does not match prefix '"+oidPrefix+
                         "' for monitor '"+this.getTitle()+"'.");
            return;
        }
        VariableBinding[] vbs = trapPDU.toArray();
        int row = valuesModel.getNumRows() - 1;
        // Model row 0 is skipped. Model row i fills value column i-1, so model row 3 writes column
        // 2 of the newest row.
        for (int i = 1; i < model.getNumRows(); i++ ) {
            GenTarget target =
                (GenTarget) model.getTableDataItem(i, 1);

            // Each variable binding whose OID lies under the row's OID (column 2) is stored; rows
            // whose column 2 is not an ObjectID are skipped.
            if ((target == null) ||
                (ipAddressMatch(trap.getPeerAddress(), (target).getAddress()))) {

                for (int vbIndex = 0; vbIndex < vbs.length; vbIndex++) {
                    Object dataItem = model.getTableDataItem(i, 2);
                    if (dataItem instanceof ObjectID) {
                        ObjectID objectID = (ObjectID) dataItem;
                        if (objectID.isRootOf(new ObjectID(vbs[vbIndex].getOid().getValue()))) {
                            setValueAt(row, i-1, vbs[vbIndex]);
                        }
                    }
                }
            }
        }
    }

    public boolean isRemoteConnected() {
        return remoteConnected;
    }

    public void setRemoteConnected(boolean connected) {
        remoteConnected = connected;
    }

    private MonitorServer remote;
    private MonitorObserverImpl observerImpl = null;
    private boolean remoteConnected;
    public void setRemote(MonitorServer remote) {
        this.remote = remote;
        remoteConnected = true;
        updateButtons();
    }

    public MonitorServer getRemote() {
        return remote;
    }

    /**
     * Start getting monitor updates from the given server.
     * @return boolean true, if the connection has been established successfully.
     */
    public boolean connect(MonitorServer remote) throws RemoteException {
        // Only works after setRemote has marked the panel as connected; otherwise nothing is
        // registered.
        if (!isRemoteConnected()) {
            return false;
        }
        if (observerImpl == null) {
            observerImpl = new MonitorObserverImpl(this);
        }
        try {
            remote.addRemoteListener(observerImpl);
        }
        catch (RemoteException ex) {
            l.info("Could not register callback for monitor updates - using polling as fallback");
            l.debug("Callback failed because: "+ex.getMessage());
            // If the callback cannot be registered, the flag is cleared so updates fall back to
            // polling.
            remoteConnected = false;
            return false;
        }
        remoteConnected = true;
        updateTimerButtons();
        return true;
    }

    public void disconnnect(MonitorServer remote) throws RemoteException {
        // Leaves remoteConnected as it is, so a later connect may register again.
        if (observerImpl != null) {
            remote.removeRemoteListener(observerImpl);
        }
        updateTimerButtons();
    }

    public int getPreferredWidth() {
        return props.getSizeX();
    }

    public int getPreferredHeight() {
        return props.getSizeY();
    }

    @Override
    public Vector getRowsAfter(Date t) {
        LinkedList values = new LinkedList();
        synchronized(valuesModel) {
            // Scans from the newest row backwards and stops at the first row not later than t.
            // This relies on row labels being Dates in ascending order. addFirst keeps the result
            // oldest-first.
            for (int i=valuesModel.getNumRows()-1; i>=0; i--) {
                Date curRowTime = (Date) valuesModel.getTableRowLabel(i);
                // Strictly later: a row stamped exactly at t is not returned.
                if (curRowTime.getTime() > t.getTime()) {
                    Vector row = new Vector(valuesModel.getNumColumns());
                    for (int c=0; c<valuesModel.getNumColumns(); c++) {
                        row.add(valuesModel.getTableDataItem(i, c));
                    }
                    values.addFirst(new RoundRobinEvent(curRowTime, row));
                }
                else break;
            }
        }
        return new Vector(values);
    }

    @Override
    public boolean onExit() {
        return false;
    }

    @Override
    public void setFile(File file) {
        this.configFile = file;
    }

    @Override
    public File getFile() {
        return this.configFile;
    }

}
