// Stand-in for the JClass interface com.klg.jclass.table.EditableTableDataModel, written from the
// project's calls: a table data source whose cells the table may write.
package com.klg.jclass.table;

public interface EditableTableDataModel extends TableDataModel {
  boolean setTableDataItem(Object value, int row, int column);
}
