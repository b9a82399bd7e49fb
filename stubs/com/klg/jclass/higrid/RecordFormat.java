// Stand-in for the JClass class com.klg.jclass.higrid.RecordFormat, written from the project's calls.
package com.klg.jclass.higrid;

import com.klg.jclass.datasource.MetaDataModel;

/**
 * The format of the data rows of a kind of table: one cell per column of its meta data.
 */
public class RecordFormat extends RowFormat {

  private final MetaDataModel metaData;

  public RecordFormat(MetaDataModel metaData) {
    this.metaData = metaData;
  }

  public MetaDataModel getMetaData() {
    return metaData;
  }
}
