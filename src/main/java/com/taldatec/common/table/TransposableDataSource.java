/*
 * Shows an editable table data model either unchanged or with rows and columns swapped, depending
 * on a flag. While transposed, every read and write maps (row, column) to (column, row). The
 * wrapper listens to the model from its constructor on and passes each model change on to its own
 * listeners with itself as the source, swapping coordinates and row/column commands. Changing the
 * flag sends a RESET so that views fetch everything again.
 */
package com.taldatec.common.table;

import java.util.Vector;

import com.klg.jclass.table.EditableTableDataModel;
import com.klg.jclass.table.JCTableDataEvent;
import com.klg.jclass.table.JCTableDataListener;

/**
 * Shows a data source as it is or transposed (rows as columns, columns as
 * rows). Writes and change events pass through, their rows and columns
 * swapped while transposed.
 */
public class TransposableDataSource implements EditableTableDataModel, JCTableDataListener {

  /**
   * The wrapped model holds all the data; this class only maps coordinates onto it.
   */
  private EditableTableDataModel model;
  private boolean transposed;
  /**
   * Registration ignores a listener that is already present, so each listener gets one event per
   * change.
   */
  private transient Vector listeners = new Vector();

  public TransposableDataSource(EditableTableDataModel model) {
    this.model = model;
    // This registration is what routes every model change through dataChanged.
    model.addTableDataListener(this);
  }

  public void setTransposed(boolean transposed) {
    if (this.transposed != transposed) {
      this.transposed = transposed;
      // Zero coordinates with RESET tell listeners that the whole shape changed, because the row
      // and column counts swap.
      fireDataChanged(new JCTableDataEvent(this, 0, 0, 0, 0, JCTableDataEvent.RESET));
    }
  }

  public int getNumRows() {
    return transposed ? model.getNumColumns() : model.getNumRows();
  }

  public int getNumColumns() {
    return transposed ? model.getNumRows() : model.getNumColumns();
  }

  /**
   * While transposed, view cell (2, 5) reads model cell (5, 2).
   */
  public Object getTableDataItem(int row, int column) {
    return transposed ? model.getTableDataItem(column, row) : model.getTableDataItem(row, column);
  }

  public Object getTableRowLabel(int row) {
    return transposed ? model.getTableColumnLabel(row) : model.getTableRowLabel(row);
  }

  public Object getTableColumnLabel(int column) {
    return transposed ? model.getTableRowLabel(column) : model.getTableColumnLabel(column);
  }

  public boolean setTableDataItem(Object value, int row, int column) {
    return transposed ? model.setTableDataItem(value, column, row)
        : model.setTableDataItem(value, row, column);
  }

  public synchronized void addTableDataListener(JCTableDataListener l) {
    if (!listeners.contains(l)) {
      listeners.addElement(l);
    }
  }

  public synchronized void removeTableDataListener(JCTableDataListener l) {
    listeners.removeElement(l);
  }

  /**
   * Passes a change of the model on, transposed if the view is.
   */
  public void dataChanged(JCTableDataEvent e) {
    if (!transposed) {
      // A new event is built even when not transposed, so listeners see this wrapper as the source
      // rather than the model.
      fireDataChanged(new JCTableDataEvent(this, e.getRow(), e.getColumn(), e.getNumAffected(),
                                           e.getDestination(), e.getCommand()));
    }
    else {
      // Row and column are swapped, the affected count and destination stay as they are, and the
      // command is mapped to its counterpart.
      fireDataChanged(new JCTableDataEvent(this, e.getColumn(), e.getRow(), e.getNumAffected(),
                                           e.getDestination(), transpose(e.getCommand())));
    }
  }

  /**
   * Each row command is paired with its column counterpart in both directions; any other command,
   * such as RESET, passes unchanged.
   */
  private static int transpose(int command) {
    switch (command) {
      case JCTableDataEvent.CHANGE_ROW_LABEL:
        return JCTableDataEvent.CHANGE_COLUMN_LABEL;
      case JCTableDataEvent.CHANGE_COLUMN_LABEL:
        return JCTableDataEvent.CHANGE_ROW_LABEL;
      case JCTableDataEvent.ADD_ROW:
        return JCTableDataEvent.ADD_COLUMN;
      case JCTableDataEvent.ADD_COLUMN:
        return JCTableDataEvent.ADD_ROW;
      case JCTableDataEvent.REMOVE_ROW:
        return JCTableDataEvent.REMOVE_COLUMN;
      case JCTableDataEvent.REMOVE_COLUMN:
        return JCTableDataEvent.REMOVE_ROW;
      case JCTableDataEvent.MOVE_ROW:
        return JCTableDataEvent.MOVE_COLUMN;
      case JCTableDataEvent.MOVE_COLUMN:
        return JCTableDataEvent.MOVE_ROW;
      case JCTableDataEvent.CHANGE_ROW:
        return JCTableDataEvent.CHANGE_COLUMN;
      case JCTableDataEvent.CHANGE_COLUMN:
        return JCTableDataEvent.CHANGE_ROW;
      case JCTableDataEvent.CHANGE_NUM_ROWS:
        return JCTableDataEvent.CHANGE_NUM_COLUMNS;
      case JCTableDataEvent.CHANGE_NUM_COLUMNS:
        return JCTableDataEvent.CHANGE_NUM_ROWS;
      default:
        return command;
    }
  }

  protected void fireDataChanged(JCTableDataEvent e) {
    // Listeners are called on a copy, so a listener that adds or removes listeners during delivery
    // does not disturb the loop.
    Vector v = (Vector) listeners.clone();
    for (int i = 0; i < v.size(); i++) {
      ((JCTableDataListener) v.elementAt(i)).dataChanged(e);
    }
  }
}
