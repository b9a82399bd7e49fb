// Stand-in for the JClass class com.klg.jclass.table.JCTableDataEvent, written from the project's
// calls: the change a table data source reports to its listeners.
package com.klg.jclass.table;

import java.util.EventObject;

/**
 * Immutable event that carries the affected row, column, count, destination and a command code
 * naming the kind of data change.
 */
public class JCTableDataEvent extends EventObject {

  public static final int CHANGE_VALUE = 1;
  public static final int CHANGE_ROW_LABEL = 2;
  public static final int CHANGE_COLUMN_LABEL = 3;
  public static final int ADD_ROW = 4;
  public static final int ADD_COLUMN = 5;
  public static final int REMOVE_ROW = 6;
  public static final int REMOVE_COLUMN = 7;
  public static final int MOVE_ROW = 8;
  public static final int MOVE_COLUMN = 9;
  public static final int CHANGE_ROW = 10;
  public static final int CHANGE_COLUMN = 11;
  public static final int CHANGE_NUM_ROWS = 12;
  public static final int CHANGE_NUM_COLUMNS = 13;
  public static final int RESET = 14;

  private final int row;
  private final int column;
  private final int numAffected;
  private final int destination;
  private final int command;

  public JCTableDataEvent(Object source, int row, int column, int numAffected,
                          int destination, int command) {
    super(source);
    this.row = row;
    this.column = column;
    this.numAffected = numAffected;
    this.destination = destination;
    this.command = command;
  }

  public int getRow() {
    return row;
  }

  public int getColumn() {
    return column;
  }

  public int getNumAffected() {
    return numAffected;
  }

  public int getDestination() {
    return destination;
  }

  public int getCommand() {
    return command;
  }
}
