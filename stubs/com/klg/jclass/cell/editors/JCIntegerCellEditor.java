// Stand-in for the JClass class com.klg.jclass.cell.editors.JCIntegerCellEditor, written from the
// project's calls: edits an Integer cell; text that is no integer is rejected.
package com.klg.jclass.cell.editors;

public class JCIntegerCellEditor extends BaseCellEditor {

  public JCIntegerCellEditor() {
  }

  public Object getCellEditorValue() {
    try {
      return Integer.valueOf(getText().trim());
    }
    catch (NumberFormatException ex) {
      return null;
    }
  }
}
