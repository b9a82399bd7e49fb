/*
 * Persists network monitors and their round-robin data series in a relational database, and serves
 * them to remote callers as monitor servers. Each monitor row stores its chart configuration as
 * XML. Data sets hang off the monitor: type 0 is the main series and type n+1 is consolidation
 * entry n. Each data set owns data rows tagged "R" (table rows) or "S" (last samples), and each
 * row owns one value record per column. Every statement is a named SQL template run through the
 * SlimDAO on the single connection opened by connect, so connect must precede any other database
 * call. Deletes run values first, then rows, then sets, then the monitor.
 */
package com.taldatec.explorer.monitor.db;

import com.taldatec.common.table.RoundRobinDataSource;
import com.taldatec.common.table.RoundRobinEvent;
import com.taldatec.common.table.RoundRobinListener;
import com.taldatec.explorer.MIBExplorerRemoteServer;
import com.taldatec.explorer.monitor.Monitor2XML;
import com.taldatec.explorer.monitor.MonitorObserver;
import com.taldatec.explorer.monitor.MonitorProperty;
import com.taldatec.explorer.monitor.MonitorServer;
import com.taldatec.slimdao.Parameter;
import com.taldatec.slimdao.ParameterValue;
import com.taldatec.slimdao.SQLParameterRenderer;
import com.taldatec.slimdao.SlimDAO;
import com.taldatec.slimdao.SlimDAOImpl;
import com.taldatec.slimdao.SlimResult;
import com.taldatec.slimdao.SlimStatement;
import com.taldatec.slimdao.SlimUpdateResult;
import com.taldatec.slimdao.parser.ParameterResolver;
import com.taldatec.slimdao.sql.PlaceholderParameter;
import com.taldatec.slimdao.xml.StatementCacheXML;
import com.klg.jclass.table.data.JCEditableVectorDataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

