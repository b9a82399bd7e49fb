// Stand-in for the JClass class com.klg.jclass.datasource.BaseMetaData, written from the project's calls.
package com.klg.jclass.datasource;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A table description kept in a tree node: the columns in order, a description, a user object,
 * and how changes are committed.
 */
public class BaseMetaData extends DefaultMutableTreeNode implements MetaDataModel {

  private final TreeData treeData;
  private final List<ColumnModel> columns = new ArrayList<ColumnModel>();
  private String description;
  private int commitPolicy;
  private boolean cacheChildren;

  public BaseMetaData(TreeData treeData) {
    this.treeData = treeData;
  }

  public void addColumn(ColumnModel column) throws DataModelException {
    if (column.getColumnName() == null) {
      throw new DataModelException("A column needs a name");
    }
    columns.add(column);
  }

  public int getColumnCount() {
    return columns.size();
  }

  public String getColumnIdentifier(int column) throws DataModelException {
    if (column < 0 || column >= columns.size()) {
      throw new DataModelException("No column " + column + " in " + description);
    }
    return columns.get(column).getColumnName();
  }

  /** The column of that name, or null. */
  public ColumnModel getColumnObject(String identifier) throws DataModelException {
    for (ColumnModel column : columns) {
      if (column.getColumnName().equals(identifier)) {
        return column;
      }
    }
    return null;
  }

  int indexOf(String identifier) throws DataModelException {
    for (int i = 0; i < columns.size(); i++) {
      if (columns.get(i).getColumnName().equals(identifier)) {
        return i;
      }
    }
    throw new DataModelException("No column " + identifier + " in " + description);
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setCommitPolicy(int commitPolicy) throws DataModelException {
    this.commitPolicy = commitPolicy;
  }

  public void setCacheChildren(boolean cacheChildren) throws DataModelException {
    this.cacheChildren = cacheChildren;
  }

  public String toString() {
    return description;
  }
}
