package com.taldatec.common;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import com.klg.jclass.table.DataViewModel;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.SortableDataViewModel;
import com.klg.jclass.table.TableDataModel;
import com.klg.jclass.table.data.JCVectorDataSource;

/**
 * Sorts the rows of a table by its sort columns, each in the direction of its
 * column's {@link SortLabel}. The data source's column labels become
 * <code>SortLabel</code>s. When interactive, a click on a column header sorts
 * by that column, a second click in the other direction. Values compare by
 * the given comparator, else by their natural order (numbers by value), else
 * by their text; empty cells come first.
 */
public class TableSorter {

  private JCTable table;
  private TableDataModel dataSource;
  private Comparator comparator;
  private boolean interactive;
  private List<Integer> sortColumns = new ArrayList<Integer>();

  public TableSorter(JCTable table, TableDataModel dataSource) {
    this(table, dataSource, true);
  }

  public TableSorter(JCTable table, TableDataModel dataSource, Comparator comparator) {
    this(table, dataSource, true);
    this.comparator = comparator;
  }

  /**
   * @param interactive whether a click on a column header sorts by that column.
   */
  public TableSorter(JCTable table, TableDataModel dataSource, boolean interactive) {
    this.table = table;
    this.dataSource = dataSource;
    this.interactive = interactive;
    installLabels();
    JTable cells = table.getCellAreaHandler().getCellArea();
    JTableHeader header = cells.getTableHeader();
    // a table gets one header renderer and listener; they serve its latest sorter
    if ((header != null) && (table.getClientProperty(TableSorter.class) == null)) {
      header.setDefaultRenderer(new SortLabelRenderer(table, header.getDefaultRenderer()));
      header.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          TableSorter sorter = (TableSorter) table.getClientProperty(TableSorter.class);
          int column = cells.columnAtPoint(e.getPoint());
          if ((column >= 0) && sorter.interactive) {
            sorter.sortByUser(column);
          }
        }
      });
    }
    table.putClientProperty(TableSorter.class, this);
  }

  /**
   * Sorts the rows of another data source (the table's new one).
   */
  void setDataSource(TableDataModel dataSource) {
    this.dataSource = dataSource;
    installLabels();
  }

  /**
   * Replaces the column labels of the data source by sort labels.
   */
  private void installLabels() {
    if (!(dataSource instanceof JCVectorDataSource)) {
      return;
    }
    JCVectorDataSource source = (JCVectorDataSource) dataSource;
    for (int i = 0; i < source.getNumColumns(); i++) {
      Object label = source.getTableColumnLabel(i);
      if (!(label instanceof SortLabel)) {
        source.setColumnLabel(i, new SortLabel((label == null) ? "" : label.toString()));
      }
    }
  }

  private SortLabel getSortLabel(int column) {
    Object label = dataSource.getTableColumnLabel(column);
    return (label instanceof SortLabel) ? (SortLabel) label : null;
  }

  /**
   * Adds a column to sort by, after the ones added before, ascending unless
   * its label has a direction.
   */
  public void addSortColumn(int column) {
    installLabels();
    Integer c = Integer.valueOf(column);
    if (!sortColumns.contains(c)) {
      sortColumns.add(c);
    }
    SortLabel label = getSortLabel(column);
    if ((label != null) && (label.getDirection() == SortLabel.UNSORTED)) {
      label.setDirection(SortLabel.ASCENDING);
    }
  }

  private void sortByUser(int viewColumn) {
    DataViewModel view = table.getDataView();
    int column = (view instanceof SortableDataViewModel)
        ? ((SortableDataViewModel) view).getDataColumn(viewColumn) : viewColumn;
    installLabels();
    SortLabel label = getSortLabel(column);
    int direction = SortLabel.ASCENDING;
    if ((label != null) && !sortColumns.isEmpty() && (sortColumns.get(0).intValue() == column)
        && (label.getDirection() == SortLabel.ASCENDING)) {
      direction = SortLabel.DESCENDING;
    }
    clearDirections();
    sortColumns.clear();
    sortColumns.add(Integer.valueOf(column));
    if (label != null) {
      label.setDirection(direction);
    }
    sort();
    table.getCellAreaHandler().getCellArea().getTableHeader().repaint();
  }

  private void clearDirections() {
    for (int i = 0; i < dataSource.getNumColumns(); i++) {
      SortLabel label = getSortLabel(i);
      if (label != null) {
        label.setDirection(SortLabel.UNSORTED);
      }
    }
  }

  /**
   * Returns the columns to sort by: the sort columns, or else the columns
   * whose label has a direction.
   */
  private List<Integer> getSortColumns() {
    if (!sortColumns.isEmpty()) {
      return sortColumns;
    }
    List<Integer> columns = new ArrayList<Integer>();
    for (int i = 0; i < dataSource.getNumColumns(); i++) {
      SortLabel label = getSortLabel(i);
      if ((label != null) && (label.getDirection() != SortLabel.UNSORTED)) {
        columns.add(Integer.valueOf(i));
      }
    }
    return columns;
  }

  /**
   * Sorts the table's rows by the sort columns.
   */
  public void sort() {
    DataViewModel view = table.getDataView();
    if (!(view instanceof SortableDataViewModel)) {
      return;
    }
    final List<Integer> columns = new ArrayList<Integer>(getSortColumns());
    if (columns.isEmpty()) {
      return;
    }
    final int[] directions = new int[columns.size()];
    for (int i = 0; i < directions.length; i++) {
      SortLabel label = getSortLabel(columns.get(i).intValue());
      directions[i] = ((label != null) && (label.getDirection() == SortLabel.DESCENDING)) ? -1 : 1;
    }
    ((SortableDataViewModel) view).sort(new Comparator<Integer>() {
      public int compare(Integer row1, Integer row2) {
        for (int i = 0; i < directions.length; i++) {
          int column = columns.get(i).intValue();
          int c = compareValues(dataSource.getTableDataItem(row1.intValue(), column),
                                dataSource.getTableDataItem(row2.intValue(), column));
          if (c != 0) {
            return c * directions[i];
          }
        }
        return 0;
      }
    });
  }

  /**
   * Shows the rows in the order of the data source again.
   */
  public void unsort() {
    DataViewModel view = table.getDataView();
    if (view instanceof SortableDataViewModel) {
      ((SortableDataViewModel) view).resetSortedRows();
    }
    clearDirections();
    sortColumns.clear();
  }

  protected int compareValues(Object o1, Object o2) {
    if ((o1 == null) || (o2 == null)) {
      return (o1 == null) ? ((o2 == null) ? 0 : -1) : 1;
    }
    if (comparator != null) {
      return comparator.compare(o1, o2);
    }
    if ((o1 instanceof Number) && (o2 instanceof Number)) {
      return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
    }
    if ((o1 instanceof Comparable) && o1.getClass().isInstance(o2)) {
      try {
        return ((Comparable) o1).compareTo(o2);
      }
      catch (ClassCastException ex) {
        // compare by text below
      }
    }
    return o1.toString().compareTo(o2.toString());
  }
}