public class Monitor2DB
    implements RoundRobinListener, MIBExplorerRemoteServer 
{
    /**
     * Logger shared by all instances.
     */
    private static final Logger log = Logger.getLogger("Monitor.DB");

    /**
     * The only JDBC connection, set by connect and used by every statement; it is null until
     * connect succeeds.
     */
    private Connection            connection;

    /**
     * When true, row and value inserts are queued as batches and flushed in groups of ten and at
     * the end of each save; when false, each insert runs at once.
     */
    private boolean               useBatch = true;

    /**
     * JDBC URL and driver class from the last connect, written into the properties file by
     * saveMonitorToDB.
     */
    private String                url;

    private String                driver;

    /**
     * Builds and runs the named SQL statements loaded from the XML configuration.
     */
    private SlimDAO               dao;

    /**
     * One prepared "generate.id" statement per table name, created on first use by nextId and
     * reused for every later id from that table.
     */
    private Map idStatements = new HashMap(5);
    

    /**
     * Loads the statement configuration from configFileName, or from the bundled Monitor2DB.xml
     * resource when the name is null or blank. A missing file becomes a RuntimeException. The DAO
     * resolves the SCHEMA key to the given schema name and leaves any other key as a placeholder
     * to be bound per statement.
     */
    public Monitor2DB(String dbno, String schema, 
                      String configFileName) 
    {
        String configName = "internal storage";
        InputStream configIns;
        if (configFileName == null ||
            configFileName.trim().length() == 0) 
        {
            configIns = 
              Monitor2DB.class.getResourceAsStream("Monitor2DB.xml");
        }
        else {
            try {
                configIns = new FileInputStream(configFileName);
                configName = configFileName;
            }
            catch (FileNotFoundException fnfe) {
                throw new RuntimeException(fnfe.getMessage());
            }
        }
        StatementCacheXML statementXML = 
          new StatementCacheXML(configIns);
        // The statement cache has already read the stream, so it can be closed here; a failure to
        // close is only printed.
        try {
            configIns.close();
        }
        catch (IOException ex1) {
            ex1.printStackTrace();
        }
        if (log.isInfoEnabled()) {
            log.info("DB configuration loaded from "+configName);
        }
        // The resolver below runs when statements are created, so SCHEMA is fixed per instance.
        dao = new SlimDAOImpl(statementXML, dbno, 
                              new SQLParameterRenderer(), 
                              new ParameterResolver() {
            public Parameter resolve(String key) 
            {
                if ("SCHEMA".equals(key)) {
                    return new ParameterValue("SCHEMA", schema);
                }
                return new PlaceholderParameter(key);
            }
            
        });
    }

    /**
     * Opens the connection that every other method uses. The URL and driver name are kept so
     * saveMonitorToDB can record them.
     */
    public void connect(String jdbcURL, String jdbcDriverName, 
                        Properties props) 
        throws SQLException, ClassNotFoundException 
    {
        driver = jdbcDriverName;
        url = jdbcURL;
        try {
            // try to load JDBC driver
            Class.forName(driver);
        }
        catch (ClassNotFoundException cnfe) {
        }
        // A driver that failed to load above is ignored; DriverManager can still pick a driver
        // that is already registered, and throws SQLException if none accepts the URL.
        connection = 
            DriverManager.getConnection(jdbcURL, props);
    }

    /**
     * Closes the shared connection; errors are printed, not thrown.
     */
    public void close() 
    {
        try {
            connection.close();
        }
        catch (java.sql.SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the first column of the first row of "check.schema", or -1 when the query yields no
     * row or fails (the failure is only logged).
     */
    public int getSchemaVersion() 
    {
        int schemaVersion = -1;
        try {
            SlimStatement schemaStmt = 
                dao.createStatement(connection, "check.schema");
            SlimResult schemaResult =
              dao.executeQuery(schemaStmt);
            if (schemaResult.getResultSet().next()) {
                schemaVersion = schemaResult.getResultSet().getInt(1);
            }
            schemaResult.close();
            schemaStmt.close();
        }
        catch (SQLException se) {
            log.warn("SLQException while getting schema version: "+
                     se.getMessage(),
                     se);
        }
        return schemaVersion;
    }

    /**
     * Runs every statement of the "create.schema" script in order; the first failing one stops the
     * run with its SQLException.
     */
    public void createSchema() throws SQLException 
    {
        
        List statements = dao.createScript(connection, "create.schema", 
                                           Collections.EMPTY_MAP);
        for (Iterator it = statements.iterator(); it.hasNext(); ) {
            SlimStatement statement = (SlimStatement)it.next();
            dao.executeUpdate(statement);
        }
    }

    /**
     * Saves a monitor and writes a properties file to out with the JDBC URL, driver, monitor name
     * and id, enough to find the monitor again. With a null id a new id is drawn from the MONITOR
     * sequence. With an id given, the old monitor and all its data are deleted first and the
     * monitor is re-inserted under the same id.
     */
    public Long saveMonitorToDB(String name, Long id, 
                                MonitorProperty mp, 
                                JCEditableVectorDataSource data,
                                OutputStream out)
        throws IOException, SQLException 
    {
        if (id == null) {
            id = nextId("MONITOR");
        } else {
            deleteMonitor(id);
        }
        // The id is written into the property before insertMonitor serialises it, so the stored
        // XML carries the database id.
        mp.setId(id);
        // A next status of a single space is the value this class uses for "no pending status";
        // updateMonitorStatus also writes it.
        insertMonitor(id, name, mp, data, " ");
        Properties props = new Properties();
        props.put("jdbc.url", url);
        props.put("jdbc.driver", driver);
        props.put("monitor.name", name);
        props.put("monitor.id", id.toString());
        props.store(out, null);
        return id;
    }

    /**
     * Sets only NEXT_STATUS, the requested state, and leaves STATUS alone; runMonitor passes "R"
     * and stopMonitor passes "S". Returns true if at least one row changed, so an unknown id gives
     * false.
     */
    public boolean updateMonitorNewStatus(Long id, String newStatus)
      throws SQLException
    {
        Map map = new HashMap(2);
        map.put("ID", id);
        map.put("NEXT_STATUS", newStatus);
        SlimStatement statusStmt =
          dao.createStatement(connection, "update.next.status", map);
        SlimUpdateResult r =
          dao.executeUpdate(statusStmt);
        statusStmt.close();
        return (r.updateCount() > 0);
    }

    /**
     * Records the actual status and clears NEXT_STATUS to the single-space "none" value in one
     * update. Returns true if a row was changed.
     */
    public boolean updateMonitorStatus(Long id, String status)
      throws SQLException
    {
        Map map = new HashMap(3);
        map.put("ID", id);
        map.put("STATUS", status);
        map.put("NEXT_STATUS", " ");
        SlimStatement statusStmt =
          dao.createStatement(connection, "update.monitor.status", map);
        int updated = dao.executeUpdate(statusStmt).updateCount();
        statusStmt.close();
        if (log.isDebugEnabled()) {
            log.debug("Status update to "+status+" for id="+id+" is "+
                      updated);
        }
        return (updated > 0);
    }

    /**
     * Rewrites name, XML configuration and next status of an existing monitor. With
     * updateDataSets, all stored data of the monitor is dropped and rewritten from mp.
     */
    public void updateMonitor(Long id, String name, 
                              MonitorProperty mp, 
                              JCEditableVectorDataSource data, 
                              String nextStatus,
                              boolean updateDataSets)
        throws IOException, SQLException  
    {
        // The configuration is serialised in memory so its exact byte length is known for the CLOB
        // parameter.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Monitor2XML.convert2XML(mp, data, out, false);
        ByteArrayInputStream in = 
          new ByteArrayInputStream(out.toByteArray());
        Map map = new HashMap(4);
        map.put("NAME", name);
        map.put("CONFIGXML", 
                new ParameterValue("CONFIGXML", in,
                                   Types.CLOB, out.size()));
        map.put("NEXT_STATUS", nextStatus);
        map.put("ID", id);
        SlimStatement updateMonitorStmt =
          dao.createStatement(connection, "update.monitor", map);
        dao.executeUpdate(updateMonitorStmt);
        updateMonitorStmt.close();
        if (updateDataSets) {
            // deleteMonitorData also removes the data set records, so the lookups in saveDataSet
            // find nothing and every set is inserted under a fresh id, which is written back into
            // its data source.
            deleteMonitorData(id);
            saveDataSet(id, null, mp.getData(), 0);
            // Consolidation entry i is stored as data type i+1, because type 0 is the main series;
            // loadMonitor uses the same numbering.
            for (int i=0; i < mp.getConsolidationConfig().size(); i++) {
                RoundRobinDataSource crds =
                    (RoundRobinDataSource)mp.getConsolidationConfig().get(i);
                saveDataSet(id, null, crds, i+1);
            }
        }
    }

    /**
     * Inserts the monitor record and all its data series. A null id draws a new monitor id; a
     * given id is used as is.
     */
    private void insertMonitor(Long id, String name, 
                               MonitorProperty mp, 
                               JCEditableVectorDataSource data, 
                               String nextStatus)
        throws SQLException, IOException 
    {
        // newSet marks a monitor that had no id. Its data sources' own ids belong to no stored
        // set, so null is passed and saveDataSet looks the sets up or creates them.
        boolean newSet = false;
        if (id == null) {
            id = nextId("MONITOR");
            newSet = true;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Monitor2XML.convert2XML(mp, data, out, false);
        ByteArrayInputStream in = 
          new ByteArrayInputStream(out.toByteArray());
        Map map = new HashMap(4);
        map.put("ID", id);
        map.put("NAME", name);
        map.put("CONFIGXML", 
                new ParameterValue("CONFIGXML", in,
                                   Types.CLOB, out.size()));
        map.put("NEXT_STATUS", nextStatus);
        SlimStatement addMonitorStmt =
          dao.createStatement(connection, "insert.monitor", map);
        dao.executeUpdate(addMonitorStmt);
        addMonitorStmt.close();

        // With an existing id, the ids already held by the data sources are passed, and
        // saveDataSet updates those sets and replaces their rows.
        RoundRobinDataSource mainDS = mp.getData();
        saveDataSet(id, newSet?null:mainDS.getId(), mainDS, 0);
        for (int i=0; i < mp.getConsolidationConfig().size(); i++) {
            RoundRobinDataSource crds =
                (RoundRobinDataSource)mp.getConsolidationConfig().get(i);
            saveDataSet(id, newSet?null:crds.getId(), crds, i+1);
        }
    }

    /**
     * Writes one data series and returns its data set id. With a null dataSetID, the set is looked
     * up by monitor, name and data type; if none is found, a new set record is inserted. With an
     * id, the set record is updated and its old rows and values are deleted. Then every table row
     * is written as an "R" row and every last sample as an "S" row. The id is stored back into
     * rrds in every branch.
     */
    private Long saveDataSet(Long monitorID, Long dataSetID,
                             RoundRobinDataSource rrds,
                             int datatype)                          
        throws SQLException
    {
        if (dataSetID == null) {
            dataSetID = findDataSetId(monitorID, rrds.getName(), datatype);
            // The lookup result may be null here; the branch below then replaces it with a new id
            // before anything else reads rrds.
            rrds.setId(dataSetID);
        }
        if (dataSetID == null) {
            dataSetID = nextId("MONITORDATASET");
            rrds.setId(dataSetID);
            String name = rrds.getName();
            // A null name is stored as an empty string.
            SlimStatement statement = 
              dao.createStatement(connection, "insert.monitor.dataset",
                                  new Parameter[] {
                                      new ParameterValue("ID", dataSetID),
                                      new ParameterValue("MONITOR_ID", monitorID),
                                      new ParameterValue("NAME", (name == null)?"":name),
                                      new ParameterValue("DATATYPE", new Integer(datatype)),                                  
                                  });
            dao.executeUpdate(statement);
            statement.close();
        }
        else {
            String name = rrds.getName();
            SlimStatement statement = 
              dao.createStatement(connection, "update.monitor.dataset",
                                  new Parameter[] {
                                      new ParameterValue("NAME", (name == null)?"":name),
                                      new ParameterValue("DATATYPE", new Integer(datatype)), 
                                      new ParameterValue("ID", dataSetID),
                                  });
            dao.executeUpdate(statement);
            statement.close();
            // and delete the rows for this set
            deleteDataSetRows(dataSetID);
        }           
        // The row insert and value insert statements are shared by all rows of this set. They must
        // be index 0 and index 1 as built by createRowStatements.
        SlimStatement rowStmt = null;
        SlimStatement[] stmts = createRowStatements();
        rowStmt = stmts[0];
        for (int i=0; i < rrds.getNumRows(); i++) {
            addTableRow(dataSetID, rrds, stmts, i);
        }
        // Pending row inserts are flushed before pending value inserts, so each row is written
        // before the values that carry its MONITORDATAROW_ID.
        if (useBatch) {
            dao.executeBatch(rowStmt);
            dao.executeBatch(stmts[1]);
        }
        List samples = rrds.getLastSamples();
        // One map is reused for every sample and cleared after each insert, so no key from one
        // sample can reach the next.
        HashMap rowMap = new HashMap(5);
        for (Iterator sit = samples.iterator(); sit.hasNext(); ) {
            Long rowID = nextId("MONITORDATAROW");
            RoundRobinEvent sample = (RoundRobinEvent)sit.next();
            // The sample label must be a java.util.Date; it becomes the row's CTIME.
            Date ctime = (Date)sample.getLabel();
            rowMap.put("MONITORDATAROW_ID", rowID);
            rowMap.put("MONITORDATASET_ID", dataSetID);
            rowMap.put("CTIME", new Timestamp(ctime.getTime()));
            rowMap.put("ROWTYPE", "S");
            executeRow(rowStmt, rowMap);
            rowMap.clear();
            addListValues(stmts[1], rowID, sample.getRow());
        }
        // Flushes whatever the samples added to the batches, again rows before values.
        if (useBatch) {
            dao.executeBatch(rowStmt);
            dao.executeBatch(stmts[1]);
        }
        for (int i=0; i < stmts.length; i++) {
            stmts[i].close();
        }
        return dataSetID;
    }

    /**
     * Writes table row rowidx as an "R" row with one value per column. A row without a label is
     * skipped and no id is drawn for it.
     */
    private void addTableRow(Long dataSetID, RoundRobinDataSource rrds, 
                             SlimStatement[] stmts, int rowidx)
        throws SQLException
    {
        Date ctime = (Date)rrds.getTableRowLabel(rowidx);
        if (ctime == null) return;
        Long rowID = nextId("MONITORDATAROW");
        Map rowMap = new HashMap(6);
        rowMap.put("MONITORDATAROW_ID", rowID);
        rowMap.put("MONITORDATASET_ID", dataSetID);
        rowMap.put("CTIME", new Timestamp(ctime.getTime()));
        rowMap.put("ROWTYPE", "R");
        executeRow(stmts[0], rowMap);
        addColumnValues(stmts[1], rowID, rrds, rowidx);
    }

    /**
     * Replaces the row of dataSetID that has this timestamp and type with a new row built from
     * valueList. "S" is used when sample is true, else "R".
     */
    private void addSampleRow(SlimStatement[] stmts, Long dataSetID, 
                              Date ctime, List valueList, 
                              boolean sample,   
                              int index)
        throws SQLException 
    {
        // first delete rows with this time stamp
        deleteDataRow(dataSetID, new java.sql.Date(ctime.getTime()), 
                      sample?"S":"R");
        // The delete above has run at once, while this insert may only be queued when batching is
        // on.
        Map map = new HashMap(5);
        // add monitorDataRow
        Long rowID = nextId("MONITORDATAROW");
        map.put("MONITORDATAROW_ID", rowID);
        map.put("MONITORDATASET_ID", dataSetID);
        map.put("CTIME", new Timestamp(ctime.getTime()));
        map.put("ROWTYPE", (sample ? "S" : "R"));
        executeRow(stmts[0], map);
        // add column values
        addListValues(stmts[1], rowID, valueList);
    }

    /**
     * Returns the id of the first data set of the monitor with this name and data type, or null
     * when none matches.
     */
    private Long findDataSetId(Long monitorID, String name, int datasetType)
        throws SQLException 
    {        
        Map map = new HashMap(3);
        map.put("ID", monitorID);
        map.put("NAME", name);
        map.put("DATATYPE", datasetType);
        SlimStatement statement = 
          dao.createStatement(connection, "select.monitor.dataset.by.id", map);
        ResultSet rs = dao.executeQuery(statement).getResultSet();
        if (rs.next()) {
            long datasetID = rs.getLong("ID");
            rs.close();
            statement.close();
            return new Long(datasetID);
        }
        rs.close();
        statement.close();
        return null;
    }

    /**
     * Creates the statement pair used for storing rows: index 0 inserts a data row, index 1
     * inserts a column value. Callers pass the pair along and close both.
     */
    private SlimStatement[] createRowStatements()
        throws SQLException
    {
        SlimStatement[] statements = new SlimStatement[2];
        statements[0] = dao.createStatement(connection, "insert.monitor.row");
        statements[1] = dao.createStatement(connection, "insert.monitor.value");
        return statements;
    }

    /**
     * Binds rowMap to stmt and either queues it in the batch or executes it at once, depending on
     * useBatch. A SQLException is logged with its whole chain and not rethrown, so the caller goes
     * on with the next row.
     */
    private void executeRow(SlimStatement stmt, Map rowMap) 
        throws SQLException 
    {
        try {       
            if (useBatch) {
                if (log.isDebugEnabled()) {
                    log.debug("Adding batch "+stmt.getStatementSource()+"<-"+rowMap);
                }
                stmt.setParameters(rowMap);
                stmt.addBatch(rowMap);
                // Whenever the batch size is a multiple of ten (10, 20, …) the batch is sent.
                // Callers still have to flush the rest themselves, e.g. after 23 rows, 3 are left
                // pending.
                if ((stmt.getBatchSize() % 10) == 0) {
                    dao.executeBatch(stmt);
                }
            } 
            else {
                stmt.setParameters(rowMap);
                dao.executeUpdate(stmt);
            }
        }
        catch (SQLException ex) {
            log.warn("SQL exception while executing statement '"+
                     stmt.getStatementSource()+"<-"+rowMap+
                     ": "+getNestedExceptionMessage(ex));
        }
    }

    /**
     * Joins the messages of a SQLException chain by following getNextException recursively. Every
     * level appends the separator line even when there is no next exception. A chain A→B gives
     * "A\nNext exception is:\nB\nNext exception is:\n".
     */
    public static String getNestedExceptionMessage(SQLException e) 
    {
        StringBuffer str = new StringBuffer();
        str.append(e.getMessage());
        str.append("\nNext exception is:\n");
        if (e.getNextException() != null) {
            str.append(getNestedExceptionMessage(e.getNextException()));
        }
        return str.toString();
    }

    /**
     * Queues one value record per column of table row rowidx. Column indexes are zero-based.
     */
    private void addColumnValues(SlimStatement stmt, 
                                 Long rowID, RoundRobinDataSource rrds,
                                 int rowidx)
        throws SQLException 
    {
        // The map is cleared after each column, so each value record holds only its own row id,
        // index and value keys.
        HashMap valueMap = new HashMap(5);
        for (int i=0; i < rrds.getNumColumns(); i++) {
            valueMap.put("MONITORDATAROW_ID", rowID);
            valueMap.put("COLINDEX", new Integer(i));
            Object val = rrds.getTableDataItem(rowidx, i);
            putValue(valueMap, val);
            executeRow(stmt, valueMap);
            valueMap.clear();
        }
    }

    /**
     * Same as addColumnValues but for a plain list. Indexes count up from 0 in list order, so a
     * list [3.5, "up"] gives COLINDEX 0 and 1.
     */
    private void addListValues(SlimStatement stmt, 
                               Long rowID, List values)
        throws SQLException 
    {
        int col = 0;
        HashMap valueMap = new HashMap(5);
        for (Iterator vit = values.iterator(); vit.hasNext(); col++) {
            valueMap.put("MONITORDATAROW_ID", rowID);
            valueMap.put("COLINDEX", new Integer(col));
            Object val = vit.next();
            putValue(valueMap, val);
            executeRow(stmt, valueMap);
            valueMap.clear();
        }
    }

    /**
     * Splits a value into the two value columns. Numbers go to DOUBLEVALUE as a double, strings to
     * STRINGVALUE, and the other column gets a typed SQL NULL. Any other value, including null,
     * leaves both columns NULL. On reading, a non-null string wins, otherwise the double is taken;
     * JDBC getDouble yields 0.0 for NULL, so such values come back as 0.0.
     */
    private void putValue(HashMap valueMap, Object val) 
    {
        if (val instanceof Number) {
            valueMap.put("DOUBLEVALUE", 
                         new Double(((Number)val).doubleValue()));
            valueMap.put("STRINGVALUE", 
                         new ParameterValue("STRINGVALUE", null, Types.VARCHAR));
        }
        else if (val instanceof String) {
            valueMap.put("DOUBLEVALUE", 
                         new ParameterValue("DOUBLEVALUE", null, Types.DOUBLE));
            valueMap.put("STRINGVALUE", val.toString());
        }
        else {
            valueMap.put("DOUBLEVALUE", 
                         new ParameterValue("DOUBLEVALUE", null, Types.DOUBLE));
            valueMap.put("STRINGVALUE", 
                         new ParameterValue("STRINGVALUE", null, Types.VARCHAR));
        }
    }

    /**
     * Returns the next id for tableName from the first column of the first row of "generate.id",
     * or null if the query returns no row. The statement is prepared once per table name and
     * re-executed on each call.
     */
    private Long nextId(String tableName) throws SQLException 
    {
        SlimStatement stmt = (SlimStatement) idStatements.get(tableName);
        if (stmt == null) {
            stmt = dao.createStatement(connection, "generate.id", Collections.singletonMap("TABLE_NAME", tableName));
            idStatements.put(tableName, stmt);
        }
        ResultSet rs = dao.executeQuery(stmt).getResultSet();
        if (rs.next()) {
            long id = rs.getLong(1);
            rs.close();
            return new Long(id);
        }
        rs.close();
        return null;
    }

    /**
     * Deletes all rows and values of a data set, then the set record itself.
     */
    public void deleteDataSet(Number datasetID) throws SQLException 
    {
        deleteDataSetRows(datasetID);
        // now delete data set
        Map map = Collections.singletonMap("MONITORDATASET_ID", datasetID);
        SlimStatement stmt =
           dao.createStatement(connection, "delete.monitor.datasets.by.dataset_id", map);
        dao.executeUpdate(stmt);
        stmt.close();
    }

    /**
     * Passes no time or type filter, so the row statements are bound with only the data set id.
     */
    public void deleteDataSetRows(Number datasetID) throws SQLException 
    {
        deleteDataRow(datasetID.longValue(), null, null);
    }

    /**
     * Deletes the values of the matching rows first, then the rows. ctime and rowType are put into
     * the map only when non-null, so the templates receive just the filters that were given.
     */
    public void deleteDataRow(Long datasetID, Date ctime, String rowType)
        throws SQLException 
    {
        Map map = new HashMap(3);
        map.put("MONITORDATASET_ID", datasetID);
        if (ctime != null) map.put("CTIME", new Timestamp(ctime.getTime()));
        if (rowType != null) map.put("ROWTYPE", rowType);
        SlimStatement stmt =
          dao.createStatement(connection, "delete.monitor.values.by.dataset_id", map);
        dao.executeUpdate(stmt);
        stmt.close();
        stmt =
          dao.createStatement(connection, "delete.monitor.rows.by.dataset_id", map);
        dao.executeUpdate(stmt);
        stmt.close();
    }

    /**
     * Like deleteDataRow but for rows before ctime, which must not be null. With a null rowType,
     * rows of both types are affected.
     */
    public void deleteDataRowBefore(Long datasetID, Date ctime, String rowType)
        throws SQLException 
    {
        Map map = new HashMap();
        map.put("MONITORDATASET_ID", datasetID);
        map.put("CTIME", new Timestamp(ctime.getTime()));
        if (rowType != null) map.put("ROWTYPE", rowType);
        SlimStatement stmt =
          dao.createStatement(connection, "delete.monitor.values.before", map);
        dao.executeUpdate(stmt);
        stmt.close();
        stmt =
          dao.createStatement(connection, "delete.monitor.rows.before", map);
        dao.executeUpdate(stmt);
        stmt.close();
    }

    /**
     * Deletes all data of the monitor first, then the monitor record.
     */
    public void deleteMonitor(Number monitorID) throws SQLException 
    {
        deleteMonitorData(monitorID);
        // now delete monitor
        Map map = Collections.singletonMap("ID", monitorID);
        SlimStatement stmt =
          dao.createStatement(connection, "delete.monitor.by.id", map);
        dao.executeUpdate(stmt);
        stmt.close();
    }

    /**
     * Deletes in dependency order: values, then data rows, then data sets, all selected by monitor
     * id.
     */
    private void deleteMonitorData(Number monitorID) throws SQLException 
    {
        Map map = new HashMap(2);
        map.put("ID", monitorID);
        SlimStatement stmt =
          dao.createStatement(connection, "delete.monitor.values.by.id", map);
        dao.executeUpdate(stmt);
        stmt.close();
        stmt =
          dao.createStatement(connection, "delete.monitor.rows.by.id", map);
        dao.executeUpdate(stmt);
        stmt.close();
        stmt =
          dao.createStatement(connection, "delete.monitor.datasets.by.id", map);
        dao.executeUpdate(stmt);
        stmt.close();
    }

    /**
     * Returns the id of the first monitor with this name, or null if none exists.
     */
    public Long getMonitorID(String name) throws SQLException 
    {
        Map map = new HashMap(2);
        map.put("NAME", name);
        SlimStatement idStmt =
          dao.createStatement(connection, "select.monitor.id.by.name", map);
        SlimResult r = dao.executeQuery(idStmt);
        ResultSet rs = r.getResultSet();
        Long id;
        if (rs.next()) {
            id = new Long(rs.getLong(1));
            r.close();
            idStmt.close();
            return id;
        }
        else {
            r.close();
            idStmt.close();
            return null;
        }
    }

    /**
     * Reads every monitor into a DBRemoteMonitor. A monitor counts as running when either its
     * STATUS or its requested NEXT_STATUS is "R".
     */
    public List listMonitors() throws SQLException, IOException 
    {
        List l = new ArrayList();
        if (log.isInfoEnabled()) {
            log.info("List monitors from "+connection);
        }
        SlimStatement listMonitorsStmt = 
            dao.createStatement(connection, "list.monitors", new Parameter[0]);
        SlimResult listResult =
          dao.executeQuery(listMonitorsStmt);
        ResultSet rs = listResult.getResultSet();
        while (rs.next()) {
            DBRemoteMonitor rm =
              new DBRemoteMonitor(new Long(rs.getLong("ID")),
                                  rs.getString("NAME"), 
                                  "R".equals(rs.getString("STATUS")) ||
                                  "R".equals(rs.getString("NEXT_STATUS")));
            if (log.isInfoEnabled()) {
                log.info(rm.toString());
            }
            l.add(rm);
        }
        listResult.close();
        listMonitorsStmt.close();
        return l;
    }

    /**
     * Loads a monitor by id and returns the list produced by Monitor2XML.readXML, with the table
     * data at index 0 and the MonitorProperty at index 1, after filling the property's data series
     * from the database. Returns null if no monitor has this id. Data series that have no stored
     * set yet are saved on the way, so this read can also write.
     */
    public List loadMonitor(Number id) 
        throws SQLException, IOException 
    {
        Map map = new HashMap(2);
        map.put("ID", id);
        SlimStatement stmt =
          dao.createStatement(connection, "select.monitor.by.id", map);
        SlimResult r = dao.executeQuery(stmt);
        ResultSet rs = r.getResultSet();
        if (rs.next()) {
            // The configuration XML is read from the CLOB as an ASCII stream.
            InputStream ins = rs.getAsciiStream("CONFIGXML");
            List l = Monitor2XML.readXML(ins);
            ins.close();
            r.close();
            stmt.close();
            MonitorProperty mp = (MonitorProperty)l.get(1);
            // The database id replaces whatever id the stored XML held.
            mp.setId(new Long(id.longValue()));
            // Now load RoundRobinDataSeries
            stmt = dao.createStatement(connection, "select.monitor.dataset.by.id", map);
            r = dao.executeQuery(stmt);
            rs = r.getResultSet();
            RoundRobinDataSource rrds;
            boolean mainDataLoaded = false;
            while (rs.next()) {
                int datatype = rs.getInt("DATATYPE");
                long datasetID = rs.getLong("ID");
                // Data type 0 is the main series. Type n is consolidation entry n-1, and a type
                // with no matching entry is skipped; e.g. type 3 with two entries.
                if (datatype == 0) {
                    rrds = mp.getData();
                    mainDataLoaded = true;
                } 
                else {
                    if (mp.getConsolidationConfig().size() > datatype-1) {
                        rrds = (RoundRobinDataSource)mp.getConsolidationConfig().
                          get(datatype-1);
                    }
                    else continue;
                }
                // Row 0 of the table data is skipped; rows 1..n-1 give the column labels from
                // their first cell. A table of 4 rows yields 3 columns labelled by rows 1, 2 and
                // 3.
                JCEditableVectorDataSource table = (JCEditableVectorDataSource)l.get(0);
                if (table != null) {
                    rrds.setNumColumns(table.getNumRows()-1);
                    for (int i=1; i < table.getNumRows(); i++) {
                        rrds.setColumnLabel(i-1, table.getTableDataItem(i, 0));
                    }
                }
                rrds.setId(new Long(datasetID));
                loadDataSet(datasetID, rrds);
            }
            r.close();
            stmt.close();
            // No stored main set was found, so the main series is saved as a new set; this gives
            // it an id that later addDataPoint calls need.
            if (!mainDataLoaded) {
                // no data rows stored yet, better store them now for
                // the newly created data series
                saveDataSet(mp.getId(), null, mp.getData(), 0);
            }
            // Entries still without an id were not matched above and are saved now. Entries that
            // have an id are loaded from it.
            for (int i=0; i < mp.getConsolidationConfig().size(); i++) {
                RoundRobinDataSource crds =
                    (RoundRobinDataSource)mp.getConsolidationConfig().get(i);
                if (crds.getId() == null) {
                    // no data rows stored yet, better store them now for
                    // the newly created data series
                    saveDataSet(mp.getId(), null, crds, i+1);
                } 
                else {
                    loadDataSet(crds.getId(), crds);
                }
            }
            return l;
        }
        stmt.close();
        return null;
    }

    /**
     * Reads the rows of monitor id from startTime on, via "select.monitor.rows.by.date", as events
     * with a null data source. Each event's values come from its row, and its sample flag is true
     * for "S" rows.
     */
    private List selectRows(Long id, Date startTime) throws SQLException 
    {
        List rows = new ArrayList();
        Map map = new HashMap(5);
        map.put("ID", id);
        map.put("CTIME", new Timestamp(startTime.getTime()));
        SlimStatement rowStmt =
          dao.createStatement(connection, "select.monitor.rows.by.date", map);
        ResultSet rs = dao.executeQuery(rowStmt).getResultSet();
        SlimStatement valueStmt = null;
        while (rs.next()) {
            String type = rs.getString("ROWTYPE");
            long row_id = rs.getLong("ID");
            Map idMap = new HashMap(2);
            idMap.put("ID", new Long(row_id));
            Timestamp ctime = rs.getTimestamp("CTIME");
            // The value statement is created once with the first row's parameters. readValueList
            // rebinds it with each later row's id.
            if (valueStmt == null) { 
                valueStmt = 
                  dao.createStatement(connection, "select.monitor.values.by.row", idMap);
            }
            RoundRobinEvent rre = new RoundRobinEvent(null,
                                                      ctime, 
                                                      new Vector(readValueList(valueStmt, idMap)), 
                                                      "S".equals(type));
            rows.add(rre);
        }
        rs.close();
        if (valueStmt != null) valueStmt.close();
        rowStmt.close();
        return rows;
    }
    
    /**
     * Replaces the contents of rrds with the stored rows of one data set. "R" rows become table
     * rows labelled by their time. Every other row becomes a last sample. A row without stored
     * values gets an empty value list.
     */
    private void loadDataSet(long dataSetID, RoundRobinDataSource rrds)
        throws SQLException 
    {
        Vector rows = new Vector();
        Vector labels = new Vector();
        Vector colLabels = rrds.getColumnLabels();
       
        
        SlimStatement rowStmt =
          dao.createStatement(connection, "select.monitor.rows.by.dataset", 
                              new Parameter[] {
            new ParameterValue("ID", new Long(dataSetID))
          });
        SlimStatement valueStmt =
          dao.createStatement(connection, "select.monitor.values.by.dataset", 
                              new Parameter[] {
            new ParameterValue("ID", new Long(dataSetID))
          });

        // All values of the set are read in one query and grouped by row id before the rows are
        // read, instead of one value query per row.
        ResultSet rs = dao.executeQuery(valueStmt).getResultSet();
        Map valueMap = readValues(rs);
        rs.close();
        valueStmt.close();
        rs = dao.executeQuery(rowStmt).getResultSet();
        List samples = new ArrayList();
        while (rs.next()) {
            String type = rs.getString("ROWTYPE");
            long id = rs.getLong("ID");
            Timestamp ctime = rs.getTimestamp("CTIME");
            List vl = (List)valueMap.get(id);
            if (vl == null) {
                vl = new ArrayList(0);
            }
            if ("R".equals(type)) {
                labels.add(ctime);
                rows.add(new Vector(vl));
            } else {
                samples.add(new RoundRobinEvent(rrds, ctime, 
                                                new Vector(vl)));
            }
        }
        rs.close();
        rowStmt.close();
        // The column count comes from the existing column labels of rrds, not from the stored
        // values, so loadMonitor sets the labels before calling this.
        rrds.setData(0, rows.size(), colLabels.size(), labels,
                     colLabels, rows);
        rrds.setLastSamples(samples);        
    }

    /**
     * Groups value records into lists keyed by MONITORDATAROW_ID. A new list starts whenever the
     * row id changes, so records of one row must arrive next to each other. Records
     * (5,a),(5,b),(7,c) give {5:[a,b], 7:[c]}, with values in the order the query returns them.
     */
    private Map readValues(ResultSet rs) throws SQLException 
    {
        Map result = new HashMap();
        List values = new ArrayList();
        Long lastRowID = null;
        while (rs.next()) {
            Long rowID = rs.getLong("MONITORDATAROW_ID");
            if (rowID == null) continue;
            // First record, or same row as the previous one: keep adding to the current list.
            if (lastRowID == null || rowID.equals(lastRowID)) {
            }
            else {
                result.put(lastRowID, values);
                values = new ArrayList();
            }
            double doubleValue = rs.getDouble("DOUBLEVALUE");
            String stringValue = rs.getString("STRINGVALUE");
            if (stringValue != null) {
                values.add(stringValue);
            }
            else {
                values.add(new Double(doubleValue));
            }
            lastRowID = rowID;
        }
        // The list of the last row is stored after the loop, since no change of row id follows it.
        if (lastRowID != null) {
            result.put(lastRowID, values);
        }
        return result;
    }

    /**
     * Runs the value query for one row and decodes each record with the same rule as readValues: a
     * non-null string is taken, else the double.
     */
    private List readValueList(SlimStatement valueStmt, Map idMap) 
        throws SQLException 
    {
        List vl = new ArrayList();
        valueStmt.setParameters(idMap);
        ResultSet rs = dao.executeQuery(valueStmt).getResultSet();
        while (rs.next()) {
            double val = rs.getDouble("DOUBLEVALUE");
            String str = rs.getString("STRINGVALUE");
            if (str != null) {
                vl.add(str);
            }
            else {
                vl.add(new Double(val));
            }
        }
        rs.close();
        return vl;
    }

    /**
     * Stores a new data point of a data source that has a database id; sources without an id are
     * ignored. The row is inserted at once and its values are batched and then flushed. When a
     * table row is added to a full table (at least getNumSamples rows), the rows older than the
     * first table row's label are deleted. Any SQLException closes the statements and is rethrown
     * as RuntimeException.
     */
    public void addDataPoint(RoundRobinEvent sample) 
    {
        RoundRobinDataSource rrds = sample.getRRDS();
        Long id = rrds.getId();
        if (id != null) {
            SlimStatement[] stmts = null;
            try {       
                stmts = createRowStatements();
                // The id is drawn before the label is checked; a point without a label still uses
                // up one id but writes nothing.
                Long mainRowMapID = nextId("MONITORDATAROW");
                Date ctime = (Date) sample.getLabel();
                if (ctime != null) { 
                    Map rowMap = new HashMap(5);
                    // add mainDataRow
                    rowMap.put("MONITORDATAROW_ID", mainRowMapID);
                    rowMap.put("MONITORDATASET_ID", id);
                    rowMap.put("CTIME", new Timestamp(ctime.getTime()));
                    boolean isSample = sample.isSample();
                    rowMap.put("ROWTYPE", (isSample ? "S" : "R"));
                    // The row is executed directly rather than through executeRow, so it exists
                    // before its values are flushed just below.
                    stmts[0].setParameters(rowMap);
                    dao.executeUpdate(stmts[0]);
                    addListValues(stmts[1], mainRowMapID, sample.getRow());
                    if (useBatch) dao.executeBatch(stmts[1]);
                    // Samples never trigger pruning; only table rows do. The deletion passes no
                    // type, so older rows of both types go.
                    if (!isSample && rrds.getNumRows() >= rrds.getNumSamples()) { 
                        if (rrds.getNumRows() > 0) {
                            Date stale = (Date) rrds.getTableRowLabel(0);
                            deleteObsoleteRows(id, stale);
                        }
                    }
                }
                for (int i = 0; i < stmts.length; i++) {
                    stmts[i].close();
                }
            }
            catch (SQLException ex) {
                ex.printStackTrace();
                if (stmts != null) {
                    for (int i = 0; i < stmts.length; i++) {
                        try {
                            stmts[i].close();
                        }
                        catch (Exception ignore) {
                        }
                    }
                }
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Deletes rows of all types older than rowsOlderThan, together with their values.
     */
    public void deleteObsoleteRows(Long dataSetID, Date rowsOlderThan)
        throws SQLException 
    {
        deleteDataRowBefore(dataSetID, rowsOlderThan, null);
    }

    /**
     * Deletes only the "S" rows of the set and their values.
     */
    private void deleteSampleRows(Long dataSetID) throws SQLException 
    {
        Map map = new HashMap(2);
        map.put("MONITORDATASET_ID", dataSetID);
        map.put("ROWTYPE", "S");
        SlimStatement stmt =
          dao.createStatement(connection, "delete.monitor.values.by.dataset_id", map);
        dao.executeUpdate(stmt);
        stmt.close();
        stmt =
          dao.createStatement(connection, "delete.monitor.rows.by.dataset_id", map);
        dao.executeUpdate(stmt);
        stmt.close();
    }

    /**
     * Rewrites one data series with the set id it already holds. A null id makes saveDataSet look
     * the set up by name and type, or create it.
     */
    public void resetDataSeries(Long monitorID,
                                RoundRobinDataSource rr, 
                                int index)
        throws SQLException 
    {
        saveDataSet(monitorID, rr.getId(), rr, index);
    }

    /**
     * Deletes every data set of the monitor whose id is not in usedDataSets. removeAll compares
     * with equals, so the list must hold Long ids to match.
     */
    public void deleteUnusedDataSeries(Long monitorID, List usedDataSets)
        throws SQLException 
    {
        List existingDataSets = getDataSetIDs(monitorID);
        existingDataSets.removeAll(usedDataSets);
        for (Iterator it = existingDataSets.iterator(); it.hasNext(); ) {
            Long id = (Long) it.next();
            if (id != null) deleteDataSet(id);
        }
    }

    /**
     * Lists the ids of all data sets stored for the monitor.
     */
    public List getDataSetIDs(Long monitorID) throws SQLException 
    {
        List ids = new ArrayList();
        Map map = Collections.singletonMap("MONITOR_ID", monitorID);
        SlimStatement idStmt =
          dao.createStatement(connection, "select.monitor.dataset.id", map);
        SlimResult r = dao.executeQuery(idStmt);
        ResultSet rs = r.getResultSet();
        while (rs.next()) {
            long id = rs.getLong("ID");
            ids.add(new Long(id));
        }
        r.close();
        idStmt.close();
        return ids;
    }

    /**
     * Replaces the stored samples of the event's data source. Each element of the event's row is
     * itself a list of values and becomes one "S" row, all with the event's label as time. SQL
     * errors become RuntimeException.
     */
    public void resetSamples(RoundRobinEvent rre) 
    {
        try {
            // clear existing samples
            deleteSampleRows(rre.getRRDS().getId());
            SlimStatement[] stmts = createRowStatements();
            // add new samples
            if (rre.getRow() != null) {
                for (int i = 0; i < rre.getRow().size(); i++) {
                    // add row
                    addSampleRow(stmts, rre.getRRDS().getId(), 
                                 (Date) rre.getLabel(), (List) rre.getRow().get(i), true, i);
                }
                // Flushes the rows queued by addSampleRow before their values.
                if(useBatch) {
                    dao.executeBatch(stmts[0]);
                    dao.executeBatch(stmts[1]);
                }
            }
            for (int i = 0; i < stmts.length; i++) { 
                stmts[i].close();
            }
        }
        catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    public void setUseBatch(boolean useBatch) 
    {
        this.useBatch = useBatch;
    }

    public boolean isUseBatch() 
    {
        return useBatch;
    }

    public String getUrl() 
    {
        return url;
    }

    public String getDriver() 
    {
        return driver;
    }

    /**
     * Lightweight remote handle for one stored monitor. It keeps only id, name and running flag,
     * and loads or saves the full monitor through the outer instance on each call.
     */
    public class DBRemoteMonitor 
        implements MonitorServer 
    {
        private String name;
        private Long   remoteId;
        private boolean running;

        DBRemoteMonitor(Long remoteID, String name, boolean running) 
        {
            this.name = name;
            this.remoteId = remoteID;
            this.running = running;
        }
        
        public String toString() 
        {
            return "DBRemoteMonitor[name="+name+
              ",remoteMonitorID="+remoteId+
              ",running="+running+"]";
        }

        /**
         * Loads the monitor and returns it as a Vector, index 0 table data and index 1 properties.
         * Returns null when there is no id or the monitor no longer exists.
         */
        public Vector getMonitor() throws RemoteException 
        {
            if (remoteId != null) {
                List l = null;
                try {
                    l = loadMonitor(remoteId);
                }
                catch (IOException ex) {
                    throw new RemoteException("Cannot load remote DB monitor: "+
                                              ex.getMessage(),
                                              ex);
                }
                catch (SQLException ex) {
                    throw new RemoteException("Failed to load remote DB monitor: "+
                                              ex.getMessage(),
                                              ex);
                }
                if (l != null) {
                    return new Vector(l);
                }
            }
            return null;
        }

        /**
         * Expects a Vector holding the table data at index 0 and the MonitorProperty at index 1.
         * The property's id must equal this handle's id, otherwise a RuntimeException is thrown.
         * The update sets next status "U" and rewrites all data series.
         */
        public void setMonitor(Vector monitor) throws RemoteException 
        {
            JCEditableVectorDataSource data = 
                (JCEditableVectorDataSource) monitor.get(0);
            MonitorProperty mp = (MonitorProperty) monitor.get(1);
            
            try {
                Long id = mp.getId();
                if (!remoteId.equals(id)) 
                    throw new RuntimeException("DB Monitor could not be updated "+
                                               "because IDs do not match: "+
                                               id+"<>"+remoteId);
                updateMonitor(id, mp.getChartName(), 
                              mp, data, "U", true);
            } catch (SQLException ex) {
                throw new RemoteException("Could not update remote monitor "+
                                          "because of DB error: "+
                                          ex.getMessage(),
                                          ex);
            } catch (IOException ex) {
                throw new RemoteException("Could not update remote monitor "+
                                          "because of IO error: "+
                                          ex.getMessage(),
                                          ex);
            }
        }

        /**
         * Listening is not supported by database monitors; both listener methods throw
         * UnsupportedOperationException.
         */
        public void addRemoteListener(MonitorObserver listener)
            throws RemoteException 
        {
   
            throw new UnsupportedOperationException();
        }

        public void removeRemoteListener(MonitorObserver listener)
            throws RemoteException 
        {            
            throw new UnsupportedOperationException();
        }

        /**
         * Returns the stored rows of this monitor from startTime on as RoundRobinEvent objects.
         */
        public Vector getRowsAfter(Date startTime) throws RemoteException 
        {
            try {
                return new Vector(selectRows(remoteId, startTime));
            } catch (SQLException ex) {
                throw new RemoteException("Failed to load rows after '"+
                                          startTime+"': "+ex.getMessage(),
                                          ex);
            }            
        }
    }

    /**
     * Returns the names of monitors whose STATUS or NEXT_STATUS is "R", as decided by
     * listMonitors.
     */
    public Vector getRunningMonitors() throws RemoteException 
    {
        try {
            List l = listMonitors();
            Vector result = new Vector();
            for (Iterator li = l.iterator(); li.hasNext(); ) {
                DBRemoteMonitor rm = (DBRemoteMonitor) li.next();
                if (rm.running) {
                    result.add(rm.name);
                }
            }
            return result;
        } catch (IOException ex) {
            throw new RemoteException(ex.getMessage(),ex);
        } catch (SQLException ex) {
            throw new RemoteException(ex.getMessage(),ex);
        } 
    }

    /**
     * Returns a handle for the named monitor, or null if the name is unknown. Unlike listMonitors,
     * running here depends on STATUS alone.
     */
    public MonitorServer getMonitor(String name) throws RemoteException 
    {
        try {
            Long id = getMonitorID(name);
            if (id == null) return null;
            Map params = 
              Collections.singletonMap("ID", id);
            SlimStatement stmt = 
              dao.createStatement(connection, "select.monitor.keyValues.by.id", params);
            SlimResult r = dao.executeQuery(stmt);
            ResultSet rs = r.getResultSet();
            if (rs.next()) {
                DBRemoteMonitor rm =
                  new DBRemoteMonitor(new Long(rs.getLong("ID")),
                                      rs.getString("NAME"), 
                                      "R".equals(rs.getString("STATUS")));
                r.close();
                stmt.close();
                return rm;
            }
            r.close();
            stmt.close();            
        } catch (SQLException ex) {
            throw new RemoteException(ex.getMessage(),ex);
        } 
        return null;
    }

    /**
     * Creates the named monitor with next status "R", or, if the name already exists, updates it
     * with next status "U" and rewrites its data. Either way the returned handle is marked
     * running.
     */
    public MonitorServer newMonitor(String name, Vector monitor) 
        throws RemoteException 
    {
        try {
            Long id = getMonitorID(name);
            if (id == null) {
                insertMonitor(null, name,
                              (MonitorProperty)monitor.get(1),
                              (JCEditableVectorDataSource)monitor.get(0),
                              "R");
                // The new id is read back by name because insertMonitor does not return it.
                id = getMonitorID(name);
                return new DBRemoteMonitor(id, name, true);
            }
            else {
                updateMonitor(id, name,
                              (MonitorProperty)monitor.get(1),
                              (JCEditableVectorDataSource)monitor.get(0),
                              "U",
                              true);
                return new DBRemoteMonitor(id, name, true);                
            }
        }
        catch (SQLException sqle) {
            throw new RemoteException("Could not start new DB monitor '"+
                                      name+"':"+
                                      sqle.getMessage(),
                                      sqle);
        }
        catch (IOException ioe) {
            throw new RemoteException("Could not start new DB monitor '"+
                                      name+"':"+
                                      ioe.getMessage(),
                                      ioe);
        }
    }

    /**
     * Requests a stop by setting NEXT_STATUS to "S"; an unknown name does nothing.
     */
    public void stopMonitor(String name) throws RemoteException 
    {
        try {
            Long id = getMonitorID(name);
            if (id != null) {
                updateMonitorNewStatus(id, "S");
            }
        }
        catch (SQLException sqle) {
            throw new RemoteException("Could not stop DB monitor '"+
                                      name+"':"+
                                      sqle.getMessage(),
                                      sqle);
        }        
    }

    /**
     * Returns the names of all stored monitors, running or not.
     */
    public Vector getAvailableMonitors() throws RemoteException 
    {
        try {
            List l = listMonitors();
            Vector result = new Vector();
            for (Iterator li = l.iterator(); li.hasNext(); ) {
                DBRemoteMonitor rm = (DBRemoteMonitor) li.next();
                result.add(rm.name);
            }
            return result;
        } catch (IOException ex) {
            throw new RemoteException(ex.getMessage(),ex);
        } catch (SQLException ex) {
            throw new RemoteException(ex.getMessage(),ex);
        } 
    }

    /**
     * Requests a start by setting NEXT_STATUS to "R" and returns a handle marked running, or null
     * for an unknown name.
     */
    public MonitorServer runMonitor(String name) throws RemoteException 
    {
        try {
            Long id = getMonitorID(name);
            if (id == null) return null;
            updateMonitorNewStatus(id, "R");
            return new DBRemoteMonitor(id, name, true);
        }
        catch (SQLException sqle) {
            throw new RemoteException("Could not stop DB monitor '"+
                                      name+"':"+
                                      sqle.getMessage(),
                                      sqle);
        }
    }

    /**
     * Schema version this code expects, to be compared with getSchemaVersion, which gives -1 when
     * the schema check finds nothing.
     */
    public int getRequiredSchemaVersion() 
    {
        return 0;
    }

    /**
     * Returns {STATUS, NEXT_STATUS} for the monitor, or null if no monitor has this id.
     */
    public String[] getMonitorStatus(Long id) throws SQLException 
    {
        String[] flags = new String[2];
        Map map = new HashMap(2);
        map.put("ID", id);
        SlimStatement stmt =
          dao.createStatement(connection, "select.monitor.status.by.id", map);
        SlimResult r = dao.executeQuery(stmt);
        ResultSet rs = r.getResultSet();
        if (rs.next()) {
            flags[0] = rs.getString("STATUS");
            flags[1] = rs.getString("NEXT_STATUS");
            r.close();
            stmt.close();
            return flags;
        }
        r.close();
        stmt.close();
        return null;
    }

    /**
     * Deletes the stored rows of the event's data set that have the event's timestamp. Only
     * sources with a database id and events with a label are handled. Failures are logged, not
     * thrown.
     */
    public void removeDataPoint(RoundRobinEvent event) 
    {
        RoundRobinDataSource rrds = event.getRRDS();
        Long dsID = rrds.getId();
        if (dsID != null) {
            try {
                Date ctime = (Date) event.getLabel();
                if (ctime != null) { 
                    Map rowMap = new HashMap(5);
                    rowMap.put("MONITORDATASET_ID", dsID);
                    rowMap.put("CTIME", new Timestamp(ctime.getTime()));
                    SlimStatement dataRowStmt =
                      dao.createStatement(connection, "delete.monitor.rows.by.date", rowMap);
                    SlimUpdateResult sur = dao.executeUpdate(dataRowStmt);
                    dataRowStmt.close();
                    if (log.isInfoEnabled()) {
                        log.info("Deleted "+sur.updateCount()+" data rows "+
                                 "for '"+rrds.getName()+"' and timestamp "+
                                 ctime);
                    }
                }
            }
            catch (SQLException ex) {
                log.error("Failed to delete data rows for '"+rrds.getName()+
                          ", because: "+ex.getMessage(),
                          ex);
            }
        }
    }
}
