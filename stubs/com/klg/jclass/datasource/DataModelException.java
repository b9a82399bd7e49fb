// Stand-in for the JClass class com.klg.jclass.datasource.DataModelException, written from the project's calls.
package com.klg.jclass.datasource;

/**
 * A failure of a data model operation on a row (bookmark) and column of a table, with the
 * exception that caused it.
 */
public class DataModelException extends Exception {

  private long bookmark;
  private String column;
  private transient DataTableModel table;
  private int type;
  private Exception wrapped;

  public DataModelException(long bookmark, String column, DataTableModel table, int type,
                            Exception wrapped) {
    super((wrapped != null) ? wrapped.getMessage() : "Data model error", wrapped);
    this.bookmark = bookmark;
    this.column = column;
    this.table = table;
    this.type = type;
    this.wrapped = wrapped;
  }

  public DataModelException(String message) {
    super(message);
  }

  public Exception getWrappedException() {
    return wrapped;
  }
}
