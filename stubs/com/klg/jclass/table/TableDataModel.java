// Stand-in for the JClass interface com.klg.jclass.table.TableDataModel, written from the
// project's calls: a table data source that reports its changes.
package com.klg.jclass.table;

import com.klg.jclass.util.JCTableDataModel;

public interface TableDataModel extends JCTableDataModel {
  void addTableDataListener(JCTableDataListener listener);

  void removeTableDataListener(JCTableDataListener listener);
}
