/*
 * Holds the rows of an SNMP MIB table for a table view, with each row keyed by its instance index
 * and the target it came from. Columns are laid out as the index columns first, then one Target
 * column, then the value columns. Incoming VariableBindings are split by the repository into
 * column OID and index, turned into native cell values by per-column JCValueConverters, and
 * inserted at the row's sorted position. The list `indexes` and the map `index2row` must change
 * together so that a row number equals the count of keys below it. A refresh runs refreshStart,
 * then addOrUpdateRow or refreshRow calls, then refreshEnd. Changes to cells and rows made off the
 * Swing event thread are run on it through EdtTask and invokeAndWait.
 */
package com.taldatec.explorer;

import com.taldatec.snmp.JCValueConverter;
import com.taldatec.mib.IndexStruct;
import com.taldatec.mib.MIBEnum;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBSyntax;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.ObjectIDFormatException;
import com.taldatec.smiparser.SMI;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.ValueConverter;
import com.klg.jclass.table.data.JCEditableVectorDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.SwingUtilities;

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

public class MIBTableModel
    extends JCEditableVectorDataSource {
  /**
   * Column OIDs of the value columns whose access differs from SMI.ACCESS[0], in column order;
   * getColumn maps a position here to table column index.length+1+position.
   */
  protected ArrayList<OID> colids;
  /**
   * Index structure of the table; its length is the number of index columns and also the table
   * column number of the Target column.
   */
  protected IndexStruct[] index = null;
  protected MIBRepository rep;
  /**
   * One MIB object per table column except Target, index objects first, so table column c maps to
   * entry c for index columns and c-1 after Target.
   */
  protected ArrayList<MIBObject> columns = new ArrayList<MIBObject>();
  /**
   * Parallel to `columns`: one converter per MIB column, reached through getValueConverter which
   * skips the Target column.
   */
  protected ArrayList<JCValueConverter> valueConverter = new ArrayList<JCValueConverter>();
  /**
   * Row keys in table row order, which is ascending key order; position i is table row i.
   */
  protected ArrayList<MIBTableModelRowKey> indexes = new ArrayList<MIBTableModelRowKey>();
  /**
   * Sorted set of the same keys as `indexes`; headMap sizes give the row number for a key.
   */
  protected TreeMap<MIBTableModelRowKey, MIBTableModelRowKey> index2row
      = new TreeMap<MIBTableModelRowKey, MIBTableModelRowKey>();
  /**
   * Rows not yet reported during the current refresh; refreshEnd deletes what remains.
   */
  protected Set<MIBTableModelRowKey> obsoleteRows
      = Collections.synchronizedSet(new HashSet<MIBTableModelRowKey>());
  protected transient MIBTableModelChangeListener changeListener;

  /**
   * Builds one converter per column from the repository's effective syntax of that column, and
   * records the OID of each value column that passes the access check. Titles get "Target"
   * inserted after the index titles only when the given titles are fewer than columns plus one.
   */
  public MIBTableModel(MIBRepository rep,
                       Vector<MIBObject> columns,
                       Vector<Object> columnTitles,
                       IndexStruct[] index) {
    this.rep = rep;
    this.columns.addAll(columns);
    colids = new ArrayList<OID>(columns.size() + 1);
    Enumeration enumeration = columns.elements();
    int i = 0;
    while (enumeration.hasMoreElements()) {
      MIBObjectType col = (MIBObjectType)enumeration.nextElement();
      // Positions below index.length are index columns, so they never get a column OID.
      if ( (i >= index.length) && (!col.getAccess().equals(SMI.ACCESS[0]))) {
        colids.add(new OID(col.getOid().toString()));
      }
      MIBTextualConvention tc = rep.getEffectiveSyntax(col.getSyntax());
      JCValueConverter valueConv = new JCValueConverter(col, tc.getSyntax(), tc.getDisplayHint());
      valueConverter.add(valueConv);
      i++;
    }
    Vector titles = new Vector(columnTitles.size());
    if (columnTitles.size() < (columns.size() + 1)) {
      for (i = 0; i < index.length; i++) {
        titles.add(""+columnTitles.get(i).toString());
      }
      titles.add("Target");
      for (; i < columnTitles.size(); i++) {
        titles.add("" + columnTitles.get(i).toString());
      }
    }

    setColumnLabels(titles);
    setNumRows(0);
    setNumColumns(titles.size());
    this.index = index;
  }

  public List<OID> getColumnIDs() {
    return colids;
  }

  public List<MIBObject> getColumns(){
    return columns;
  }

  /**
   * Counts every column except the single Target column.
   */
  public int getValueColumnCount() {
    return super.getNumColumns() - 1;
  }

  /**
   * Returns the column the given instance OID belongs to or -1 if the instance
   * OID does not belong to this table.
   * @param instanceID
   * An instance ID.
   * @return
   * the column corresponding to <code>instanceID</code> or -1, if this is
   * not possible.
   */
  public int getColumn(OID instanceID) {
    for (int i=0; i<colids.size(); i++) {
      OID col = colids.get(i);
      // Matches when the column OID is a prefix of the instance OID, for example column
      // 1.3.6.1.2.1.2.2.1.2 matches instance 1.3.6.1.2.1.2.2.1.2.5.
      if (instanceID.leftMostCompare(col.size(), col) == 0) {
        return index.length+1+i;
      }
    }
    return -1;
  }

  /**
   * Returns the column the given instance OID belongs to or -1 if the instance
   * OID does not belong to this table. The value of <code>startCol</code>
   * is used for serching instanceIDs of equal type.
   * @param instanceID
   * An instance ID.
   * @param startCol
   * the index of the first column to start searching with (e.g. 0).
   * @return
   * the column corresponding to <code>instanceID</code> or -1, if this is
   * not possible.
   */
  public int getColumn(OID instanceID, int startCol) {
    // Starting at startCol lets callers that pass bindings in column order skip columns already
    // matched.
    for (int i=startCol; i<colids.size(); i++) {
      OID col = colids.get(i);
      if (instanceID.leftMostCompare(col.size(), col) == 0) {
        return index.length+1+i;
      }
    }
    return -1;
  }

  /**
   * Drops trailing lowercase letters while more than two characters remain, then drops one more
   * character. For example "ifTable" becomes "ifT" and then "if"; "if" becomes "i" and "i" becomes
   * "".
   */
  private static String stripTrailingLowercase(String str) {
    String s = str;
    while ((s.length() > 2) &&
           (Character.isLowerCase(s.charAt(s.length()-1)))) {
      s = s.substring(0, s.length()-1);
    }
    if (s.length() < 2) {
      return "";
    }
    return s.substring(0, s.length()-1);
  }

  /**
   * Looks for a prefix taken from the table name that every name starts with, shortening it step
   * by step, and strips it from the titles. With "ifTable" and names "ifIndex" and "ifDescr" the
   * prefix is "if", giving "Index" and "Descr". If the prefix runs out to an empty string, the
   * names are copied unchanged.
   */
  public static Vector getTitlesFromNames(String tableName, Vector names) {
    Vector titles = new Vector(names.size()+1);
    String sub = stripTrailingLowercase(tableName);
    boolean found = false;
    while (!found && (sub.length() > 0)) {
      found = true;
      for (int i=0; i<names.size(); i++) {
        String name = names.elementAt(i).toString();
        if (!name.startsWith(sub)) {
          sub = stripTrailingLowercase(sub);
          found = false;
          break;
        }
      }
    }
    if (found) {
      for (int i=0; i<names.size(); i++) {
        titles.add(names.elementAt(i).toString().substring(sub.length()));
      }
    }
    else {
      titles = (Vector)names.clone();
    }
    return titles;
  }


  /**
   * Builds the instance OID of a cell as the column object's OID followed by the row's index; the
   * Target column has no OID.
   */
  public OID getOidOf(int row, int col) {
    int c = col;
    if (col > index.length) {
      c--;
    }
    else if (col == index.length) {
      //Target column
      return null;
    }
    // The index returned by getIndexOf is null for a row outside the table, so row must be a valid
    // data row.
    MIBObject obj = columns.get(c);
    OID oid = new OID(obj.getPrintableOid());
    oid.append(new OID(getIndexOf(row).getIndex().toString()));
    return oid;
  }

  public MIBObjectType getColumnObject(int col) {
    int c = col;
    if (col == index.length) {
      return null;
    }
    if (col > index.length) {
      c--;
    }
    return (MIBObjectType)columns.get(c);
  }

  /**
   * The Target column is always editable; other cells follow the column's SNMP access.
   */
  public boolean isCellEditable(int row, int col) {
    int c = col;
    if (col == index.length) {
      return true; // target column
    }
    if (col > index.length) {
      c--;
    }
    MIBObjectType obj = (MIBObjectType)columns.get(c);
    return SMI.isWritable(obj.getAccess());
  }

  /**
   * Because rows are kept in ascending key order, the count of smaller keys in the sorted map is
   * the row number; absent keys give -1.
   */
  private int findRowIndex(MIBTableModelRowKey row) {
    if (index2row.containsKey(row)) {
      return index2row.headMap(row).size();
    }
    else {
      return -1;
    }
  }

  /**
   * Returns the table row for a given index object ID and target.
   * @param index
   * an object ID containing only the index of the row.
   * @param target
   * the target to which the table row is assigned to.
   * @return
   * the index of the row if row found in the table, -1 otherwise.
   */
  public int getRow(ObjectID index, GenTarget target) {
    return findRowIndex(new MIBTableModelRowKey(index, target));
  }

  /**
   * Returns the table row for a given index instance OID and target.
   * @param instanceOID
   * an instance OID containing the column number and the index of the row.
   * @param target
   * the target to which the table row is assigned to.
   * @return
   * the index of the row if row found in the table, -1 otherwise.
   */
  public int getRow(OID instanceOID, GenTarget target) {
    // The repository splits the instance OID into the column object and its index; the second part
    // is the index used as row key.
    ObjectID instanceID = new ObjectID(instanceOID.toString());
    try {
      return getRow((ObjectID)rep.getSplittedObjectID(instanceID).second, target);
    }
    catch (ObjectIDFormatException ex) {
      ex.printStackTrace();
    }
    return -1;
  }

  public ObjectID getIndex(OID instanceOID) {
    if (instanceOID == null) {
      return null;
    }
    ObjectID instanceID = new ObjectID(instanceOID.toString());
    try {
      return (ObjectID)rep.getSplittedObjectID(instanceID).second;
    }
    catch (ObjectIDFormatException ex) {
      ex.printStackTrace();
    }
    return null;
  }

  public MIBTableModelRowKey getIndexOf(int row) {
    if (row >= 0 && row < indexes.size()) {
      return indexes.get(row);
    }
    return null;
  }

  public int getIndexColumnCount() {
    return index.length + 1;
  }

  /**
   * Marks every current row as obsolete; rows reported before refreshEnd are unmarked again.
   */
  public void refreshStart() {
    obsoleteRows.clear();
    obsoleteRows.addAll(indexes);
  }

  /**
   * Deletes the rows still marked obsolete, only those of the given target or of every target when
   * target is null. The finally block unmarks the deleted rows even if a deletion throws part way.
   */
  public void refreshEnd(GenTarget target) {
    ArrayList removeRows = new ArrayList();
    try {
      Iterator iter = obsoleteRows.iterator();
      while (iter.hasNext()) {
        MIBTableModelRowKey entry = (MIBTableModelRowKey)iter.next();
        if ( (target != null) && (!target.equals(entry.getTarget()))) {
          // skip entries of other targets
          continue;
        }
        deleteRowFor(entry.getTarget(), entry.getIndex());
        removeRows.add(entry);
      }
    }
    catch (Exception ex) {}
    finally {
      obsoleteRows.removeAll(removeRows);
    }
  }

  /**
   * The bindings are placed by position: binding i goes to the i-th value column, and a null
   * binding empties that cell.
   */
  public void addOrUpdateRow(GenTarget target, ObjectID index, VariableBinding[] vbs) {
    MIBTableModelRowKey row = new MIBTableModelRowKey(index, target);
    obsoleteRows.remove(row);
    int rowIndex = getRowIndex(row);
    // A key beyond the last key, or an empty table, gets a new row appended here.
    if (rowIndex == Integer.MAX_VALUE) {
      addEmptyRow(index, target);
    }
    else {
      obsoleteRows.remove(row);
    }
    // A key that falls inside the existing key range but is absent is still missing, so it is
    // added at its sorted position.
    int r = findRowIndex(row);
    if (r < 0) {
      addEmptyRow(index, target);
      r = findRowIndex(row);
    }
    for (int i=0; i<vbs.length; i++) {
      int col = i + getIndexColumnCount();
      if (vbs[i] == null) {
        setTableDataItem(null, r, col);
      }
      else {
        JCValueConverter conv = getValueConverter(col);
        setTableDataItem(conv.toNative(vbs[i].getVariable()), r, col);
      }
    }
  }

  /**
   * Unmarks the row for the refresh and hands the bindings to setRow, which finds or adds the row
   * and matches bindings to columns by OID.
   */
  private void updateRow(ObjectID index, VariableBinding[] vbs, GenTarget target) {
    MIBTableModelRowKey row = new MIBTableModelRowKey(index, target);
    obsoleteRows.remove(row);
    int rowIndex = getRowIndex(row);
    if (rowIndex == Integer.MAX_VALUE) {
      rowIndex = getNumDataRows();
    }
    setRow(vbs, true, target);
  }

  /**
   * Splits a batch of bindings into runs that share the same index suffix and updates one row per
   * run. For example bindings col2.1, col3.1, col2.2, col3.2 become rows for index 1 and index 2.
   */
  public void refreshRow(VariableBinding[] vbs, GenTarget target) {
    if (vbs.length <= 0) {
      return;
    }
    ObjectID firstInstanceID = new ObjectID(vbs[0].getOid().getValue());
    try {
      ObjectID index = (ObjectID)rep.getSplittedObjectID(firstInstanceID).second;
      if (index != null) {
        // check index of instances
        OID indexOID = new OID(index.asIntArray());
        VariableBinding[] currentVBs = vbs;
        for (int i=0; i<currentVBs.length; i++) {
          // Compares only the trailing index part of each binding's OID against the current run's
          // index.
          if (currentVBs[i].getOid().rightMostCompare(indexOID.size(), indexOID) != 0) {
            // different index
            // add previous instances to existing index
            VariableBinding[] prefixVBs = new VariableBinding[i];
            if (prefixVBs.length > 0) {
              System.arraycopy( currentVBs, 0, prefixVBs, 0, i);
              updateRow(index, prefixVBs, target);
            }
            // create new instance array
            VariableBinding[] subVBs = new VariableBinding[
                currentVBs.length - i];
            ObjectID nextInstanceID = new ObjectID(currentVBs[i].getOid().getValue());
            System.arraycopy( currentVBs, i, subVBs, 0,
                             currentVBs.length - i);
            currentVBs = subVBs;
            index = (ObjectID)rep.getSplittedObjectID(nextInstanceID).second;
            if (index != null) {
              indexOID = new OID(index.asIntArray());
            }
            // Set to 0 so the loop increment resumes at element 1 of the new run; element 0
            // defined the new index and needs no check.
            i = 0;
          }
        }
        if (currentVBs.length > 0) {
          updateRow(index, currentVBs, target);
        }
      }
    }
    catch (ObjectIDFormatException ex) {
      System.err.println("MIBTableModel: Error setting row: "+ex.getMessage());
      ex.printStackTrace();
    }

  }
  public int getNumDataRows() {
    return indexes.size();
  }
  /**
   * Returns the row number written, or -1 for no bindings or a failed index split.
   */
  public int setRow(VariableBinding[] vbs, boolean empty, GenTarget target) {
    if (vbs.length <= 0) {
      return -1;
    }
    return setSparseRow(vbs, empty, target);
  }

  /**
   * Takes the row from the first binding's index, adding it if missing: empty rows get only index
   * and Target cells, new rows also get default values. Bindings whose OID matches no value column
   * are skipped.
   */
  public int setSparseRow(VariableBinding[] vbs, boolean empty, GenTarget target) {
    if (vbs.length <= 0) {
      return -1;
    }
    ObjectID firstInstanceID = new ObjectID(vbs[0].getOid().toString());
    try {
      ObjectID index = (ObjectID)rep.getSplittedObjectID(firstInstanceID).second;
      int row = -1;
      if (index != null) {
        row = findRowIndex(new MIBTableModelRowKey(index, target));
        if (row < 0) {
          if (empty) {
            row = addEmptyRow(index, target);
          }
          else {
            row = addNewRow(index, target);
          }
        }
        // insert instances
        for (int i=0; i<vbs.length; i++) {
          // Search starts at position i, so bindings are expected in column order; a binding for a
          // sparse later column is still found further on.
          int col = getColumn(vbs[i].getOid(), i);
          if (col >= 0) {
            JCValueConverter conv = getValueConverter(col);
            setTableDataItem(conv.toNative(vbs[i].getVariable()), row, col);
          }
        }
      }
      return row;
    }
    catch (ObjectIDFormatException ex) {
      System.err.println("MIBTableModel: Error setting row: " + ex.getMessage());
      ex.printStackTrace();
    }
    return -1;
  }

  /**
   * Returns the insert position for a key: Integer.MAX_VALUE when the key sorts after the last key
   * or the map is empty, since lastKey throws on an empty map; otherwise the number of smaller
   * keys.
   */
  protected int getRowIndex(MIBTableModelRowKey row) {
    try {
      if (index2row.lastKey().compareTo(row) < 0) {
        return Integer.MAX_VALUE;
      }
    }
    catch (Exception ex) {
      return Integer.MAX_VALUE;
    }
    return index2row.headMap(row).size();
  }

  /**
   * Inserts the row data and records the key in both `indexes` and `index2row`, so the row order
   * and the key map stay in step. Returns the row number, or -1 when the underlying add fails.
   */
  protected int addRowAt(ObjectID index, GenTarget target, Vector rowData) {
    MIBTableModelRowKey row = new MIBTableModelRowKey(index, target);
    int rowIndex = getRowIndex(row);
    if (rowIndex >= 0) {
      if (rowIndex == Integer.MAX_VALUE) {
        // This sum reduces to getNumRows(), the row the appended data lands in.
        rowIndex = getNumDataRows() + (getNumRows() - getNumDataRows());
        if (!addRow(Integer.MAX_VALUE, index, rowData)) {
          return -1;
        }
        indexes.add(row);
      }
      else {
        if (!addRow(rowIndex, index, rowData)) {
          return -1;
        }
        indexes.add(rowIndex, row);
      }
      index2row.put(row, row);
    }
    return rowIndex;
  }

  /**
   * Copies the value cells of srcRow into a new row for the given index, falling back to the
   * converted default for empty source cells. The row takes the source row's target.
   */
  public int duplicateRow(ObjectID index, int srcRow) {
    Vector rowData = createDefaultInstances();
    for (int col = this.index.length + 1;
         col - (this.index.length + 1) < rowData.size() && col <= valueConverter.size();
         col++) {
      if (getTableDataItem(srcRow, col) != null) {
        rowData.set(col - (this.index.length + 1), getTableDataItem(srcRow, col));
      }
      else {
        rowData.setElementAt(
            getValueConverter(col).toNative( (Variable)rowData.get(col - (this.index.length + 1))),
            col - (this.index.length + 1));
      }
    }
    GenTarget target = getTarget(srcRow);
    rowData.insertElementAt(target, 0);
    // set index columns
    ObjectID[] oids = rep.getIndexObjectIDs(index, this.index);
    // Inserting at position 0 from the last index component down leaves the components in order,
    // followed by Target and the values.
    for (int i = this.index.length - 1; i >= 0; i--) {
      JCValueConverter jcValueConv = getValueConverter(i);
      rowData.insertElementAt(jcValueConv.
                              toNative(IndexConverter.getIndexVariable(this.index[i],
          oids[i])), 0);
    }

    return addRowAt(index, target, rowData);
  }

  /**
   * Builds a full row of converted default values, then puts the Target and the index components
   * in front as in duplicateRow.
   */
  public int addNewRow(ObjectID index, GenTarget target) {
    Vector rowData = createDefaultInstances();
    for (int col = this.index.length + 1;
         col - (this.index.length + 1) < rowData.size() && col <= valueConverter.size();
         col++) {
      rowData.setElementAt(
          getValueConverter(col).toNative( (Variable)rowData.get(col - (this.index.length + 1))),
          col - (this.index.length + 1));
    }
    rowData.insertElementAt(target, 0);
    // set index columns
    ObjectID[] oids = rep.getIndexObjectIDs(index, this.index);
    for (int i = this.index.length - 1; i >= 0; i--) {
      JCValueConverter jcValueConv = getValueConverter(i);
      rowData.insertElementAt(jcValueConv.
                              toNative(IndexConverter.getIndexVariable(this.index[i],
          oids[i])), 0);
    }

    return addRowAt(index, target, rowData);
  }

  /**
   * Formats the index using the converters of the index columns; a null index gives "<null>".
   */
  public String getIndexString(ObjectID index) {
    if (index == null) {
      return "<null>";
    }
    ObjectID[] oids = rep.getIndexObjectIDs(index, this.index);
    ValueConverter[] conv = new ValueConverter[this.index.length];
    for (int i = 0; i < this.index.length; i++) {
      conv[i] = getValueConverter(i);
    }
    return IndexConverter.getIndexString(conv, this.index, oids);
  }

  /**
   * Splits the index into index components, retrying with the last component dropped whenever the
   * repository cannot split it. With three components, lengths 3, 2 and 1 are tried. Components
   * that could not be split become null cells, so the result always has index.length entries.
   */
  public Vector getIndexObjects(ObjectID index) {
    ObjectID[] oids = null;
    int indexLen = 0;
    IndexStruct[] validIndex = this.index;
    while (indexLen < this.index.length && oids == null) {
      oids = rep.getIndexObjectIDs(index, validIndex);
      if (oids == null) {
        indexLen++;
        IndexStruct[] newValidIndex = new IndexStruct[this.index.length - indexLen];
        System.arraycopy(validIndex, 0, newValidIndex, 0, newValidIndex.length);
        validIndex = newValidIndex;
      }
    }
    Vector rowKey = new Vector(this.index.length + 1);

    for (int i = 0; i < this.index.length; i++) {
      JCValueConverter jcValueConv = getValueConverter(i);
      if ( (i >= validIndex.length) || (oids == null) || (i >= oids.length)) {
        // no index value available for this column
        rowKey.add(null);
      }
      else {
        Variable var = IndexConverter.getIndexVariable(this.index[i],
            oids[i]);
        rowKey.addElement(jcValueConv.toNative(var));
      }
    }
    return rowKey;
  }

  /**
   * Adds a row holding only the index cells and the Target; value cells stay empty until set.
   */
  public int addEmptyRow(ObjectID index, GenTarget target) {
    Vector rowKey = getIndexObjects(index);
    rowKey.add(target);
    return addRowAt(index, target, rowKey);
  }

  public boolean removeRow(OID instanceID, GenTarget target) {
    try {
      return deleteRowFor(target, getIndex(instanceID));
    }
    catch (Exception e) {
    }
    return false;
  }


  /**
   * Calls the superclass delete directly, so the deletion runs on the calling thread instead of
   * going through the event thread.
   */
  private boolean deleteRowFor(GenTarget target, ObjectID index) {
    MIBTableModelRowKey row = new MIBTableModelRowKey(index, target);
    int rowIndex = findRowIndex(row);
    if (rowIndex < 0) {
      return false;
    }
    index2row.remove(row);
    indexes.remove(rowIndex);
    return super.deleteRows(rowIndex, 1);
  }

  /**
   * Does nothing and returns false when the row belongs to another target. A null target or an
   * out-of-range row ends up in the catch and returns false.
   */
  public boolean removeRow(int row, GenTarget target) {
    try {
      MIBTableModelRowKey rowEntry = indexes.get(row);
      if (!target.equals(rowEntry.getTarget())) {
        return false;
      }
      if (changeListener != null) {
        ArrayList values = new ArrayList(getIndexColumnCount() - getIndexColumnCount());
        for (int i=getIndexColumnCount(); i<getIndexColumnCount(); i++) {
          values.add(super.getTableDataItem(row, i));
        }
        return true;
      }
      else {
        // Both key structures and the table row must be removed together to keep row numbers
        // matching key order.
        index2row.remove(rowEntry);
        indexes.remove(row);
        return deleteRows(row, 1);
      }
    }
    catch (Exception e) {
    }
    return false;
  }

  public Variable getInitialValue(MIBSyntax syn) {
    if (syn.getType() == MIBSyntax.DEFINED_TYPE) {
      syn = rep.resolveTC(syn.getSyntax());
      if (syn == null) {
        return null;
      }
    }
    if (syn.hasEnums()) {
      return new Integer32( (int)
                           syn.getEnumsVector().firstElement().
                           getLongValue());
    }
    else if ( (syn.getSyntax().equals("INTEGER"))
              ||
              (syn.getSyntax().equals("Integer32"))) {
      return new Integer32();
    }
    else if ( (syn.getSyntax().equals("Counter"))
              ||
              (syn.getSyntax().equals("Counter32"))) {
      return new Counter32();
    }
    else if ( (syn.getSyntax().equals("UInteger32"))
              ||
              (syn.getSyntax().equals("Unsigned32"))
              ||
              (syn.getSyntax().equals("Gauge"))
              ||
              (syn.getSyntax().equals("Gauge32"))) {
      return new Gauge32();
    }
    else if (syn.getSyntax().equals("Counter64")) {
      return new Counter64();
    }
    else if (syn.getSyntax().equals("TimeTicks")) {
      return new TimeTicks();
    }
    else if ( (syn.getSyntax().equals("IpAddress"))
              ||
              (syn.getSyntax().equals("NetworkAddress"))
        ) {
      return new IpAddress("0.0.0.0");
    }
    else if (syn.getSyntax().equals("Opaque")) {
      return new Opaque();
    }
    else if (syn.getSyntax().startsWith("OCTET STRING")) {
      return new OctetString();
    }
    else if ( (syn.getSyntax().equals("OBJECT-IDENTITY"))
              ||
              (syn.getSyntax().equals("OBJECT IDENTIFIER"))) {
      return new OID();
    }
    return null;
  }

  /**
   * Parses a MIB octet string constant. A double-quoted string yields its text. A single-quoted
   * string is read as fixed-width numbers per byte: 2 hex digits with suffix h, 4 octal digits
   * with o, 8 binary digits with b, else 3 decimal digits. For example "'0A1F'H" gives bytes 0x0A
   * and 0x1F. Anything else yields an empty string.
   */
  public static OctetString parseOctetStringConstant(String s) throws
      NumberFormatException {
    int radix = 10;
    int bytesPerNumByte = 3;
    if (s.startsWith("\"")) {
      StringTokenizer st = new StringTokenizer(s, "\"");
      if (!st.hasMoreTokens()) {
        return new OctetString();
      }
      return new OctetString(st.nextToken());
    }
    else if (s.startsWith("'")) {
      if ( (s.endsWith("h")) || (s.endsWith("H"))) {
        radix = 16;
        bytesPerNumByte = 2;
      }
      if ( (s.endsWith("o")) || (s.endsWith("O"))) {
        radix = 8;
        bytesPerNumByte = 4;
      }
      if ( (s.endsWith("b")) || (s.endsWith("B"))) {
        radix = 2;
        bytesPerNumByte = 8;
      }
      StringTokenizer st = new StringTokenizer(s, "'");
      if (!st.hasMoreTokens()) {
        throw new NumberFormatException("String must be enclosed in '.");
      }
      String str = st.nextToken();
      if (str.length() == 0) {
        return new OctetString();
      }
      try {
        // A length that is not a multiple of the digit width makes the last substring run past the
        // end; the exception is caught and an empty string returned.
        byte[] b = new byte[str.length() / bytesPerNumByte];
        int pos = 0;
        for (int i = 0; i < str.length(); i += bytesPerNumByte) {
          int intValue = Integer.parseInt(str.substring(i, i + bytesPerNumByte),
                                          radix);
          // The cast keeps only the low 8 bits, so 3 decimal digits above 255 wrap.
          b[pos] = (byte)intValue;
          pos++;
        }
        return new OctetString(b);
      }
      catch (StringIndexOutOfBoundsException sioobe) {
      }
    }
    return new OctetString();
  }

  /**
   * Returns one SNMP Variable per value column, using the repository's default for the object when
   * it has one and getInitialValue otherwise. The values are not yet converted to native cell
   * values.
   */
  public Vector createDefaultInstances() {
    Vector rowData = new Vector(getNumColumns());
    for (int col = index.length + 1; col < getNumColumns(); col++) {
      MIBObjectType obj = getColumnObject(col);
      ValueConverter valueConv = getValueConverter(col);
      Variable var;
      var = ValueConverter.getDefaultValue(rep, obj,
                                           valueConv.getEffectiveSyntax());
      if (var != null) {
        rowData.addElement(var);
      }
      else {
        rowData.addElement(getInitialValue(valueConv.getEffectiveSyntax()));
      }
    }
    return rowData;
  }

  /**
   * Writes the index cells of an existing row from the split index, leaving a cell as it is when
   * its component cannot be converted.
   */
  protected void setIndexObjects(int row, ObjectID index) {
    // set index columns
    ObjectID[] oids = rep.getIndexObjectIDs(index, this.index);
    for (int i = 0; i < this.index.length; i++) {
      if (oids != null) {
        JCValueConverter jcValueConv = getValueConverter(i);
        Variable indexVar = null;
        indexVar = IndexConverter.getIndexVariable(this.index[i], oids[i]);
        if (indexVar != null) {
          setTableDataItem(jcValueConv.toNative(indexVar), row, i);
        }
      }
    }
  }

  public IndexStruct[] getIndexStruct() {
    return index;
  }

  /**
   * Maps a table column to its converter by skipping the Target column; for the Target column
   * there is none.
   */
  public JCValueConverter getValueConverter(int col) {
    int indexDiff = 0;
    if (col == index.length) {
      return null;
    }
    if (col > index.length) {
      indexDiff = -1;
    }
    return valueConverter.get(col + indexDiff);
  }

  public List<JCValueConverter> getValueConverters() {
    return valueConverter;
  }

  /**
   * Makes no change and returns pos unchanged.
   */
  public int addExpressionRow(int pos, Vector rowData) {
    return pos;
  }

  /**
   * Leaves equal values in place and reports cellUpdatedWithoutChange to the listener. Off the
   * event thread, it waits while the same call runs there. On the event thread, cellChanged is
   * sent only when a non-null old value was replaced, so the first fill of an empty cell sends no
   * event.
   */
  @Override
  public boolean setTableDataItem(Object value, int row, int column) {
    Object oldValue = super.getTableDataItem(row, column);
    try {
      if ( (oldValue == null && value == null) ||
          (oldValue != null && oldValue.equals(value))) {
        if (changeListener != null) {
          changeListener.cellUpdatedWithoutChange(row, column);
        }
        return true;
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    if (!SwingUtilities.isEventDispatchThread()) {
      EdtTask task = new EdtTask(SETTABLEDATAITEM, row, column, value);
      try {
        SwingUtilities.invokeAndWait(task);
      }
      catch (Exception ex) {
        ex.printStackTrace();
        return false;
      }
      return task.getResult();
    }
    else {
      boolean result = super.setTableDataItem(value, row, column);
      if (changeListener != null && result && oldValue != null) {
        changeListener.cellChanged(row, column);
      }
      return result;
    }
  }

  /**
   * Carries one deferred table change to the event thread and keeps its result for the waiting
   * caller. Each constructor fixes the operation by its own signature, whatever value is passed
   * in.
   */
  final class EdtTask
      implements Runnable {

    private boolean result = false;
    private int operation, row, column;
    private Object value;
    private Vector rowData;

    public EdtTask(int operation, int row, Object value, Vector rowData) {
      this.operation = ADDROW;
      this.row = row;
      this.rowData = rowData;
      this.value = value;
    }

    public EdtTask(int operation, int row, int column) {
      this.operation = DELETEROWS;
      this.row = row;
      this.column = column;
    }

    public EdtTask(int operation, int row, int column, Object value) {
      this.operation = SETTABLEDATAITEM;
      this.row = row;
      this.column = column;
      this.value = value;
    }

    /**
     * The outer methods called here run on the event thread, so they take their direct path and do
     * not create another task.
     */
    final public void run() {
      switch (operation) {
        case SETTABLEDATAITEM:
          result = setTableDataItem(value, row, column);
          break;
        case ADDROW:
          result = addRow(row, value, rowData);
          break;
        case DELETEROWS:
          result = deleteRows(row, column);
          break;
      }
    }

    final public boolean getResult() {
      return result;
    }
  }

  private final static int SETTABLEDATAITEM = 1;
  private final static int ADDROW = 3;
  private final static int DELETEROWS = 4;

  @Override
  public boolean deleteRows(int rowIndex, int numRows) {
    if (!SwingUtilities.isEventDispatchThread()) {
      EdtTask task = new EdtTask(DELETEROWS, rowIndex, numRows);
      try {
        SwingUtilities.invokeAndWait(task);
      }
      catch (Exception ex) {
        ex.printStackTrace();
        return false;
      }
      return task.getResult();
    }
    else {
      return super.deleteRows(rowIndex, numRows);
    }
  }

  @Override
  public boolean addRow(int row, Object rowKey, Vector rowData) {
    if (!SwingUtilities.isEventDispatchThread()) {
      EdtTask task = new EdtTask(ADDROW, row, rowKey, rowData);
      try {
        SwingUtilities.invokeAndWait(task);
      }
      catch (Exception ex) {
        ex.printStackTrace();
        return false;
      }
      return task.getResult();
    }
    else {
      boolean success = super.addRow(row, rowKey, rowData);
      if (changeListener != null && success) {
        changeListener.rowAdded(row,
                                rowKey instanceof MIBTablePanel.IndexObjectID ?
                                -2 : 0);
      }
      return success;
    }
  }

  /**
   * Deletes the rows directly through the superclass, then empties both key structures so no stale
   * keys remain.
   */
  public void clear() {
    super.deleteRows(0, getNumDataRows());
    indexes.clear();
    index2row.clear();
  }

  /**
   * The Target is stored as a cell in column index.length.
   */
  public GenTarget getTarget(int row) {
    return (GenTarget)super.getTableDataItem(row, index.length);
  }

  /**
   * Writes through the superclass, so no change check, event-thread handoff or listener event
   * takes place.
   */
  public void setTarget(int row, GenTarget target) {
    super.setTableDataItem(target, row, index.length);
  }

  public void setChangeListener(MIBTableModelChangeListener changeListener) {
    this.changeListener = changeListener;
  }

  public MIBTableModelChangeListener getChangeListener() {
    return this.changeListener;
  }

}
