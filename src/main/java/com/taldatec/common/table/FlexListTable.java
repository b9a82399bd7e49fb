package com.taldatec.common.table;

import javax.swing.JTable;

/**
 * A list table whose columns stretch to fill its width.
 */
public class FlexListTable extends ExtendedListTable {

  public FlexListTable() {
    getCellAreaHandler().getCellArea().setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
  }
}
