// Stand-in for the JClass class com.klg.jclass.datasource.BaseColumn, written from the project's calls.
package com.klg.jclass.datasource;

/**
 * A column description kept in fields.
 */
public class BaseColumn implements ColumnModel {

  private String columnName;
  private String columnLabel;
  private String columnClassName;
  private String schemaName;
  private boolean autoIncrement;
  private boolean readOnly;

  public String getColumnName() {
    return columnName;
  }

  public void setColumnName(String columnName) {
    this.columnName = columnName;
  }

  public String getColumnLabel() {
    return (columnLabel != null) ? columnLabel : columnName;
  }

  public void setColumnLabel(String columnLabel) {
    this.columnLabel = columnLabel;
  }

  public void setColumnClassName(String columnClassName) {
    this.columnClassName = columnClassName;
  }

  public void setSchemaName(String schemaName) {
    this.schemaName = schemaName;
  }

  public void setAutoIncrement(boolean autoIncrement) {
    this.autoIncrement = autoIncrement;
  }

  public boolean isReadOnly() {
    return readOnly || autoIncrement;
  }

  public boolean isWritable() {
    return !isReadOnly();
  }
}
