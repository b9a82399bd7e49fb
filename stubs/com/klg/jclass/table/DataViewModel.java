// Stand-in for the JClass interface com.klg.jclass.table.DataViewModel, written from the
// project's calls: the table's view of its data source, in view rows.
package com.klg.jclass.table;

public interface DataViewModel extends EditableTableDataModel, JCTableDataListener {
  /** The value shown at a view cell. */
  Object getObject(int row, int column);

  TableDataModel getDataSource();
}
