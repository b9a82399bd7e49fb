// Stand-in for the JClass interface com.klg.jclass.util.treetable.JCTreeTableModel, written from
// the project's calls: a tree whose nodes have a value in each of several columns.
package com.klg.jclass.util.treetable;

import javax.swing.tree.TreeModel;

public interface JCTreeTableModel extends TreeModel {
  int getColumnCount();

  String getColumnName(int column);

  Class getColumnClass(int column);

  Object getValueAt(Object node, int column);

  boolean isCellEditable(Object node, int column);

  void setValueAt(Object value, Object node, int column);
}
