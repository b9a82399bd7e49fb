package com.taldatec.common.table;

/**
 * A list table with a popup menu whose selection can be copied to the
 * clipboard.
 */
public class ExtendedListTable extends PopupListTable {

  public ExtendedListTable() {
  }

  /**
   * Copies the selected rows, all columns tab separated, to the clipboard.
   */
  public void copySelectionToClipBoard() {
    TableUtils.copySelectionToClipBoard(this, 0, getNumColumns() - 1, true, null);
  }
}
