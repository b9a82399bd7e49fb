// Stand-in for the JClass class com.klg.jclass.cell.editors.JCStringCellEditor, written from the
// project's calls: edits a cell's value as a String.
package com.klg.jclass.cell.editors;

public class JCStringCellEditor extends BaseCellEditor {

  public JCStringCellEditor() {
  }
}
