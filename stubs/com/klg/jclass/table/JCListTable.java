// Stand-in for the JClass class com.klg.jclass.table.JCListTable, written from the project's
// calls: a JCTable used as a list: whole rows are selected and no row labels are shown.
package com.klg.jclass.table;

public class JCListTable extends JCTable {

  public JCListTable() {
    this(null);
  }

  public JCListTable(TableDataModel dataSource) {
    super(dataSource);
    setRowSelectionOnly(true);
    setRowLabelDisplay(false);
  }
}
