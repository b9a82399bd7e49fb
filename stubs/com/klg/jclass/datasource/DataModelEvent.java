// Stand-in for the JClass class com.klg.jclass.datasource.DataModelEvent, written from the project's calls.
package com.klg.jclass.datasource;

public class DataModelEvent {
}
