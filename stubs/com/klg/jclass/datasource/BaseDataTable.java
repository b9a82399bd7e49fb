// Stand-in for the JClass class com.klg.jclass.datasource.BaseDataTable, written from the project's calls.
package com.klg.jclass.datasource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A table of rows kept in memory, a node in the tree of tables: its children are the tables below
 * its rows. Subclasses fill it with addInternalRow and setValueAt, and may override how rows are
 * saved (saveRow), new rows made (createNewRow) and tables below a row made (materializeTable).
 */
public class BaseDataTable extends DefaultMutableTreeNode implements DataTableModel {

  private static final AtomicLong BOOKMARKS = new AtomicLong(1);

  private final MetaDataModel metaData;
  private final long parentBookmark;
  /** The rows, in order. */
  protected RowStore store = new RowStore();
  /** The tables below each row, by bookmark. */
  protected Hashtable internalData = new Hashtable();
  /** Bookmarks of rows added but not yet saved. */
  protected Vector insertedRows = new Vector();

  public BaseDataTable(MetaDataModel metaData) {
    this(metaData, -1);
  }

  public BaseDataTable(MetaDataModel metaData, long parentBookmark) {
    this.metaData = metaData;
    this.parentBookmark = parentBookmark;
  }

  public MetaDataModel getMetaData() {
    return metaData;
  }

  public long getParentBookmark() {
    return parentBookmark;
  }

  public int getRowCount() {
    return store.order.size();
  }

  /** The rows known so far (all rows of this in-memory table). */
  public int getKnownRowCount() {
    return getRowCount();
  }

  public long getRowIdentifier(int row) {
    return store.order.get(row).longValue();
  }

  /** The position of the row, or -1. */
  public int getRowIndex(long bookmark) {
    return store.order.indexOf(Long.valueOf(bookmark));
  }

  /** Appends a row; returns its bookmark. */
  public long addInternalRow(Object[] values) {
    return addInternalRow(values, getRowCount());
  }

  /** Inserts a row at position; returns its bookmark. */
  public long addInternalRow(Object[] values, int position) {
    long bookmark = BOOKMARKS.getAndIncrement();
    Object[] row = new Object[Math.max(values.length, metaData.getColumnCount())];
    System.arraycopy(values, 0, row, 0, values.length);
    store.rows.put(Long.valueOf(bookmark), row);
    store.order.add(position, Long.valueOf(bookmark));
    insertedRows.add(Long.valueOf(bookmark));
    return bookmark;
  }

  private Object[] row(long bookmark) throws DataModelException {
    Object[] row = store.rows.get(Long.valueOf(bookmark));
    if (row == null) {
      throw new DataModelException(bookmark, null, this, 0,
                                   new IllegalArgumentException("No row " + bookmark));
    }
    return row;
  }

  private int column(String column) throws DataModelException {
    for (int c = 0; c < metaData.getColumnCount(); c++) {
      if (metaData.getColumnIdentifier(c).equals(column)) {
        return c;
      }
    }
    throw new DataModelException(-1, column, this, 0,
                                 new IllegalArgumentException("No column " + column));
  }

  public Object getCell(long bookmark, String column) throws DataModelException {
    return row(bookmark)[column(column)];
  }

  public Object getResultData(long bookmark, String column) throws DataModelException {
    return getCell(bookmark, column);
  }

  public void setValueAt(long bookmark, String column, Object value) throws DataModelException {
    row(bookmark)[column(column)] = value;
  }

  /** A new row's values, one per column; the base gives empty cells. */
  public Object createNewRow() throws DataModelException {
    return new Object[metaData.getColumnCount()];
  }

  /** Saving a row: the base keeps it in memory, so it is just no longer a new row. */
  public void saveRow(long bookmark) throws DataModelException {
    insertedRows.remove(Long.valueOf(bookmark));
  }

  /** Drops rows added and not saved. */
  public void cancelAllRowChanges(DataModelListener l) throws DataModelException {
    for (Object bookmark : new ArrayList<Object>(insertedRows)) {
      store.removeRow(((Long)bookmark).longValue());
    }
    insertedRows.clear();
  }

  /** Reads the table again; the base has nothing to read from. */
  public void requeryTable(DataModelListener l) {
  }

  /** Reads a row and the tables below it again; the base has nothing to read from. */
  public void requeryRowAndDetails(DataModelListener l, long bookmark) throws DataModelException {
  }

  /** The table of that kind below the row, or null when none is made yet. */
  public DataTableModel getTable(long bookmark, MetaDataModel meta) {
    List tables = (List)internalData.get(Long.valueOf(bookmark));
    if (tables != null) {
      for (Object t : tables) {
        if (((DataTableModel)t).getMetaData() == meta) {
          return (DataTableModel)t;
        }
      }
    }
    return null;
  }

  /** Makes the table of that kind below the row (materializeTable) and hangs it into the tree. */
  public DataTableModel createTable(DataModelListener l, long bookmark, MetaDataModel meta)
      throws DataModelException {
    DataTableModel table = materializeTable(l, bookmark, meta);
    List tables = (List)internalData.get(Long.valueOf(bookmark));
    if (tables == null) {
      tables = new ArrayList();
      internalData.put(Long.valueOf(bookmark), tables);
    }
    tables.add(table);
    if (table instanceof DefaultMutableTreeNode) {
      add((DefaultMutableTreeNode)table);
    }
    return table;
  }

  /** Makes a table for the row; the base makes an empty BaseDataTable. */
  public DataTableModel materializeTable(DataModelListener l, long bookmark, TreeNode node)
      throws DataModelException {
    return new BaseDataTable((MetaDataModel)node, bookmark);
  }

  public String toString() {
    return metaData.getDescription();
  }

  /** The rows of a table: values by bookmark, and the bookmarks in row order. */
  public static class RowStore {

    final Map<Long, Object[]> rows = new HashMap<Long, Object[]>();
    final List<Long> order = new ArrayList<Long>();

    public void removeRow(long bookmark) {
      rows.remove(Long.valueOf(bookmark));
      order.remove(Long.valueOf(bookmark));
    }

    public void clear() {
      rows.clear();
      order.clear();
    }
  }
}
