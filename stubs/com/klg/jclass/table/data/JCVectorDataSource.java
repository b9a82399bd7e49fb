// Stand-in for the JClass class com.klg.jclass.table.data.JCVectorDataSource, written from the
// project's calls: rows of cells, row labels and column labels kept in vectors; every change is
// reported to the registered JCTableDataListeners.
package com.klg.jclass.table.data;

import com.klg.jclass.table.JCTableDataEvent;
import com.klg.jclass.table.JCTableDataListener;
import com.klg.jclass.table.TableDataModel;

import java.io.Serializable;
import java.util.Vector;

/**
 * Keeps a grid as one Vector of cell Vectors per row, plus row-label and column-label Vectors,
 * with the counts in numRows and numColumns. A mutator that accepts its arguments updates the
 * vectors, then fires an event naming the change. A mutator that rejects out-of-range arguments
 * returns false or does nothing, and fires no event. The listener list is created on the first
 * registration and is transient, so it is null after deserialization. fireDataChanged copies the
 * listener list while holding the lock and calls the listeners outside it, so a listener may
 * register or unregister during notification.
 */
public class JCVectorDataSource implements TableDataModel, Serializable {

  private static final long serialVersionUID = 1L;

  /** One Vector per row, each holding numColumns cells. */
  protected Vector cells = new Vector();
  protected Vector rowLabels = new Vector();
  protected Vector columnLabels = new Vector();
  protected int numRows;
  protected int numColumns;
  private transient Vector listeners;

  public JCVectorDataSource() {
  }

  public JCVectorDataSource(int numRows, int numColumns, Vector rowLabels,
                            Vector columnLabels, Vector cells) {
    this.numRows = numRows;
    this.numColumns = numColumns;
    this.rowLabels = (rowLabels != null) ? rowLabels : new Vector();
    this.columnLabels = (columnLabels != null) ? columnLabels : new Vector();
    this.cells = (cells != null) ? cells : new Vector();
    this.columnLabels.setSize(numColumns);
    fit();
  }

  /**
   * Pads or cuts the row vectors to the current numbers of rows and columns. Column labels are
   * fitted only by setNumColumns, so labels set before the columns exist are kept.
   */
  private void fit() {
    rowLabels.setSize(numRows);
    cells.setSize(numRows);
    for (int r = 0; r < numRows; r++) {
      Vector row = (Vector) cells.elementAt(r);
      if (row == null) {
        row = new Vector(numColumns);
        cells.setElementAt(row, r);
      }
      row.setSize(numColumns);
    }
  }

  public int getNumRows() {
    return numRows;
  }

  public int getNumColumns() {
    return numColumns;
  }

  public synchronized void setNumRows(int numRows) {
    int old = this.numRows;
    this.numRows = Math.max(0, numRows);
    fit();
    fireDataChanged(new JCTableDataEvent(this, Math.min(old, this.numRows), 0,
                                         Math.abs(this.numRows - old), 0,
                                         JCTableDataEvent.CHANGE_NUM_ROWS));
  }

  public synchronized void setNumColumns(int numColumns) {
    int old = this.numColumns;
    this.numColumns = Math.max(0, numColumns);
    columnLabels.setSize(this.numColumns);
    fit();
    fireDataChanged(new JCTableDataEvent(this, 0, Math.min(old, this.numColumns),
                                         Math.abs(this.numColumns - old), 0,
                                         JCTableDataEvent.CHANGE_NUM_COLUMNS));
  }

  public synchronized Object getTableDataItem(int row, int column) {
    if (row < 0 || row >= numRows || column < 0 || column >= numColumns) {
      return null;
    }
    return ((Vector) cells.elementAt(row)).elementAt(column);
  }

  public synchronized void setCell(int row, int column, Object value) {
    if (row < 0 || row >= numRows || column < 0 || column >= numColumns) {
      return;
    }
    ((Vector) cells.elementAt(row)).setElementAt(value, column);
    fireDataChanged(new JCTableDataEvent(this, row, column, 1, 0,
                                         JCTableDataEvent.CHANGE_VALUE));
  }

  public synchronized Object getTableRowLabel(int row) {
    return (row >= 0 && row < numRows) ? rowLabels.elementAt(row) : null;
  }

  public synchronized Object getTableColumnLabel(int column) {
    return (column >= 0 && column < numColumns) ? columnLabels.elementAt(column) : null;
  }

  public synchronized void setRowLabel(int row, Object label) {
    if (row < 0 || row >= numRows) {
      return;
    }
    rowLabels.setElementAt(label, row);
    fireDataChanged(new JCTableDataEvent(this, row, -1, 1, 0,
                                         JCTableDataEvent.CHANGE_ROW_LABEL));
  }

  public synchronized void setColumnLabel(int column, Object label) {
    if (column < 0 || column >= numColumns) {
      return;
    }
    columnLabels.setElementAt(label, column);
    fireColumnLabelChanged(column);
  }

  /**
   * Sets the labels of the first columns, one for each given label, also of columns that a later
   * setNumColumns adds.
   */
  public synchronized void setColumnLabels(Object[] labels) {
    if (columnLabels.size() < labels.length) {
      columnLabels.setSize(labels.length);
    }
    for (int i = 0; i < labels.length; i++) {
      columnLabels.setElementAt(labels[i], i);
    }
    fireDataChanged(new JCTableDataEvent(this, -1, 0, labels.length, 0,
                                         JCTableDataEvent.CHANGE_COLUMN_LABEL));
  }

