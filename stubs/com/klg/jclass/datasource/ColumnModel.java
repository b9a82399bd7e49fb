// Stand-in for the JClass interface com.klg.jclass.datasource.ColumnModel, written from the project's calls.
package com.klg.jclass.datasource;

public interface ColumnModel {
}
