// Stand-in for the JClass class com.klg.jclass.cell.editors.JCLongCellEditor, written from the
// project's calls: edits a Long cell; text that is no integer is rejected.
package com.klg.jclass.cell.editors;

public class JCLongCellEditor extends BaseCellEditor {

  public JCLongCellEditor() {
  }

  public Object getCellEditorValue() {
    try {
      return Long.valueOf(getText().trim());
    }
    catch (NumberFormatException ex) {
      return null;
    }
  }
}