  public void setColumnLabels(Vector labels) {
    setColumnLabels(labels.toArray());
  }

  public Vector getRowLabels() {
    return rowLabels;
  }

  public Vector getColumnLabels() {
    return columnLabels;
  }

  public Vector getCells() {
    return cells;
  }

  /**
   * Inserts a row before <code>row</code>; a row at or past the end appends it. The values are
   * copied into a new row vector, padded or cut to the number of columns.
   */
  public synchronized boolean addRow(int row, Object label, Vector values) {
    if (row < 0) {
      return false;
    }
    int at = Math.min(row, numRows);
    Vector v = (values != null) ? new Vector(values) : new Vector();
    v.setSize(numColumns);
    cells.insertElementAt(v, at);
    rowLabels.insertElementAt(label, at);
    numRows++;
    fireDataChanged(new JCTableDataEvent(this, at, 0, 1, 0, JCTableDataEvent.ADD_ROW));
    return true;
  }

  public synchronized boolean addColumn(int column, Object label, Vector values) {
    if (column < 0) {
      return false;
    }
    int at = Math.min(column, numColumns);
    columnLabels.insertElementAt(label, at);
    for (int r = 0; r < numRows; r++) {
      Object value = (values != null && r < values.size()) ? values.elementAt(r) : null;
      ((Vector) cells.elementAt(r)).insertElementAt(value, at);
    }
    numColumns++;
    fireDataChanged(new JCTableDataEvent(this, 0, at, 1, 0, JCTableDataEvent.ADD_COLUMN));
    return true;
  }

  public synchronized boolean deleteRows(int row, int num) {
    if (row < 0 || num <= 0 || row + num > numRows) {
      return false;
    }
    for (int i = 0; i < num; i++) {
      cells.removeElementAt(row);
      rowLabels.removeElementAt(row);
    }
    numRows -= num;
    fireDataChanged(new JCTableDataEvent(this, row, 0, num, 0, JCTableDataEvent.REMOVE_ROW));
    return true;
  }

  public synchronized boolean deleteColumns(int column, int num) {
    if (column < 0 || num <= 0 || column + num > numColumns) {
      return false;
    }
    for (int i = 0; i < num; i++) {
      columnLabels.removeElementAt(column);
      for (int r = 0; r < numRows; r++) {
        ((Vector) cells.elementAt(r)).removeElementAt(column);
      }
    }
    numColumns -= num;
    fireDataChanged(new JCTableDataEvent(this, 0, column, num, 0,
                                         JCTableDataEvent.REMOVE_COLUMN));
    return true;
  }

  /**
   * Moves <code>count</code> rows starting at <code>from</code> so that they stand before the row
   * that was at <code>to</code> (<code>to</code> == number of rows moves them to the end).
   */
  public synchronized boolean moveRows(int from, int count, int to) {
    if (!move(from, count, to, numRows, cells) || !move(from, count, to, numRows, rowLabels)) {
      return false;
    }
    fireDataChanged(new JCTableDataEvent(this, from, 0, count, to, JCTableDataEvent.MOVE_ROW));
    return true;
  }

  public synchronized boolean moveColumns(int from, int count, int to) {
    if (from < 0 || count <= 0 || from + count > numColumns || to < 0 || to > numColumns
        || (to >= from && to <= from + count)) {
      return false;
    }
    move(from, count, to, numColumns, columnLabels);
    for (int r = 0; r < numRows; r++) {
      move(from, count, to, numColumns, (Vector) cells.elementAt(r));
    }
    fireDataChanged(new JCTableDataEvent(this, 0, from, count, to,
                                         JCTableDataEvent.MOVE_COLUMN));
    return true;
  }

  private static boolean move(int from, int count, int to, int size, Vector v) {
    if (from < 0 || count <= 0 || from + count > size || to < 0 || to > size
        || (to >= from && to <= from + count)) {
      return false;
    }
    Vector moved = new Vector(v.subList(from, from + count));
    for (int i = 0; i < count; i++) {
      v.removeElementAt(from);
    }
    int at = (to > from) ? to - count : to;
    v.addAll(at, moved);
    return true;
  }

  /** Tells the listeners that the cells of a row changed. */
  public void fireRowChanged(int row) {
    fireDataChanged(new JCTableDataEvent(this, row, 0, 1, 0, JCTableDataEvent.CHANGE_ROW));
  }

  public void fireColumnLabelChanged(int column) {
    fireDataChanged(new JCTableDataEvent(this, -1, column, 1, 0,
                                         JCTableDataEvent.CHANGE_COLUMN_LABEL));
  }

  public synchronized void addTableDataListener(JCTableDataListener listener) {
    if (listeners == null) {
      listeners = new Vector();
    }
    if (!listeners.contains(listener)) {
      listeners.addElement(listener);
    }
  }

  public synchronized void removeTableDataListener(JCTableDataListener listener) {
    if (listeners != null) {
      listeners.removeElement(listener);
    }
  }

  protected void fireDataChanged(JCTableDataEvent event) {
    Vector targets;
    synchronized (this) {
      if (listeners == null) {
        return;
      }
      targets = (Vector) listeners.clone();
    }
    for (int i = 0; i < targets.size(); i++) {
      ((JCTableDataListener) targets.elementAt(i)).dataChanged(event);
    }
  }
}
