package com.taldatec.common.table;

import com.klg.jclass.table.JCListTable;

/**
 * A list table used with a popup menu on its cells (see
 * {@link com.klg.jclass.table.JCTable#getPopupMenu()}).
 */
public class PopupListTable extends JCListTable {

  public PopupListTable() {
  }
}
