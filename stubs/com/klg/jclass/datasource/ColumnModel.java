// Stand-in for the JClass interface com.klg.jclass.datasource.ColumnModel, written from the project's calls.
package com.klg.jclass.datasource;

/**
 * The description of a column of a table: its name (identifier), label, value class, and
 * whether it can be written.
 */
public interface ColumnModel {

  String getColumnName();

  String getColumnLabel();

  boolean isReadOnly();

  boolean isWritable();
}
