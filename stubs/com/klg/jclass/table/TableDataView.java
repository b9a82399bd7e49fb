// Stand-in for the JClass class com.klg.jclass.table.TableDataView, written from the project's
// calls: the rows of a data source in the order the table shows them. It follows the source's
// changes (keeping a sort order, if one was set) and passes them on to its own listeners.
package com.klg.jclass.table;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class TableDataView implements SortableDataViewModel {

  private final TableDataModel source;
  private int[] order = new int[0];
  private Comparator<Integer> comparator;
  /** The first rows, which keep their place when the others are sorted. */
  private int frozenRows;
  private final Vector listeners = new Vector();

  public TableDataView(TableDataModel source) {
    this.source = source;
    source.addTableDataListener(this);
    rebuild();
  }

  /** Stops following the data source. */
  public void dispose() {
    source.removeTableDataListener(this);
  }

  private synchronized void rebuild() {
    int n = source.getNumRows();
    List<Integer> rows = new ArrayList<Integer>(n);
    for (int i = 0; i < n; i++) {
      rows.add(i);
    }
    if (comparator != null && n > frozenRows) {
      rows.subList(Math.max(0, frozenRows), n).sort(comparator);
    }
    int[] o = new int[n];
    for (int i = 0; i < n; i++) {
      o[i] = rows.get(i);
    }
    order = o;
  }

  public TableDataModel getDataSource() {
    return source;
  }

  public synchronized int getDataRow(int viewRow) {
    if (viewRow < 0 || viewRow >= order.length) {
      return viewRow;
    }
    return order[viewRow];
  }

  public synchronized int getViewRow(int dataRow) {
    for (int i = 0; i < order.length; i++) {
      if (order[i] == dataRow) {
        return i;
      }
    }
    return -1;
  }

  public int getDataColumn(int viewColumn) {
    return viewColumn;
  }

  public void sort(Comparator<Integer> dataRowComparator) {
    comparator = dataRowComparator;
    rebuild();
    fire(new JCTableDataEvent(this, 0, 0, getNumRows(), 0, JCTableDataEvent.RESET));
  }

  public void resetSortedRows() {
    sort(null);
  }

  public boolean isSorted() {
    return comparator != null;
  }

  /** Keeps the first rows (the table's frozen rows) in place when sorting. */
  public void setFrozenRows(int rows) {
    frozenRows = rows;
    if (comparator != null) {
      sort(comparator);
    }
  }

  public synchronized int getNumRows() {
    return order.length;
  }

  public int getNumColumns() {
    return source.getNumColumns();
  }

  public Object getTableDataItem(int row, int column) {
    return source.getTableDataItem(getDataRow(row), column);
  }

  public Object getObject(int row, int column) {
    return getTableDataItem(row, column);
  }

  public boolean setTableDataItem(Object value, int row, int column) {
    if (source instanceof EditableTableDataModel) {
      return ((EditableTableDataModel) source).setTableDataItem(value, getDataRow(row), column);
    }
    return false;
  }

  public Object getTableRowLabel(int row) {
    return source.getTableRowLabel(getDataRow(row));
  }

  public Object getTableColumnLabel(int column) {
    return source.getTableColumnLabel(column);
  }

  /**
   * A change of the source: rows added, removed or moved rebuild the order; every change is
   * passed on.
   */
  public void dataChanged(JCTableDataEvent event) {
    if (event.getSource() == source) {
      int command = event.getCommand();
      boolean valuesOnly = command == JCTableDataEvent.CHANGE_VALUE
          || command == JCTableDataEvent.CHANGE_ROW_LABEL
          || command == JCTableDataEvent.CHANGE_COLUMN_LABEL
          || command == JCTableDataEvent.CHANGE_ROW;
      if (!valuesOnly || order.length != source.getNumRows()) {
        rebuild();
      }
    }
    else {
      rebuild();
    }
    fire(event);
  }

  public void addTableDataListener(JCTableDataListener listener) {
    if (!listeners.contains(listener)) {
      listeners.addElement(listener);
    }
  }

  public void removeTableDataListener(JCTableDataListener listener) {
    listeners.removeElement(listener);
  }

  private void fire(JCTableDataEvent event) {
    for (Object l : new Vector(listeners)) {
      ((JCTableDataListener) l).dataChanged(event);
    }
  }
}
