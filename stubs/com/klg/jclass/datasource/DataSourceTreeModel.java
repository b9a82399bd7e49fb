// Stand-in for the JClass class com.klg.jclass.datasource.DataSourceTreeModel, written from the project's calls.
package com.klg.jclass.datasource;

import javax.swing.tree.DefaultTreeModel;

/**
 * A tree of tables, or of table descriptions, of a TreeData.
 */
public class DataSourceTreeModel extends DefaultTreeModel {

  public DataSourceTreeModel() {
    super(null);
  }
}
