// Stand-in for the JClass class com.klg.jclass.util.swing.JCTableColumn, written from the
// project's calls: a column of a JCTreeTable.
package com.klg.jclass.util.swing;

import javax.swing.table.TableColumn;

public class JCTableColumn extends TableColumn {

  public JCTableColumn(int modelIndex) {
    super(modelIndex);
  }
}
