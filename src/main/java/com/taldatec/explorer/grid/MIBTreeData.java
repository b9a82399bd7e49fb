package com.taldatec.explorer.grid;

import com.taldatec.snmp.JCValueConverter;
import com.taldatec.explorer.IndexConverter;
import com.taldatec.explorer.MIBTableModel;
import com.taldatec.explorer.MIBTablePanel;
import com.taldatec.explorer.RequestObserverPanel;
import com.taldatec.explorer.log.SnmpLogger;
import com.taldatec.mib.IndexStruct;
import com.taldatec.mib.MIBEnum;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBSyntax;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.ObjectIDFormatException;
import com.taldatec.smiparser.SMI;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.ValueConverter;
import com.taldatec.util.Vector2Matrix;
import com.klg.jclass.datasource.BaseColumn;
import com.klg.jclass.datasource.BaseDataTable;
import com.klg.jclass.datasource.BaseMetaData;
import com.klg.jclass.datasource.DataModelAdapter;
import com.klg.jclass.datasource.DataModelException;
import com.klg.jclass.datasource.DataModelListener;
import com.klg.jclass.datasource.DataSourceTreeModel;
import com.klg.jclass.datasource.DataTableModel;
import com.klg.jclass.datasource.MetaDataModel;
import com.klg.jclass.datasource.TreeData;

