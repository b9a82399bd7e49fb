// Stand-in for the JClass interface com.klg.jclass.datasource.MetaDataModel, written from the project's calls.
package com.klg.jclass.datasource;

import javax.swing.tree.TreeNode;

/**
 * The description of a kind of table in a tree of tables: its columns and a description text.
 * Its children describe the tables that hang below each of its rows.
 */
public interface MetaDataModel extends TreeNode {

  int getColumnCount();

  String getColumnIdentifier(int column) throws DataModelException;

  ColumnModel getColumnObject(String identifier) throws DataModelException;

  String getDescription();
}
