// Stand-in for the JClass class com.klg.jclass.datasource.TreeData, written from the project's calls.
package com.klg.jclass.datasource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A data model of tables in a tree: the tree of table descriptions (meta data) and the tree of
 * tables, and the table and row that are current (e.g. in a grid).
 */
public class TreeData {

  private final DataSourceTreeModel metaDataTree = new DataSourceTreeModel();
  private final DataSourceTreeModel dataTableTree = new DataSourceTreeModel();
  private boolean dataModelEvents = true;
  private DataTableModel currentTable;
  private long currentBookmark = -1;
  private final List<DataModelListener> listeners = new CopyOnWriteArrayList<DataModelListener>();

  public DataSourceTreeModel getMetaDataTree() {
    return metaDataTree;
  }

  public DataSourceTreeModel getDataTableTree() {
    return dataTableTree;
  }

  public void enableDataModelEvents(boolean enable) {
    dataModelEvents = enable;
  }

  /** Registers a listener (e.g. a grid) that hears of requeried data. */
  public void addDataModelListener(DataModelListener l) {
    listeners.add(l);
  }

  /**
   * Tells l and the registered listeners that the tables were read again (when data model events
   * are on), so that they show the tables' current rows. The tables themselves are kept in
   * memory; reading them from their source is up to the subclass.
   */
  public void requeryAll(DataModelListener l) throws DataModelException {
    if (!dataModelEvents) {
      return;
    }
    DataModelEvent e = new DataModelEvent(this, -1);
    if (l != null && !listeners.contains(l)) {
      l.afterRequeryTable(e);
    }
    for (DataModelListener listener : listeners) {
      listener.afterRequeryTable(e);
    }
  }

  /** The table description with that description text, or null. */
  public MetaDataModel getMetaData(String description) {
    Object root = metaDataTree.getRoot();
    if (root instanceof DefaultMutableTreeNode) {
      for (Enumeration e = ((DefaultMutableTreeNode)root).preorderEnumeration(); e.hasMoreElements();) {
        Object meta = e.nextElement();
        if (meta instanceof MetaDataModel
            && description.equals(((MetaDataModel)meta).getDescription())) {
          return (MetaDataModel)meta;
        }
      }
    }
    return null;
  }

  public DataTableModel getCurrentGlobalTable() {
    if (currentTable == null && dataTableTree.getRoot() instanceof DataTableModel) {
      return (DataTableModel)dataTableTree.getRoot();
    }
    return currentTable;
  }

  /**
   * The current row's bookmark. While no row of the current table is current (none was made
   * current yet, or the rows were read anew), the table's first row is, once it has rows.
   */
  public long getCurrentGlobalBookmark() {
    DataTableModel table = getCurrentGlobalTable();
    if (table != null && table.getRowIndex(currentBookmark) < 0 && table.getRowCount() > 0) {
      return table.getRowIdentifier(0);
    }
    return currentBookmark;
  }

  /** Makes a row of a table the current one. */
  public void setCurrentGlobal(DataTableModel table, long bookmark) {
    currentTable = table;
    currentBookmark = bookmark;
  }

  /** Sorts the rows of a table of this model by a column. */
  public class TableSorter {

    /** Puts the rows in the order of the column's values (by their text when not comparable). */
    public void sort(BaseDataTable table, final String column, final boolean ascending)
        throws DataModelException {
      final List<Long> order = table.store.order;
      final List<Object> keys = new ArrayList<Object>();
      for (Long bookmark : order) {
        keys.add(table.getCell(bookmark.longValue(), column));
      }
      List<Integer> positions = new ArrayList<Integer>();
      for (int i = 0; i < order.size(); i++) {
        positions.add(Integer.valueOf(i));
      }
      Collections.sort(positions, new Comparator<Integer>() {
        public int compare(Integer a, Integer b) {
          int c = compareValues(keys.get(a.intValue()), keys.get(b.intValue()));
          return ascending ? c : -c;
        }
      });
      List<Long> sorted = new ArrayList<Long>();
      for (Integer p : positions) {
        sorted.add(order.get(p.intValue()));
      }
      order.clear();
      order.addAll(sorted);
    }
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  static int compareValues(Object a, Object b) {
    if (a == null || b == null) {
      return (a == null) ? ((b == null) ? 0 : -1) : 1;
    }
    if (a instanceof Comparable && a.getClass() == b.getClass()) {
      return ((Comparable)a).compareTo(b);
    }
    return a.toString().compareTo(b.toString());
  }
}