import java.io.IOException;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Opaque;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public class MIBTreeData extends TreeData
   implements ResponseListener {
  private static final LogAdapter logger =
    LogFactory.getLogger("GridTree");
  private MIBRepository repository;
  private Snmp snmp;
  private GenTarget target;
  private SnmpLogger snmpLogger;
  private RequestObserverPanel observerPanel;
  private int maxRepetitions = 20;
  private int receivedCount = 0;
  private int batchSize = 10;
  
  protected DataModelListener dataModelListener = new DataModelAdapter();
  
  private TreeMap indexMap;
  private GridTable rootTable;
  private Object lock = new Object();
  private Vector tables;
  
  /**
   * Creates a new <code>MIBTreeData</code> instance.
   */
  public MIBTreeData() {
  }
  
  public MIBTreeData(Snmp session, GenTarget target, MIBRepository rep, Vector tables,
                     RequestObserverPanel requestObserverPanel) {
    repository = rep;
    snmpLogger = new SnmpLogger(repository);
    this.tables = tables;
    this.snmp = session;
    this.target = target;
    observerPanel = requestObserverPanel;
    // Keys are Index objects ordered by IndexComparator(false); createMetaData uses this order to
    // choose each group's parent.
    indexMap = new TreeMap(new IndexComparator(false));
    // tables must hold at least one table, because the first becomes rootTable, which refresh,
    // requeryAll and getTable use without a null check.
    createMetaData();
  }
  
  /**
   * Creates the meta data. These represent the tree structure minus the data
   * values.
   */
  protected void createMetaData() {
    rootTable = null;
    BaseMetaData rootMeta = null;
    // Fill tree model with values
    for (int tableIndex = 0; tableIndex<tables.size(); tableIndex++) {
      MIBObjectType tableType = (MIBObjectType) tables.get(tableIndex);
      Vector columnarObjectsOfTable = repository.getColumnarObjectsOfTable(tableType, true, false);
      BaseMetaData tableMeta = new BaseMetaData(this);
      Vector columnObjects = repository.getColumnarObjectsOfTable(tableType,
          true, true);
      Vector titlesFromNames = MIBTableModel.getTitlesFromNames(tableType.getName(), columnObjects);
      Vector converterList = new Vector(columnObjects.size());
      for (int col = 0; col < columnObjects.size(); col++) {
        int indexedFlag;
        MIBObjectType columnType = (MIBObjectType) columnObjects.get(col);
        String title = titlesFromNames.get(col).toString();
        indexedFlag = (col < columnarObjectsOfTable.size()) ? 1 : 0;
        MIBTextualConvention effectiveSyntax;
        BaseColumn column;
        (column = new BaseColumn()).setColumnLabel(title);
        effectiveSyntax = repository.getEffectiveSyntax(columnType.getSyntax());
        // The column class is the class of a sample native value from the converter, so grid cells
        // and converted values share one type.
        column.setColumnClassName((new ValueConverter(columnType,
            effectiveSyntax.getSyntax(),
            effectiveSyntax.getDisplayHint())).getNativeExample().getClass().getName());
        column.setAutoIncrement(false);
        column.setSchemaName(tableType.getName());
        if (indexedFlag != 0) {
          // Columns at positions within columnarObjectsOfTable are named by OID plus "i". This
          // keeps them apart from the plain OID names that setRowValues writes values under.
          column.setColumnName(columnType.getOid().toString()+"i");
        }
        else {
          column.setColumnName(columnType.getOid().toString());
        }
        try {
          tableMeta.addColumn(column);
        } catch (DataModelException ex) {
          ex.printStackTrace();
        }
        effectiveSyntax = repository.getEffectiveSyntax( columnType.getSyntax());
        converterList.addElement(new JCValueConverter(columnType,
            effectiveSyntax.getSyntax(),
            effectiveSyntax.getDisplayHint()));
      }
      try {
        tableMeta.setCommitPolicy(1);
        tableMeta.setCacheChildren(true);
      } catch (DataModelException ex) {
        ex.printStackTrace();
      }
      IndexStruct[] indexStruct;
      // Only the first indexStruct.length converters serve as index converters, which relies on
      // the index columns leading columnObjects.
      JCValueConverter[] converters = new JCValueConverter[(indexStruct = tableType.getIndexPart().
                                   getIndexStruct(repository)).length];
      for (int k = 0; k < converters.length; k++) {
        converters[k] = (JCValueConverter) converterList.get(k);
      }
      Index index = new Index(tableType, columnarObjectsOfTable,
                              columnObjects,
                              converterList, indexStruct, converters);
      tableMeta.setUserObject(index);
      tableMeta.setDescription(tableType.getName());
      // The first table becomes the root of both trees. Every later table is grouped by its Index
      // in indexMap, and tables whose Index compares equal share one group.
      if (tableIndex == 0) {
        rootTable = new GridTable(tableMeta, (Index) tableMeta.getUserObject());
        rootMeta = tableMeta;
        ((DataSourceTreeModel) getMetaDataTree()).setRoot(rootMeta);
        ((DataSourceTreeModel) getDataTableTree()).setRoot(rootTable);
      }
      else {
        Vector existing;
        if ((existing = (Vector) indexMap.get(index)) != null) {
          existing.add(tableMeta);
        }
        else {
          Vector created;
          (created = new Vector(3)).add(tableMeta);
          indexMap.put(index, created);
        }
      }
    }
    for (Iterator keyIterator = indexMap.keySet().iterator(); keyIterator.hasNext(); ) {
      Index index = (Index) keyIterator.next();
      Vector group = (Vector) indexMap.get(index);
      BaseMetaData parent;
      // Groups with no smaller Index in indexMap are placed below the root meta.
      if ((parent = findPrecedingMeta(index)) == null) {
        for (int k = 0; k < group.size(); k++) {
          rootMeta.add((MutableTreeNode) group.get(k));
        }
        continue;
      }
      for (int k = 0; k < group.size(); k++) {
        parent.add((MutableTreeNode) group.get(k));
      }
    }
  }
  
  /**
   * Returns the table with the given index that holds the given row.
   * 
   * @param l
   *           the data model listener
   * @param index
   *           the row index
   * @param iface
   *           the index of the table to find
   * @param desc
   *           the description
   * @return GridTable
   * @throws DataModelException
   *            the data model exception
   */
  public GridTable getTable(DataModelListener l, ObjectID index, Index iface,
      String desc)
      throws DataModelException {
    // Index objects are compared by identity, so iface must be the very instance stored as a meta
    // user object.
    if (((BaseMetaData) rootTable.getMetaData()).getUserObject() == iface) {
      return rootTable;
    }
    return rootTable.findChildTable(l, index, iface, desc);
  }
  
  /**
   * Determines whether an object is read only.
   * 
   * @param type
   *           the type
   * @return boolean
   */
  static boolean isReadOnly(MIBObjectType type) {
    return type.getAccess().equals(SMI.ACCESS[1]);
  }
  
  /**
   * Returns the meta data node of the greatest index that is less than the
   * given index, or null if there is none.
   * 
   * @param index
   *           the index
   * @return BaseMetaData
   */
  private BaseMetaData findPrecedingMeta(Index index) {
    SortedMap map = indexMap.headMap(index);
    new IndexComparator(false);
    try {
      return (BaseMetaData) ((Vector) map.get(map.lastKey())).firstElement();
    } catch (NoSuchElementException ex) {
      return null;
    }
  }
  
  /**
   * Refreshes the data model
   *
   * @param from ObjectID
   * @param to ObjectID
   */
  public void refresh(ObjectID from, ObjectID to) {
    // Rows are cleared before the walk. Null bounds mean an open range, and finished true makes
    // the walk continue into child tables once the root rows are in.
    rootTable.clearRows();
    Vector columns = rootTable.getColumnOids();
    TableWalker walker;
    (walker = new TableWalker(rootTable, columns, batchSize)).setStartId(from);
    walker.setEndId(to);
    walker.setFinished(true);
    walker.sendNextRequest();
  }
  
  /**
   * Returns the tables
   * 
   * @return Vector
   */
  public Vector getTables() {
    return tables;
  }

  /**
   * Re-enables data model events and requeries the model after a refresh.
   */
  protected void refreshFinished() {
    // Events come back on before the base requery runs.
    enableDataModelEvents(true);
    try {
      // Calls the base implementation on purpose. This class's own requeryAll clears the rows and
      // starts a new walk, so calling it here would restart the fetch every time one ends.
      super.requeryAll(dataModelListener);
    } catch (DataModelException ex) {
    }
    // The counter shown by statusText restarts with the next fetch. It counts bindings, not rows,
    // as in "Received 40 instances...".
    receivedCount = 0;
  }
  
  /**
   * Process the response.
   *
   * @param event the response event
   * @param handshakeDone whether the response has been logged as successful
   * @return the flag indicating if the request has finished
   */
  private boolean processResponse(ResponseEvent event, boolean handshakeDone) {
    
    boolean done = true;
    GridTable gridTable = ((TableWalker) event.getUserObject()).
        getTable();
    
    if ((!handshakeDone) && (event.getResponse() != null) &&
        event.getResponse().getType() != PDU.REPORT &&
        event.getResponse().getErrorStatus() != PDU.noError &&
        event.getUserObject() == null &&
        event.getResponse().getErrorStatus() == PDU.noSuchName) {
      OID oid = event.getRequest().get(0).getOid();
      gridTable.removeRow(oid);
      return true;
    }
    if (handshakeDone) {
      VariableBinding[] bindings = event.getResponse().toArray();
      // Counts every binding received, including those dropped by the filter below.
      this.receivedCount += bindings.length;
      if (event.getUserObject() instanceof TableWalker) {
        TableWalker userObject;
        Vector oids = (userObject = (TableWalker)event.getUserObject()).getResults();
        
        // Splits the flat response into rows of oids.size() bindings, one row per repetition. For
        // 3 requested columns and 7 bindings this gives rows of 3, 3 and 1.
        Vector matrix = Vector2Matrix.getMatrix(bindings, oids.size());
        for (int r = 0; r < matrix.size(); ++r) {
          Vector row = (Vector)matrix.elementAt(r);
          Vector filtered = new Vector(row.size() + 1);
          for (int c = 0; c < row.size(); ++c) {
            OID columnOid = (OID)oids.elementAt(c);
            VariableBinding binding;
            // Drops exception values and any binding that has walked past its own column's
            // subtree, so a row keeps only instances of the columns requested in this batch.
            if ((!(binding = (VariableBinding)row.elementAt(c)).isException()) &&
                binding.getOid().leftMostCompare(columnOid.size(),
                                                 columnOid) == 0) {
              filtered.addElement(row.elementAt(c));
            }
            
          }
          VariableBinding[] rowBindings = new VariableBinding[
                                          filtered.size()];
          filtered.copyInto(rowBindings);
          // A row left empty by filtering is neither stored nor used to continue the walk.
          if (rowBindings.length <= 0) continue;
          boolean inRange = true;
          // check if result is within the requested range
          if (userObject.getStartId() != null ||
              userObject.getEndId() != null) {
            ObjectID currentObjectID;
            // A row whose ID cannot be derived counts as out of range.
            if ((currentObjectID = gridTable.toObjectID(rowBindings[0].
                getOid())) != null) {
              if ((userObject.getStartId() != null) &&
                  (currentObjectID.compareTo(userObject.getStartId()) < 0)) {
                inRange = false;
              }
              if ((userObject.getEndId() != null) &&
                  (currentObjectID.compareTo(userObject.getEndId()) > 0)) {
                inRange = false;
              }
            }
            else {
              inRange = false;
            }
          }
          if (inRange) {
            gridTable.addRowsFromBindings(rowBindings);
          }
          // Only the last usable row of the response decides how the walk goes on. Rows are passed
          // over while the following matrix row has at least as many bindings as this filtered
          // row.
          if (r + 1 < matrix.size() &&
              rowBindings.length <= ((Vector) matrix.get(r + 1)).size()) {
            continue;
          }
          try {
            boolean resend = true;
            if (userObject.getEndId() != null) {
              // check if there are more values in column
              // (only possible with an end ID)
              Vector startOids = gridTable.getColumnOids();
              // Builds the first column OID followed by the end row ID. Once the first returned
              // binding has reached or passed it, the range is used up and no resend happens.
              OID startOid = new OID( ( (OID) startOids.firstElement()
                                       ).getValue());
              // add end ID to start OID
              startOid.append(userObject.getEndId().toString());
              if (startOid.leftMostCompare(
                  startOid.size(),
                  rowBindings[0].getOid()) <= 0) {
                // no more values in this row
                resend = false;
              }
            }
            // The bindings of this last row become the new starting OIDs, so the agent continues
            // right after the last instances received.
            if (resend) {
              // there may be more data, so resend
              PDU requestPdu;
              (requestPdu = target.makePDU()).addAll(rowBindings);
              
              requestPdu.setMaxRepetitions(maxRepetitions);
              userObject.setResults(oids);
              Target currentTarget = target.getTarget();
              observerPanel.resendRequest( PDU.GETBULK, requestPdu, target,
                                          currentTarget, userObject,
                                          this,
                                          statusText());
              done = false;
            }
            else {
              // skip to next range
              if (userObject.sendNextRequest()) {
                done = false;
              }
            }
            // At most one follow-up request is sent per response; the remaining matrix rows have
            // already been stored.
            break;
          }
          catch (Exception ex) {
            ex.printStackTrace();
            break;
          }
        }
        if (done) {
          // When every column batch of this walker has been sent, a walker marked finished on a
          // table with child meta nodes chains child walkers for every row and starts the first.
          // Each row's chain is linked after the previous row's last walker.
          if ((done = !userObject.sendNextRequest()) &&
              userObject.isFinished() &&
              !userObject.getTable().getMetaData().isLeaf()) {
            // we are at the end of the rows and come now to the children
            TableWalker first = null;
            TableWalker previous = null;
            
            for (int r = 0; r < userObject.getTable().getRowCount(); r++) {
              long bookmark = userObject.getTable().getRowIdentifier(r);
              TableWalker[] twa = userObject.getTable().
                                  createChildFetchers(bookmark);
              if (first == null) {
                first = twa[0];
              }
              else {
                previous.setNext(twa[0]);
              }
              previous = twa[1];
              done = false;
            }
            // done stays true for a table without rows, so no child walk starts.
            if (!done) {
              // now trigger first child to send next request
              first.sendNextRequest();
            }
          }
          // Handing over to the next chained walker keeps the fetch running, so false is returned
          // and onResponse does not finish the refresh.
          if (done
              && ( (TableWalker)event.getUserObject()).getNext() != null) {
            ( (TableWalker)event.getUserObject()).getNext().sendNextRequest();
            return false;
          }
        }
      }
    }
    // True means the whole fetch, chained walkers included, has ended.
    return done;
  }
  
  /**
   * Called when a snmp response has been received.
   * @param event the response event.
   */
  public void onResponse(ResponseEvent event) {
    boolean handshakeDone;
    synchronized (lock) {
      try {
        // SNMP4J expects an asynchronous request to be cancelled from its response listener,
        // whether or not the event carries a response.
        snmp.cancel(event.getRequest(), this);
        observerPanel.removeOutstanding(event.getRequest());
        // On a user cancel the response is not processed and no further request is sent, which
        // stops the whole walker chain.
        if (observerPanel.isRequestCanceled()) {
          refreshFinished();
        }
        else {
          handshakeDone = snmpLogger.logResponse(event, observerPanel);
          if (processResponse(event, handshakeDone)) {
            if (handshakeDone) {
              observerPanel.requestFinished();
            }
            // Wakes one thread waiting on lock, if any, once the fetch has ended.
            lock.notify();
            refreshFinished();
          }
        }
        return;
      }
      catch (Exception ex) {
        ex.printStackTrace();
        // Any failure while handling a response still ends the refresh, so data model events are
        // switched back on.
        refreshFinished();
      }
    }
  }
  
  /**
   * Cancels all row changes and reloads all data.
   * 
   * @param l
   *           the data model listener
   */
  public void requeryAll(DataModelListener l) {
    try {
      rootTable.cancelAllRowChanges(l);
    } catch (DataModelException ex) {
      ex.printStackTrace();
    }
    rootTable.clearRows();
    // The whole root table is fetched again after pending changes are dropped.
    refresh(null, null);
  }
  
  /**
   * Returns the meta data
   * 
   * @return TreeMap
   */
  public TreeMap getMetaData() {
    return indexMap;
  }
  
  /**
   * Returns the rep
   * 
   * @return MIBRepository
   */
  public MIBRepository getRepository() {
    return repository;
  }
  
  /**
   * Sets the rep
   * 
   * @param rep
   *           The rep to set
   */
  public void setRepository(MIBRepository rep) {
    repository = rep;
  }
  
  private String statusText() {
    return "Received " + receivedCount + " instances...";
  }
  
  /**
   * The registered grid row listeners.
   */
  private transient Vector gridRowListeners;

  /**
   * Removes a GridRowListener from the list. Thread safe.
   *
   * @param l the GridRowListener to remove.
   */
  public synchronized void removeGridRowListener(GridRowListener l) {
    if (gridRowListeners == null) {
      return;
    }
    if (!gridRowListeners.contains(l)) {
      return;
    }
    // Copy-on-write: a new vector replaces the old one, so a running fireGridRowEvent keeps an
    // unchanged snapshot.
    Vector v;
    (v = (Vector) gridRowListeners.clone()).removeElement(l);
    gridRowListeners = v;
  }

  /**
   * Adds a GridRowListener to the list. Thread safe.
   *
   * @param l the GridRowListener to add.
   */
  public synchronized void addGridRowListener(GridRowListener l) {
    Vector v;
    if (gridRowListeners == null) {
      v = new Vector(2);
    }
    else {
      v = (Vector) gridRowListeners.clone();
    }
    // A listener that is already registered is not added twice.
    if (!v.contains(l)) {
      v.addElement(l);
      gridRowListeners = v;
    }
  }
  
    /**
   * The TableWalker is able to retrieve the contents of a table either of
   * a specific row for the columns in question or for a range of rows
   * restricted through the startId and endId values.
   */
  final class TableWalker {
    /**
     * The set of columns to walk through.
     */
    private Vector oids;
    private Vector results;
    
    /**
     * A transient member holding the current position.
     */
    private int position = 0;
    
    /**
     * The amount of values requested at once.
     */
    private int batchSize;
    
    /**
     * The start row ID. null means open range.
     */
    private ObjectID startId;
    
    /**
     * The end row ID. null means open range.
     */
    private ObjectID endId;
    
    /**
     * The data table to fill
     */
    private GridTable table;
    
    /**
     * The finished flag.
     */
    private boolean finished = false;
    
    /**
     * Points to the TableWalker to run after this one, or null.
     */
    private TableWalker next = null;
    
    /**
     * Creates a new <code>TableWalker</code> instance.
     *
     * @param table the table to fill
     * @param oids to walk
     * @param batchSize the batch size
     */
    public TableWalker(GridTable table, Vector oids, int batchSize) {
      this.oids = oids;
      this.batchSize = batchSize;
      this.table = table;
    }
    
    /**
     * Returns the results
     *
     * @return Vector
     */
    public Vector getResults() {
      return results;
    }
    
    /**
     * Sets the results
     *
     * @param r The results to set
     */
    public void setResults(Vector r) {
      results = r;
    }
    
    /**
     * Returns the table.
     * @return GridTable
     */
    public GridTable getTable() {
      return table;
    }
    
    /**
     * Returns the startId.
     *
     * @return ObjectID
     */
    public ObjectID getStartId() {
      return startId;
    }
    
    /**
     * Sets the startId.
     *
     * @param startId The startId to set
     */
    public void setStartId(ObjectID startId) {
      this.startId = startId;
    }
    
    /**
     * Sets the endId.
     *
     * @param endId The endId to set
     */
    public void setEndId(ObjectID endId) {
      this.endId = endId;
    }
    
    /**
     * Returns the next.
     *
     * @return TableWalker
     */
    public TableWalker getNext() {
      return next;
    }
    
    /**
     * Sets the next.
     *
     * @param next The next to set
     */
    public void setNext(TableWalker next) {
      this.next = next;
    }
    
    /**
     * Return the endId.
     *
     * @return ObjectID
     */
    public ObjectID getEndId() {
      return endId;
    }
    
    /**
     * Sends the request for the next batch of columns.
     * @return true if a request has been prepared, false if all columns
     * have already been requested.
     */
    public boolean sendNextRequest() {
      // Each call sends the next batch of columns. For 25 columns and batch size 10 the calls send
      // 10, 10 and 5 columns, and a fourth call returns false.
      if (position >= oids.size()) {
        return false;
      }
      PDU requestPdu = target.makePDU();
      int actualBatchSize = Math.min(batchSize, oids.size() - position);
      // With maxRepetitions above 0 every column repeats, the first batch asking for 2
      // repetitions. Otherwise all columns of the batch are non-repeaters.
      if (maxRepetitions > 0) {
        if (position == 0) {
          requestPdu.setMaxRepetitions(2);
        }
        else {
          requestPdu.setMaxRepetitions(maxRepetitions);
        }
        requestPdu.setNonRepeaters(0);
      }
      else {
        requestPdu.setNonRepeaters(actualBatchSize);
        requestPdu.setMaxRepetitions(0);
      }
      // Holds the column OIDs of the batch just sent; processResponse uses them to cut the
      // response into rows and match bindings to columns.
      results = new Vector(actualBatchSize+1);
      for (int i = position; i < position + actualBatchSize;
           i++) {
        OID startOid = (OID) oids.elementAt(i);
        // The agent returns the instance that follows the requested OID, so asking for the
        // predecessor of column plus startId makes the start row itself the first instance
        // returned.
        if (startId != null) {
          // start right before the instance of the start row
          ObjectID o = new ObjectID(startOid.toString());
          o.append(startId);
          ObjectID pred = MIBTablePanel.predecessor(o);
          startOid = new OID(pred.toString());
        }
        VariableBinding vb = new VariableBinding();
        vb.setOid(startOid);
        requestPdu.add(vb);
        results.add(oids.elementAt(i));
      }
      try {
        Target currentTarget = target.getTarget();
        // Only the first batch of a walker goes through request; later batches go through
        // resendRequest.
        if (position > 0) {
          observerPanel.resendRequest(
              PDU.GETBULK, requestPdu, target, currentTarget,
              this, MIBTreeData.this, statusText());
        }
        else {
          observerPanel.request(
              PDU.GETBULK, requestPdu, target, currentTarget, this,
              MIBTreeData.this, statusText());
        }
        // The position advances only when the request was handed over without an exception. After
        // a failure the same batch is tried on the next call, while true is still returned.
        position += requestPdu.size();
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
      
      return true;
    }
    
    /**
     * Sets the finished flag.
     *
     * @param finished The finished to set
     */
    public void setFinished(boolean finished) {
      this.finished = finished;
    }
    
    /**
     * Returns the finished.
     *
     * @return boolean
     */
    public boolean isFinished() {
      return finished;
    }
  }
  
  
  /**
   * A CellValue wraps the native value of a cell together with the
   * converter of its column.
   */
  final class CellValue {
    public JCValueConverter converter;
    public Object value;

    /**
     * Creates a new <code>CellValue</code> instance.
     *
     * @param converter
     *           the converter
     * @param value
     *           the value
     */
    public CellValue(JCValueConverter converter, Object value) {
      this.converter = converter;
      this.value = value;
    }
    
    /**
     * To string.
     * 
     * @return String
     */
    public final String toString() {
      Object shown = value;
      // Enumerated values show their label, and an integer without a matching enum shows its
      // number. ObjectIDs show the object name, else the path suffix, else their own form. A null
      // value shows as an empty string.
      if (converter.getEffectiveSyntax().hasEnums()) {
        if (shown instanceof Integer) {
          Integer integer;
          if ((integer = (Integer) shown) == null) {
            return "";
          }
          MIBEnum mibe;
          if ( (mibe = converter.getEffectiveSyntax().
                getEnum(integer.intValue())) != null) {
            shown = mibe.toString();
          }
        }
      }
      else {
        // TimeTicks values are shown in their textual form
        if ( (converter.getSMISyntax() == 11) &&
            (shown instanceof Long)) {
          shown = new TimeTicks( ( (Long) shown).longValue()).toString();
        }
        else {
          if (shown instanceof ObjectID) {
            ObjectID id = (ObjectID) shown;
            String objectName;
            if ( (objectName = repository.getObjectName(id)) == null) {
              objectName = repository.getPathSuffix(id);
            }
            if (objectName != null) {
              shown = objectName;
            }
          }
        }
      }
      if (shown != null) {
        return shown.toString();
      }
      return "";
    }
  }
  
  /**
   * A comparator for comparing cell values and theirs specific values.
   */
  final class CellComparator
      implements Comparator {
    
    /**
     * Returns true only for the same instance.
     * 
     * @param obj
     *           the object
     * @return boolean
     */
    final public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      else {
        return false;
      }
    }
    
    /**
     * Compares two cell values with their converter, other objects by
     * their natural order.
     * 
     * @param obj1
     *           the first object
     * @param obj2
     *           the second object
     * @return int
     */
    final public int compare(Object obj1, Object obj2) {
      CellValue a;
      CellValue b;
      if ( (obj1 instanceof CellValue) && (obj2 instanceof CellValue)) {
        a = (CellValue) obj1;
        b = (CellValue) obj2;
        // The first value's converter decides the order of two cells.
        return a.converter.compare(a.value, b.value);
      }
      else {
        // Anything other than a pair of CellValues must be Comparable, or a ClassCastException is
        // thrown.
        return ( (Comparable) obj1).compareTo(obj2);
      }
    }
  }
  
  /**
   * A GridTable holds the rows of one MIB table within the grid tree. The
   * rows are filled from SNMP responses and can be edited and committed.
   */
  class GridTable
      extends BaseDataTable {
    /**
     * The columns that are used for filling up the rows of this table along
     * with the index ( from the meta model).
     */
    private Vector columnOids;
    /**
     * The sorted row ObjectIDs.
     */
    private TreeMap rowIdMap;
    /**
     * Position of the last row filled during a walk.
     */
    private int lastPosition;
    /**
     * The row ObjectIDs in row order: Used to quickly find the
     * position in which a row has to be inserted.
     */
    private Vector rowIds;
    /**
     * The index of this table.
     */
    private Index index = null;
    
    /**
     * Returns the index
     * @return Index
     */
    public final Index getIndex() {
      return index;
    }
    
    /**
     * Returns the first writable column
     * @return int
     */
    public final int getFirstWritableColumn() {
      // find first id column that is writable
      Vector columns = index.getColumns();
      for (int p = 0; p < columns.size();
      p++) {
        if (!MIBTreeData.isReadOnly((MIBObjectType) columns.get(p))) {
          return p;
        }
      }
      // Falls back to 0 when no column is writable.
      return 0;
    }
    
    /**
     * Creates a new <code>GridTable</code> instance.
     * @param meta the meta data
     * @param index the index
     */
    public GridTable(MetaDataModel meta, Index index) {
      super(meta);
      rowIdMap = new TreeMap();
      lastPosition = -1;
      rowIds = new Vector(10, 10);
      this.index = index;
      initColumnOids();
    }
    
    /**
     * Used to create a subtable first.
     * @param meta the meta data
     * @param bookmark the bookmark
     * @param index the index
     */
    private GridTable(MetaDataModel meta, long bookmark, Index index) {
      super(meta, bookmark);
      rowIdMap = new TreeMap();
      lastPosition = -1;
      rowIds = new Vector(10, 10);
      this.index = index;
      initColumnOids();
    }
    
    /**
     * Creates a new row.
     *
     * @return Object
     * @throws DataModelException the data model exception
     */
    public Object createNewRow() throws DataModelException {
      Vector defaultRow;
      Object[] defaultRowArray = new Object[(defaultRow = createDefaultRow()).size()];
      defaultRow.copyInto(defaultRowArray);
      return defaultRowArray;
    }
    
    /**
     * Materializes a new sub table.
     *
     * @param l listener the listener
     * @param bookmark the bookmark
     * @param node the node
     * @throws DataModelException the data model exception
     * @return the data table model
     */
    public DataTableModel materializeTable(DataModelListener l, long bookmark,
                                           TreeNode node) throws
        DataModelException {
      return new GridTable((BaseMetaData) node, bookmark,
                          (Index) ((BaseMetaData) node).getUserObject());
    }
    
    /**
     * Finds the child table with specific index.
     *
     * @param dml the listeners
     * @param oid the objectID
     * @param index the index
     * @param desc the description
     * @throws DataModelException the data model exception
     * @return GridTable
     */
    public final GridTable findChildTable(DataModelListener dml, ObjectID oid,
                                    Index index, String desc) throws
        DataModelException {
      GridTable actualTable = this;
     // Try to find a child table of this one
      while (true) {
         // Same identity comparison as in getTable; each pass descends one level until the table
         // for index is reached.
         if (actualTable.index == index) {
           break;
         }
         // Finds the corresponding tree node for specified index to which a table
         // model has to be added.
         BaseMetaData parentMeta;
         if ((parentMeta = findMetaFor((BaseMetaData)actualTable.getMetaData(), index)) == null) {
           return null;
         }
         boolean added = false;
         for (int r = 0; r < actualTable.getRowCount(); r++) {
           ObjectID rowId = (ObjectID) actualTable.rowIds.get(r);
           long rowIdentifier = actualTable.getRowIdentifier(r);
           // A row whose ID equals oid or is a prefix of it owns the wanted table. An existing
           // child table is descended into; otherwise one is created for that row.
           if (oid.equals(rowId) || oid.isChildOf(rowId)) {
             // Fine, dive deeper into an existing table (if there is one for row r)
             GridTable childTable;
             if ( (childTable = (GridTable) actualTable.getTable(rowIdentifier, parentMeta)) == null) {
               // No children, create one for that position and we've found it
               return (GridTable) actualTable.createTable(dml, rowIdentifier,
                              parentMeta);
             }
             // Children exist, dive deeper to the next level
             actualTable = childTable;
             added = true;
             break;
           }
           // When oid falls before a row, or after the last row, the new child table is attached
           // to that row even though its ID does not match.
           try {
             // Somewhere in between other rows => fine, we've found it
             if (oid.isLessThan(rowId)) {
               return (GridTable) actualTable.createTable(dml, rowIdentifier,
                               parentMeta);
             }
             // The last row must be handled differently compared to the others
             if ( (r + 1 >= actualTable.getRowCount()) && rowId.isLessThan(oid)) {
               return (GridTable) actualTable.createTable(dml, rowIdentifier,
                               parentMeta);
             }
           }
           catch (ObjectIDFormatException ex) {
             ex.printStackTrace();
           }
         }
         // With no rows, or no row leading deeper, the result is null.
         if (!added) {
           return null;
         } 
       } // end of finding the right grid model
      return actualTable;
    }
    
    /**
     * Finds the meta model tree node with specific index.
     * @param parent the parent.
     * @param index the index
     * @return BaseMetaData
     */
    private BaseMetaData findMetaFor(BaseMetaData parent, Index index) {
      BaseMetaData m = null;
      // Depth-first search by identity; the first match wins, and null means index is not below
      // parent.
      for (int i = 0; (m == null) && (i < parent.getChildCount()); i++) {
        BaseMetaData meta;
        if ( (meta = (BaseMetaData) parent.getChildAt(i)).getUserObject() == index) {
          m = meta;
        }
        else {
          m = findMetaFor(meta, index);
        }
      }
      return m;
    }
    
    /**
     * Overriden for preparing proper conversion from string toCellValue.
     *
     * @param bookmark the bookmark
     * @param colname the colname
     * @param newValue the new value
     * @exception DataModelException the exception
     */
    public void setValueAt(long bookmark, String colname, Object newValue) throws
        DataModelException {
      Object v = super.getCell(bookmark, colname);
      // Disabled editors and cells not holding a CellValue keep their old value. Other input is
      // parsed from its string form through the column converter.
      if (! (newValue instanceof DisabledCellValueEditor) && v instanceof CellValue) {
        JCValueConverter converter = ((CellValue) v).converter;
        newValue = new CellValue(
            converter,
            converter.toNative(converter.fromString(newValue.toString())));
        super.setValueAt(bookmark, colname, newValue);
      }
      else {
        super.setValueAt(bookmark, colname, v);
      }
    }
    
    /**
     * Removes all rows stored.
     */
    public final void clearRows() {
      // The base removeAllChildren is called directly because this class overrides it to do
      // nothing. rowIdMap and rowIds are reset along with the row store so that row positions stay
      // aligned.
      super.removeAllChildren();
      store.clear();
      internalData.clear();
      insertedRows.clear();
      rowIdMap = new TreeMap();
      rowIds.clear();
    }
    
    /**
     * Initializes the column OIDs vector containing all column oids to fetch
     * from SNMP agents.
     */
    private void initColumnOids() {
      // Skips the index part and columns whose access equals SMI.ACCESS[0]. With 2 index columns
      // and 5 columns in all, at most 3 OIDs are fetched, and their positions are offset by the
      // index length from index.getColumns().
      columnOids = new Vector(index.getColumns().size() + 1);
      int i = 0;
      Enumeration columns = index.getColumns().elements();
      
      while (columns.hasMoreElements()) {
        MIBObjectType mot = (MIBObjectType) columns.nextElement();
        if ( (i >= index.getIndexStructure().length) &&
            (! (mot.getAccess().equals(SMI.ACCESS[0])))) {
          columnOids.addElement(new OID(mot.getOid().toString()));
        }
        i++;
      }
    }
    
    /**
     * Handles the commit when a row has been added or updated.
     *
     * @param bookmark the bookmark
     * @throws DataModelException the data model exception
     */
    public void saveRow(long bookmark) throws DataModelException {
      int r = getRowIndex(bookmark);
      ObjectID rowId = (ObjectID) rowIds.get(r);
      String rowDescription = ((Index) ((BaseMetaData) getMetaData()).getUserObject()).
                              getTable().getName() + "." + rowId;
      if (logger.isInfoEnabled()) {
        logger.info("Comitting row with index " + rowDescription);
      }
      PDU setPdu = target.makePDU();
      Vector setColumns = new Vector();
      // Only writable columns after the index part go into the SET. Each OID is the column OID
      // followed by the row ID, and a cell that the converter turns into null is left out.
      for (int c = index.getIndexStructure().length;
           c < getMetaData().getColumnCount(); c++) {
        if (getMetaData().getColumnObject(getMetaData().getColumnIdentifier(
                                                       c)).isWritable()) {
          VariableBinding vb = new VariableBinding();
          vb.setOid(new OID(getColumnType(c).getOid().toString() + "." +
                            getRowId(r)));
          CellValue resultData;
          Variable variable;
          if ( (variable = (resultData = (CellValue) getResultData(bookmark, getMetaData().getColumnIdentifier(
              c))).converter.fromNative(resultData.value)) != null) {
            vb.setVariable(variable);
            setPdu.add(vb);
            setColumns.add(getMetaData().getColumnIdentifier(c));
          }
        }
      }
      // wait until response received
      CommitListener rl = new CommitListener(setPdu, target.getTarget(),
                                             bookmark, rowDescription);
      // The monitor of rl is taken before send, and wait releases it. CommitListener.onResponse is
      // synchronized on the same object, so its notify cannot run before this thread is waiting,
      // however fast the response comes.
      synchronized (rl) {
        try {
          rl.send();
        } catch (IOException ex) {
          throw new DataModelException(bookmark, "", this,
                                       10,
                                       ex);
        }
        try {
          // An interruption is swallowed, and the method goes on to check hasError as if the
          // response had arrived.
          rl.wait();
        }
        catch (InterruptedException ex1) {
        }
      }
      if (rl.hasError()) {
        String failureColumn = null;
        // SNMP error indexes count from 1 and 0 names no binding, so only positive values are
        // mapped to a column.
        if ((rl.getResponsePdu() != null) && (rl.getResponsePdu().getErrorIndex() > 0)) {
          try {
            failureColumn = (String) setColumns.get(
                rl.getResponsePdu().getErrorIndex() - 1);
          }
          catch (Exception ex2) {
            ex2.printStackTrace();
          }
        }
        throw new DataModelException(bookmark, failureColumn, this,
                                     10,
                                     new RuntimeException(rl.getErrorMessage()));
      }
    }

    /**
     * Returns the columnOids
     * @return Vector
     */
    public final Vector getColumnOids() {
      return columnOids;
    }
    
    /**
     * Returns the columns
     * @return Vector
     */
    public final Vector getColumns() {
      return index.getColumns();
    }
    
    /**
     * Returns the index of the matching column OID or -1.
     *
     * @param oid the OID
     * @param startIndex the start index
     * @return int
     */
    private int findColumnIndex(OID oid, int startIndex) {
      for (int k = startIndex; k < columnOids.size(); k++) {
        OID columnOid = (OID) columnOids.elementAt(k);
        // checks if the leftmost part of oid is an instance or child of
        // columnOid
        if (oid.leftMostCompare(columnOid.size(), columnOid) == 0) {
          // Adds the index length back to give the position in the full column list.
          return index.getIndexStructure().length + k;
        }
      }
      return -1;
    }
    
    /**
     * Returns the MIBObjectType
     * @param column the column
     * @return MIBObjectType
     */
    private MIBObjectType getColumnType(int column) {
      return (MIBObjectType) index.getColumns().elementAt(column);
    }
    
    /**
     * Returns the row index matching the given row OID or -1 if not found.
     *
     * @param rowId the row OID id
     * @return int
     */
    public final int findRowIndex(ObjectID rowId) {
      if (rowIdMap.containsKey(rowId)) {
        // rowIdMap and rowIds hold the same IDs, rowIds in sorted order, so the count of smaller
        // IDs is the row position. For IDs 1, 4 and 9, ID 9 is at position 2.
        return rowIdMap.headMap(rowId).size();
      }
      else {
        return -1;
      }
    }
    
    /**
     * Returns the ObjectID from a given OID.
     *
     * @param oid the OID
     * @return ObjectID
     */
    public final ObjectID toObjectID(OID oid) {
      if (oid == null) {
        return null;
      }
      ObjectID objectID = new ObjectID(oid.toString());
      try {
        // The repository splits the OID into object and instance suffix; the suffix is the row ID,
        // and a format error yields null.
        ObjectID rowId = (ObjectID) repository.getSplittedObjectID(objectID).second;
        return rowId;
      }
      catch (ObjectIDFormatException ex) {
        ex.printStackTrace();
        return null;
      }
    }
    
    /**
     * Returns the ID of a row.
     * @param row the row number
     * @return ObjectID
     */
    private ObjectID getRowId(int row) {
      ObjectID rowId = null;
      if (row >= 0 && row < rowIds.size()) {
        rowId = (ObjectID) rowIds.elementAt(row);
      }
      return rowId;
    }
    
    /**
     * Returns the indexStructure length.
     * @return int
     */
    private int getIndexLength() {
      return index.getIndexStructure().length;
    }
    
    /**
     * Creates a row filled with the default value of each column.
     * @return a vector of CellValue instances
     */
    private Vector createDefaultRow() {
      Vector updateValue = new Vector(index.getColumns().size());
      for (int c = 0; c < index.getColumns().size(); c++) {
        MIBObjectType mot = getColumnType(c);
        JCValueConverter jcv = getValueConverter(c);
        Variable v;
        // A repository default for the column comes first; the syntax-based value is only the
        // fallback and can itself be null.
        if ( (v = JCValueConverter.getDefaultValue(repository, mot,
            jcv.getEffectiveSyntax())) == null) {
          v = defaultValueFor(jcv.getEffectiveSyntax());
        }
        updateValue.addElement(new CellValue(jcv, jcv.toNative(v)));
      }
      return updateValue;
    }
    
    /**
     * Returns the JCValueConverter of column c.
     * @param c int
     * @return JCValueConverter
     */
    private JCValueConverter getValueConverter(int c) {
      return (JCValueConverter) index.getValueConverter().elementAt(
          c);
    }
    
    /**
     * Sets the values of a row and removes the rows between the last filled
     * row and this one.
     *
     * @param rowId the row id
     * @param binds the binds
     */
    private void addRowBindings(ObjectID rowId,
                                  VariableBinding[] binds) {
      int pos;
      if ( (pos = findInsertPosition(rowId)) == Integer.MAX_VALUE) {
        pos = getRowCount();
      }
      // Walk results arrive in row order, so stored rows lying between the last filled position
      // and this one were not returned again and are removed. With lastPosition 2 and position 5,
      // the rows at 3 and 4 go, each removed at index 3.
      if (pos - lastPosition > 1) {
        for (int i2 = 0; i2 < pos - lastPosition - 1; i2++) {
          removeRowAt(lastPosition + 1);
        }
      }
      int lp;
      // lastPosition only ever moves forward.
      if ( (lp = (binds.length <= 0) ? -1 : setRowValues(binds, true)) >
            lastPosition) {
        lastPosition = lp;
      }
    }
    
    /**
     * Adds rows created from response/request variable bindings.
     * @param binds the bindings
     */
    public final void addRowsFromBindings(VariableBinding[] binds) {
      if (binds.length <= 0) {
        return;
      }
      ObjectID oldRowId = new ObjectID( (binds[0]).getOid().getValue());
      ObjectID id;
      try {
        if ( (id = (ObjectID) repository.getSplittedObjectID(oldRowId).second) != null) {
          OID newIndexStartCheck = new OID(id.asIntArray());
          VariableBinding[] rows = binds;
          for (int i = 0; i < rows.length; i++) {
            // The bindings may mix instances of several rows. A binding whose trailing
            // subidentifiers differ from the current row ID starts a new run. For suffixes .1, .1,
            // .2 one row is set from the first two bindings and one from the third.
            if (rows[i].getOid().rightMostCompare(newIndexStartCheck.size(),
                                              newIndexStartCheck) != 0) {
              // add the bindings before this position as one row
              VariableBinding[] subBind = new VariableBinding[i];
              if (subBind.length > 0) {
                System.arraycopy(rows, 0, subBind, 0, i);
                addRowBindings(id, subBind);
              }
              // create a new sub set
              subBind = new VariableBinding[rows.length - i];
              oldRowId = new ObjectID((rows[i]).getOid().getValue());
              // this sub set now starts at index i
              System.arraycopy(rows, i, subBind, 0, rows.length - i);
              rows = subBind;
              // get the new rowId
              if ( (id = (ObjectID) repository.getSplittedObjectID(oldRowId).second) != null) {
                newIndexStartCheck = new OID(id.asIntArray());
              }
              // After the loop increment the next check starts at 1, since element 0 of the new
              // run defines its row ID.
              i = 0;
            }
          }
          // add the remaining bindings
          if (rows.length > 0) {
            addRowBindings(id, rows);
          }
        }
      }
      catch (ObjectIDFormatException ex) {
        System.err.println("MIBTableModel: Error setting row: " + ex.getMessage());
        ex.printStackTrace();
      }
    }
    
    /**
     * Returns the number of rows in the table.
     *
     * @return int
     */
    public final int rowCount() {
      return rowIds.size();
    }
    
    /**
     * Sets the specified variable values.
     * @param binds the bindings of one row
     * @param isTrap if true, a missing row is added without default values,
     * otherwise with default values
     * @return row index, -1 if error
     */
    private int setRowValues(VariableBinding[] binds, boolean isTrap) {
      ObjectID rowId = null;
      if (binds.length <= 0) {
        return -1;
      }
      ObjectID oldRowId = new ObjectID(binds[0].getOid().toString());
      int newRowIndex = -1;
      try {
        rowId = (ObjectID) repository.getSplittedObjectID(oldRowId).second;
        if (rowId != null) {
          if ( (newRowIndex = findRowIndex(rowId)) < 0) {
            if (isTrap) {
              // Walk responses pass true here. A row first seen in a response therefore gets its
              // index cells from the row ID and null in all other cells until their values are set
              // below.
              newRowIndex = addRowForIndex(rowId, null);
            }
            else {
              newRowIndex = addIndexedRow(rowId);
            }
          }
          int indexLength = getIndexLength();
          // now find all columns with the rowId as a suffix and set the value
          for (int i = 0; i < binds.length; i++) {
            int columnIndex;
            // The binding's own position is the lowest column position searched, which relies on
            // bindings arriving in column order.
            if ( (columnIndex = findColumnIndex(binds[i].getOid(),
                                                i)) >= 0) {
              JCValueConverter jcv = (JCValueConverter)
                                     index.getValueConverter().get(
                  columnIndex);
              try {
                // Cells are addressed by the plain column OID string, which matches the names
                // createMetaData gives to columns without the "i" suffix.
                CellValue cell = new CellValue(jcv,
                    jcv.toNative(binds[i].getVariable()));
                // substract index size, since column oids are only for
                // the non-index part
                super.setValueAt(getRowIdentifier(newRowIndex),
                                 columnOids.get(columnIndex -
                    indexLength).toString(), cell);
              }
              catch (DataModelException ex) {
                ex.printStackTrace();
              }
            } // end if columnIndex >= 0
          } // end for
        }
        return newRowIndex;
      }
      catch (ObjectIDFormatException ex) {
        System.err.println("MIBTableModel: Error setting row: " + ex.getMessage());
        ex.printStackTrace();
        return -1;
      }
    }
  
    /**
     * Finds the position where to insert given rowId
     *
     * @param rowId the rowId
     * @return the position
     */
    private int findInsertPosition(ObjectID rowId) {
      int pos;
      try {
        // Integer.MAX_VALUE means append. That happens when the ID sorts after every stored one,
        // or when the table is empty and lastKey throws. Otherwise the result is the count of
        // smaller IDs, which is also the position of an equal ID already stored.
        if ( ( (ObjectID) rowIdMap.lastKey()).isLessThan(rowId)) {
          return Integer.MAX_VALUE;
        }
      }
      catch (Exception ex2) {
        return Integer.MAX_VALUE;
      }
      pos = rowIdMap.headMap(rowId).size();
      return pos;
    }
    
    /**
     * Inserts a row.
     *
     * @param rowId the rowID
     * @param updateValue the update value
     * @return the insert position
     */
    private int insertRow(ObjectID rowId, Vector updateValue) {
      Object[] updateValueArray = new Object[updateValue.size()];
      updateValue.copyInto(updateValueArray);
      // insert in proper position depending on rowId
      int pos;
      if ( (pos = findInsertPosition(rowId)) >= 0) {
        if (pos == Integer.MAX_VALUE) {
          pos = getRowCount();
          addInternalRow(updateValueArray);
          rowIds.addElement(rowId);
        }
        else {
          addInternalRow(updateValueArray, pos);
          rowIds.insertElementAt(rowId, pos);
        }
        // Value and key are the same ID; the map serves as a sorted set for positions.
        rowIdMap.put(rowId, rowId);
      }
      return pos;
    }

    /**
     * Adds a row with default values whose index columns are set from the
     * row ID.
     *
     * @param rowId the row ID
     * @return the insert position
     */
    private int addIndexedRow(ObjectID rowId) {
      // Index cells are overwritten with values decoded from the row ID; the other cells keep
      // their defaults.
      Vector defaultRow = createDefaultRow();
      // set index columns
      ObjectID[] oidSplit = repository.getIndexObjectIDs(rowId,
          index.getIndexStructure());
      for (int p = getIndexLength() - 1; p >= 0; p--) {
        // get example values from index
        JCValueConverter jcv =
            (JCValueConverter) index.getValueConverter().get(
            p);
        defaultRow.setElementAt(new CellValue(
            jcv,
            jcv.toNative(
            IndexConverter.getIndexVariable(index.getIndexStructure()[
            p], // indexOid
                                            oidSplit[p]))), // rowId
                                p);
      }
      return insertRow(rowId, defaultRow);
    }

    /**
     * Adds a row without explicitly requesting all non-index values.
     *
     * @param rowId the row ID
     * @param l the DataModelListener
     *
     * @return the insert position
     */
    private int addRowForIndex(ObjectID rowId, final DataModelListener l) {
      // Index cells are decoded from the row ID and all other cells stay null, unlike
      // addIndexedRow, which starts from default values.
      ObjectID[] oidSplit = repository.getIndexObjectIDs(rowId,
          index.getIndexStructure());
      Vector v = new Vector(getIndexLength() + 1);
      for (int p = 0; p < getIndexLength(); p++) {
        JCValueConverter jcv =
            (JCValueConverter)index.getValueConverter().get(
            p);
        v.addElement(new CellValue(
            jcv,
            jcv.toNative(
                IndexConverter.getIndexVariable(index.getIndexStructure()[p],
                                                oidSplit[p])
                )));
      }
      for (int c = getIndexLength(); c < index.getColumns().size();
                 c++) {
        // inner columns
        JCValueConverter jcv = (JCValueConverter)
                                index.getValueConverter().get(c);
        v.add(new CellValue(jcv, null));
      }
      return insertRow(rowId, v);
    }

    /**
     * Adds a row to this table.
     *
     * @param rowId ObjectID
     * @return the row identifier or -1
     */
    public final long addRow(ObjectID rowId) {
      ObjectID[] oidSplit = repository.getIndexObjectIDs(rowId,
          index.getIndexStructure());
      Vector v = new Vector(getIndexLength() + 1);
      for (int p = 0; p < getIndexLength(); p++) {
        JCValueConverter jcv =
            (JCValueConverter)index.getValueConverter().get(
            p);
        v.addElement(new CellValue(
            jcv,
            jcv.toNative(
                IndexConverter.getIndexVariable(index.getIndexStructure()[p],
                                                oidSplit[p])
                )));
      }
      for (int c = getIndexLength(); c < index.getColumns().size();
                 c++) {
        // inner columns
        JCValueConverter jcv = (JCValueConverter)
                                index.getValueConverter().get(c);
        v.add(new CellValue(jcv, null));
      }
      // Same insertion as insertRow, but it returns the row identifier from addInternalRow rather
      // than the position.
      long row = -1;
      int pos;
      Object[] updateValueArray = new Object[v.size()];
      v.copyInto(updateValueArray);
      // insert in proper position depending on rowId
      if ( (pos = findInsertPosition(rowId)) >= 0) {
        if (pos == Integer.MAX_VALUE) {
          pos = getRowCount();
          row = addInternalRow(updateValueArray);
          rowIds.addElement(rowId);
        }
        else {
          row = addInternalRow(updateValueArray, pos);
          rowIds.insertElementAt(rowId, pos);
        }
        rowIdMap.put(rowId, rowId);
      }
      return row;
    }
    
    /**
     * Removes a row from this table.
     *
     * @param instanceOid the instance OID of the row
     * @return boolean
     */
    public final boolean removeRow(OID instanceOid) {
      ObjectID rowId = null;
      try {
        // Any exception during removal yields false.
        int pos = findInsertPosition(rowId = toObjectID(instanceOid));
        rowIdMap.remove(rowId);
        rowIds.removeElementAt(pos);
        store.removeRow(getRowIdentifier(pos));
        return true;
      }
      catch (Exception ex) {
        return false;
      }
    }
    
    /**
     * Removes the row at location <code>row</code>.
     *
     * @param row the row index
     * @return True if this was successful.
     */
    private boolean removeRowAt(int row) {
      ObjectID rowId;
      try {
        rowId = (ObjectID) rowIds.elementAt(row);
        rowIdMap.remove(rowId);
        rowIds.removeElementAt(row);
        store.removeRow(getRowIdentifier(row));
        return true;
      }
      catch (Exception ex) {
        ex.printStackTrace();
        return false;
      }
    }
    
    /**
     * Returns the default value for a syntax. Used when top entries must be
     * created.
     * @param syntax the syntax
     * @return Variable variable matching the syntax
     */
    private Variable defaultValueFor(MIBSyntax syntax) {
      if (syntax.getType() == MIBSyntax.DEFINED_TYPE) {
        // just take the base type
        syntax = repository.resolveTC(syntax.getSyntax());
        // A type that cannot be resolved to a base syntax gets no default.
        if (syntax == null) {
          // cannot create a default value
          return null;
        }
      }
      if (syntax.hasEnums()) {
        // Enumerated syntaxes default to their first listed value.
        return new Integer32( (int) ((MIBEnum)
            syntax.getEnumsVector().firstElement()).getLongValue());
      }
      if ( (syntax.getSyntax().equals("INTEGER")) ||
          (syntax.getSyntax().equals("Integer32"))) {
        return new Integer32();
      }
      if ( (syntax.getSyntax().equals("Counter")) ||
          (syntax.getSyntax().equals("Counter32"))) {
        return new Counter32();
      }
      if ( (syntax.getSyntax().equals("UInteger32")) ||
          (syntax.getSyntax().equals("Unsigned32")) ||
          (syntax.getSyntax().equals("Gauge")) ||
          (syntax.getSyntax().equals("Gauge32"))) {
        return new Gauge32();
      }
      if ( (syntax.getSyntax().equals("Counter64"))) {
        return new Counter64();
      }
      if ( (syntax.getSyntax().equals("TimeTicks"))) {
        return new TimeTicks();
      }
      if ( (syntax.getSyntax().equals("IpAddress")) ||
          (syntax.getSyntax().equals("NetworkAddress"))) {
        return new IpAddress(
            "0.0.0.0");
      }
      if ( (syntax.getSyntax().equals("Opaque"))) {
        return new Opaque();
      }
      if (syntax.getSyntax().startsWith("OCTET STRING")) {
        return new OctetString();
      }
      if ( (syntax.getSyntax().equals("OBJECT-IDENTITY")) ||
          (syntax.getSyntax().equals("OBJECT IDENTIFIER"))) {
        return new OID();
      }
      // Syntaxes not listed above get no default.
      return null;
    }

    /**
     * Does nothing; the children are removed by clearRows() through the
     * super class implementation.
     */
    public void removeAllChildren() {
    }

    /**
     * Creates a walker for a range of row Ids.
     *
     * @param beginIn ObjectID
     * @param endIn ObjectID
     * @param finished boolean
     * @return TableWalker
     */
    private TableWalker createFetcher(ObjectID beginIn,
                                       ObjectID endIn, boolean finished) {
      TableWalker rtf = new TableWalker(
          this, columnOids, batchSize);
      rtf.setStartId(beginIn);
      rtf.setEndId(endIn);
      rtf.setFinished(finished);
      return rtf;
    }
    
    /**
     * Refreshes the values of the row with specified bookmark.
     *
     * @param bookmark the bookmark
     */
    public void refreshRow(long bookmark) {
      int idx = super.getRowIndex(bookmark);
      ObjectID oid = getRowId(idx);
      // Start and end are the same row ID, so only that row is fetched, and finished false leaves
      // child tables alone.
      TableWalker rtf = createFetcher(oid, oid, false);
      rtf.sendNextRequest();
    }

    /**
     * Refreshes the whole table.
     *
     * @param l the model listener
     */
    public void requeryTable(DataModelListener l) {
      try {
        cancelAllRowChanges(l);
      }
      catch (DataModelException ex) {
        ex.printStackTrace();
      }
      try {
        clearRows();
        ObjectID oid = null;
        GridTable p;
        // A child table is walked only for its parent's row ID, while the root table has no parent
        // and walks its whole range. finished true refetches child tables afterwards.
        if ( (p = (GridTable) this.getParent()) != null) {
          oid = p.getRowId(p.getRowIndex(super.getParentBookmark()));
        }
        TableWalker rtf = createFetcher(oid, oid, true);
        rtf.sendNextRequest();
      }
      catch (Exception ex1) {
        ex1.printStackTrace();
      }
    }
    
    /**
     * Refreshes the values of the row with give bookmark including
     * refreshes for all child tables if any.
     * @param l the model listener
     * @param bookmark the bookmark
     * @throws DataModelException as specified by super class.
     */
    public void requeryRowAndDetails(DataModelListener l, long bookmark) throws
        DataModelException {
      cancelAllRowChanges(l);
      try {
        int idx = super.getRowIndex(bookmark);
        ObjectID oid = getRowId(idx);
        TableWalker parentFetcher = createFetcher(oid, oid, false);
        TableWalker[] twa = createChildFetchers(bookmark);
        // twa[0] is null when this table has no child meta nodes; otherwise the children are
        // walked after the row itself.
        if (twa[0] != null) {
          parentFetcher.setNext(twa[0]);
        }
        parentFetcher.sendNextRequest();
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    
    /**
     * Creates the child fetchers for a certain row.
     *
     * @param bookmark the bookmark
     * @return the first and the last fetcher of the chain
     */
    private TableWalker[] createChildFetchers(long bookmark) {
      int idx = super.getRowIndex(bookmark);
      ObjectID oid = getRowId(idx);
      ObjectID secondLastRowOID = null;
      // A child walk ends just before the next row's ID, so it does not run into the next row's
      // instances. For rows 1.5 and 1.7 the walk for 1.5 covers 1.5 up to the predecessor of 1.7.
      // For the last row the end stays open.
      if ( (idx + 1) < getRowCount()) {
        ObjectID lastRowOID = getRowId(idx + 1);
        lastRowOID = new ObjectID(lastRowOID);
        secondLastRowOID = MIBTablePanel.predecessor(lastRowOID);
      }

      // create the children requests starting from the first one...
      TableWalker[] result = new TableWalker[2];

      for (int c = 0; c < getMetaData().getChildCount(); c++) {
        if (logger.isDebugEnabled()) {
          logger.debug("Requery row details for child " + c);
        }
        BaseMetaData child = (BaseMetaData) getMetaData().getChildAt(c);
        GridTable childTable = new GridTable(child, bookmark,
            (Index)child.getUserObject());
        // Each call adds a fresh child table for the bookmark.
        add(childTable);

        TableWalker tr = new TableWalker(childTable, childTable.columnOids,
            batchSize);
        tr.setStartId(oid);
        tr.setEndId( secondLastRowOID);
        // result[0] is the first walker and result[1] the last; each new walker is linked after
        // the previous last one.
        if (result[0] == null) {
          // keep the first one in line
          result[0] = tr;
        }
        else {
          // connect the current request to the last one in line
          result[1].setNext(tr);
        }
        // now the current last is the last one in line
        result[1] = tr;
      }
      return result;
    }
  }
  
  /**
   * Sends the SET request for a row and records its response.
   */
  final class CommitListener
      implements ResponseListener {

    private PDU pdu;
    private Target target;
    private PDU responsePdu;
    private String rowLabel;
    private String errorMessage;
    private boolean failed = false;

    public CommitListener(PDU pdu, Target target, long bookmark, String
                          rowLabel) {
      super();
      this.pdu = pdu;
      this.target = target;
      this.rowLabel = rowLabel;
    }

    public final void send() throws IOException {
      observerPanel.setCurrentRequest(pdu, this,
                                      "Comitting row with index " +
                                      rowLabel);
      snmp.set(pdu, target, null, this);
      SnmpLogger.logRequest(pdu, MIBTreeData.this.
                                  target);
    }

    public final PDU getResponsePdu() {
      return responsePdu;
    }

    public final String getErrorMessage() {
      return errorMessage;
    }

    /**
     * Synchronized so that the notify at the end holds the monitor saveRow waits on.
     */
    public final synchronized void onResponse(ResponseEvent ev) {
      snmp.cancel(ev.getRequest(), this);
      // A null response means the request timed out, hence the default message.
      responsePdu = ev.getResponse();
      if (snmpLogger.logResponse(ev.getPeerAddress(), pdu,
                                 responsePdu, true)) {
        observerPanel.requestFinished();
      }
      else {
        // From here on hasError reports true, and saveRow throws a DataModelException.
        failed = true;
        errorMessage = "Timeout";
        if (responsePdu != null) {
          errorMessage = "Error while trying to commit row " +
                         rowLabel + ": " +
                         responsePdu.getErrorStatusText();
        }
        observerPanel.requestFinishedWithError(errorMessage);
      }
      this.notify();
    }

    public final boolean hasError() {
      return failed;
    }

  }

  protected void fireGridRowEvent(GridRowEvent event) {
    if (gridRowListeners == null) {
      return;
    }
    // The listener vector is replaced, never changed in place, so this snapshot can be iterated
    // without locking while listeners are added or removed.
    Vector targets = gridRowListeners;
    int cnt = targets.size();
    for (int i = 0; i < cnt; i++) {
      GridRowListener target = (GridRowListener) targets.elementAt(i);
      target.gridRowEvent(event);
    }
  }

}
