// Stand-in for the JClass interface com.klg.jclass.datasource.DataModelListener, written from the project's calls.
package com.klg.jclass.datasource;

public interface DataModelListener {
}
