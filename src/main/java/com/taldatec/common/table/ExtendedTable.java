package com.taldatec.common.table;

/**
 * A table with a popup menu whose column widths can be kept in the user
 * configuration (see {@link PopupTable}).
 */
public class ExtendedTable extends PopupTable {

  public ExtendedTable() {
  }
}
