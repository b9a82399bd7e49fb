package com.taldatec.explorer.grid;

import com.klg.jclass.cell.editors.BaseCellEditor;

/**
 * The grid's editor for cells that can be changed. The cell holds a {@link MIBTreeData.CellValue};
 * its text is edited and accepted only if the column's converter can read it. The grid finds the
 * editor by the class name "CellValueEditor" plus {@link #getCellEditorSuffix(int, boolean)}.
 */
public class CellValueEditor extends BaseCellEditor {

  public CellValueEditor() {
  }

  /**
   * Returns the class name suffix of the editor for a column of the given SMI syntax. One editor
   * serves all syntaxes, since it converts through the converter of the cell's column.
   *
   * @param smiSyntax the syntax code (see SMI.smiSyntax).
   * @param readOnly whether the column cannot be changed.
   * @return the suffix, "" for this class.
   */
  public static String getCellEditorSuffix(int smiSyntax, boolean readOnly) {
    return "";
  }

  /**
   * The value read from the text by the column's converter, or <code>null</code> if it cannot be
   * read.
   */
  protected Object getValidateValue() {
    if (initialValue instanceof MIBTreeData.CellValue) {
      try {
        return ((MIBTreeData.CellValue) initialValue).converter.fromString(getText());
      }
      catch (RuntimeException ex) {
        return null;
      }
    }
    return getText();
  }
}
