// Stand-in for the JClass class com.klg.jclass.datasource.BaseMetaData, written from the project's calls.
package com.klg.jclass.datasource;

public class BaseMetaData {
}
