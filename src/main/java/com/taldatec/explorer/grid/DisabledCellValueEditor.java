package com.taldatec.explorer.grid;

import com.taldatec.explorer.editors.cell.DisabledCellEditor;

/**
 * The grid's editor for cells that cannot be changed (index columns and read-only columns): shows
 * the cell value and never writes it back.
 */
public class DisabledCellValueEditor extends DisabledCellEditor {

  public DisabledCellValueEditor() {
  }
}
