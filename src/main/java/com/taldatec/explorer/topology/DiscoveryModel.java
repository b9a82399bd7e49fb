/*
 * Turns network scan results into rows of a JClass table data source and formats their cells for
 * display. Each scan event wraps its entity in a TopoItem and passes it to addRow. addRow keys
 * rows by the item's key, so a later event for the same key overwrites that row instead of adding
 * a new one. cellDisplay then rewrites raw cell values into readable text. setColumnOIDs and
 * setRepository must be called before scan events arrive, because addRow reads entries 0 and 1 of
 * columnOIDs and cellDisplay looks names up in the repository.
 */
package com.taldatec.explorer.topology;

import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.klg.jclass.table.JCCellDisplayEvent;
import com.klg.jclass.table.JCCellDisplayListener;
import com.klg.jclass.table.data.JCEditableVectorDataSource;
import com.talvador.netscan.MonitoredVariableBinding;
import com.talvador.netscan.SNMPScanEntity;
import com.talvador.netscan.ScanEntity;
import com.talvador.netscan.ScanEvent;
import com.talvador.netscan.ScanListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;

public class DiscoveryModel
        extends JCEditableVectorDataSource
        implements JCCellDisplayListener, ScanListener
{
    private static final LogAdapter logger= LogFactory.getLogger("Discovery");

    private SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault());
    /**
     * Bit i of the value passed to describeTypes selects entry i, so only bits 0 to 6 have names.
     */
    private final static String[] deviceTypeNames=
        { "Repeater", "Bridge", "Gateway", "Host", "Session", "Presentation", "Application" };

    private Hashtable rowIndices= new Hashtable(25);
    /**
     * Maps item keys to row numbers; addRow looks up existing rows here. reset clears both maps
     * together with the rows.
     */
    private Hashtable knownRowIndices= new Hashtable(25);
    private Vector columnOIDs;
    private MIBRepository repository;
    private boolean loaded= false;

    public DiscoveryModel()
    {

    }

    /**
     * Columns are filled in this order: address, DNS name, reachable flag, source address, hops,
     * update time, SNMP flag, interface count, SNMP versions, then one value for each columnOIDs
     * entry from index 2 on. Without a discovered item, data stays empty: a known key keeps its
     * old cells, and a new key gets an appended row with no values.
     */
    protected void addRow(TopoItem item)
    {
        Vector data= new Vector(super.getNumColumns());
        Integer newRowNum= null;

        if (item.getDiscoveredItem() != null)
        {
            ScanEntity sei= item.getDiscoveredItem();
            newRowNum= (Integer)knownRowIndices.get(item.getKey());
            data.add(item.getDiscoveredItem().getAddress());
            data.add(sei.getDns());
            data.add(new Boolean(sei.isReachable()));
            if (item.getDiscoveredItem().getSource() != null)
            {
                data.add(item.getDiscoveredItem().getSource().getAddress());
            }
            else
            {
                data.add(null);
            }
            data.add(new Integer(sei.getHopsFromRoot()));
            data.add(new Date(sei.getLastUpdateTime()));
            MonitoredVariableBinding snmpIf= sei.getVariable((OID)columnOIDs.get(1));
            if ((snmpIf != null) && (snmpIf.getVariable() instanceof Integer32))
            {
                // An Integer32 value of 1 gives TRUE and any other integer gives FALSE. A missing
                // or non-integer value leaves the cell null.
                data.add(((Integer32)snmpIf.getVariable()).getValue() == 1 ? Boolean.TRUE
                        : Boolean.FALSE);
            }
            else
            {
                data.add(null);
            }
            MonitoredVariableBinding snmpIfCount= sei.getVariable((OID)columnOIDs.get(0));
            if ((snmpIfCount != null) && (snmpIfCount.getVariable() instanceof Integer32))
            {
                data.add(snmpIfCount.getVariable());
            }
            else
            {
                // A missing or non-integer count is shown as "-".
                data.add("-");
            }
            if (!(sei instanceof SNMPScanEntity))
            {
                data.add("?");
            }
            else
            {
                SNMPScanEntity ssei= (SNMPScanEntity)sei;
                // The flags are joined with commas, so v1 plus v3 gives "v1,v3". An SNMP entity
                // with no flags set gets "".
                StringBuffer snmpVersStr= new StringBuffer(10);
                if (ssei.isSNMPv1())
                    snmpVersStr.append("v1");
                if (ssei.isSNMPv2c())
                {
                    if (snmpVersStr.length() > 0)
                        snmpVersStr.append(",");
                    snmpVersStr.append("v2c");
                }
                if (ssei.isSNMPv3())
                {
                    if (snmpVersStr.length() > 0)
                        snmpVersStr.append(",");
                    snmpVersStr.append("v3");
                }
                data.add(snmpVersStr.toString());
            }
            for (int i= 2; i < columnOIDs.size(); i++)
            {
                MonitoredVariableBinding value=
                        sei.getVariable((org.snmp4j.smi.OID)columnOIDs.get(i));
                if (value != null)
                {
                    data.add(value);
                }
                else
                {
                    data.add(null);
                }
            }
        }
        // A known key overwrites its row cell by cell, so the row keeps its position in the table.
        if (newRowNum != null)
        {
            rowIndices.put(item.getKey(), newRowNum);
            knownRowIndices.put(item.getKey(), newRowNum);
            if (item.getDiscoveredItem() != null)
            {
                for (int i= 0; i < data.size(); i++)
                {
                    super.setTableDataItem(data.get(i), newRowNum.intValue(), i);
                }
            }
        }
        else
        {
            // The row number is read before the append, so it is the row count the new row is
            // expected to occupy.
            Integer nextRowNum= new Integer(super.getNumRows());
            super.addRow(Integer.MAX_VALUE, item, data);
            rowIndices.put(item.getKey(), nextRowNum);
            knownRowIndices.put(item.getKey(), nextRowNum);
        }
    }

    private static String describeTypes(int typeinf)
    {
        StringBuffer result= new StringBuffer();
        for (int i= 0; i < deviceTypeNames.length; i++)
        {
            // Example: 10 is binary 1010, which sets bits 1 and 3 and yields "Bridge+Host". A
            // value of 0 gives "".
            if ((typeinf & (1 << i)) > 0)
            {
                if (result.length() > 0)
                    result.append("+");
                result.append(deviceTypeNames[i]);
            }
        }
        return result.toString();
    }

    public void cellDisplay(JCCellDisplayEvent event)
    {
        if (event.getCellData() != null)
        {
            // A cell whose display value holds an OID is shown by object name, or by the
            // repository path suffix if there is no name. If neither exists, the display data is
            // left unchanged, and the return skips the formatting below.
            if (event.getDisplayData() instanceof MonitoredVariableBinding)
            {
                if (((MonitoredVariableBinding)event.getDisplayData())
                        .getVariable() instanceof OID)
                {
                    ObjectID objectID=
                            new ObjectID(((MonitoredVariableBinding)event.getDisplayData())
                                    .getVariable().toString());
                    String name=
                            repository.getObjectName(objectID);
                    if (name == null)
                        name= repository.getPathSuffix(objectID);
                    if (name != null)
                    {
                        event.setDisplayData(name);
                    }
                    return;
                }
            }
            if (event.getCellData() instanceof MonitoredVariableBinding)
            {
                MonitoredVariableBinding mvb= (MonitoredVariableBinding)event.getCellData();
                Variable var= mvb.getVariable();

                // The binding for TopoItem.systemOids[8] holds a bit set, which is shown as device
                // type names when it is an Integer32.
                if (mvb.getOid().equals(TopoItem.systemOids[8]))
                {
                    // special handling for services set
                    if (var instanceof Integer32)
                    {
                        event.setDisplayData(describeTypes(((Integer32)var).getValue()));
                    }
                    else
                    {
                        event.setDisplayData(var.toString());
                    }
                }
                else
                {
                    event.setDisplayData(var.toString());
                }
            }
            else if (event.getCellData() instanceof Date)
            {
                // Dates are shown in the form yyyy-MM-dd HH:mm:ss.
                event.setDisplayData(dateFormat.format((Date)event.getCellData()));
            }
        }
    }

    public void reset()
    {
        rowIndices.clear();
        knownRowIndices.clear();
        // After the maps are cleared, entities found again are appended as new rows rather than
        // matched to old row numbers.
        super.setNumRows(0);
    }

    public Vector getColumnOIDs()
    {
        return columnOIDs;
    }

    public void setColumnOIDs(Vector columnOIDs)
    {
        this.columnOIDs= columnOIDs;
    }

    /**
     * @param repository
     *            the repository to set
     */
    public void setRepository(MIBRepository repository)
    {
        this.repository= repository;
    }

    /**
     * @return the repository
     */
    public MIBRepository getRepository()
    {
        return repository;
    }

    public void onScanEvent(final ScanEvent evt)
    {
        final ScanEntity sei= evt.getScanEntity();
        // event type 1: a new item was discovered
        if (evt.getType() == ScanEvent.ENTITY_ADDED)
        {
            // Only additions are logged, but every event type reaches addRow, so later events
            // refresh the row of an already known key.
            logger.info("Network item discovered: " + sei);
        }
        addRow(new TopoItem(sei));
    }
}
