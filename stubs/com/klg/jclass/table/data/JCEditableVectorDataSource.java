// Stand-in for the JClass class com.klg.jclass.table.data.JCEditableVectorDataSource, written
// from the project's calls: a vector data source whose cells the table may edit.
package com.klg.jclass.table.data;

import com.klg.jclass.table.EditableTableDataModel;

public class JCEditableVectorDataSource extends JCVectorDataSource
    implements EditableTableDataModel {

  private static final long serialVersionUID = 1L;

  public JCEditableVectorDataSource() {
  }

  public boolean setTableDataItem(Object value, int row, int column) {
    if (row < 0 || row >= getNumRows() || column < 0 || column >= getNumColumns()) {
      return false;
    }
    setCell(row, column, value);
    return true;
  }

  /** Whether the table may edit the cell; subclasses narrow this. */
  public boolean isCellEditable(int row, int column) {
    return true;
  }
}
