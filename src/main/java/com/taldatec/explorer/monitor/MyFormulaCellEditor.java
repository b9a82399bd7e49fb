/*
 * Lets table cells be edited as plain text while formula cells round-trip through the table's
 * per-cell user data: initialize swaps an Expression value for that stored text, and
 * getCellEditorValue writes "=" text back there.
 */
package com.taldatec.explorer.monitor;

import com.klg.jclass.cell.JCCellInfo;
import com.klg.jclass.cell.editors.JCStringCellEditor;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.JCTableCellInfo;
import com.klg.jclass.util.formulae.Expression;

import java.awt.AWTEvent;

public class MyFormulaCellEditor extends JCStringCellEditor {

  JCTable table;

  public MyFormulaCellEditor() {
      super();
  }

  public void initialize(AWTEvent event, JCCellInfo cell, Object value) {
      table = ((JCTableCellInfo)cell).getTable();
      // formula cells keep their source text as user data of the cell
      if (value instanceof Expression) {
          int row = ((JCTableCellInfo)cell).getRow();
          int col = ((JCTableCellInfo)cell).getColumn();
          value = (String)table.getUserData(row,col);
      }
      super.initialize(event, cell, value);
  }

  /**
   * Uses the table captured in initialize, so it must be called after that.
   */
  public Object getCellEditorValue() {
    String s = getText();
    if (s.startsWith("=")) {
        int row = table.getCurrentRow();
        int col = table.getCurrentColumn();
        table.setUserData(row, col, s);
        // For input "=A1+1" the text is stored only as user data at the current cell, and the
        // editor returns null instead.
        return null;
    }

    return s;
  }

}
