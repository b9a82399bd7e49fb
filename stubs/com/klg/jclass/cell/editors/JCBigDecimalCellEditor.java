// Stand-in for the JClass class com.klg.jclass.cell.editors.JCBigDecimalCellEditor, written from
// the project's calls: edits a BigDecimal cell; text that is no number is rejected.
package com.klg.jclass.cell.editors;

import java.math.BigDecimal;

public class JCBigDecimalCellEditor extends BaseCellEditor {

  public JCBigDecimalCellEditor() {
  }

  public Object getCellEditorValue() {
    try {
      return new BigDecimal(getText().trim());
    }
    catch (NumberFormatException ex) {
      return null;
    }
  }
}
