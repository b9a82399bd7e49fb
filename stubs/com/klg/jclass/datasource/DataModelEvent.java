// Stand-in for the JClass class com.klg.jclass.datasource.DataModelEvent, written from the project's calls.
package com.klg.jclass.datasource;

import java.util.EventObject;

/**
 * Tells a DataModelListener what happens to a table or tree of tables (its source) and which row.
 */
public class DataModelEvent extends EventObject {

  private long bookmark;

  public DataModelEvent(Object source, long bookmark) {
    super(source);
    this.bookmark = bookmark;
  }
}
