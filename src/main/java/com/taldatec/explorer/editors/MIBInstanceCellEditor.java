/*
 * Table cell editor that wraps a combo box or text field but delegates value handling to an
 * InstanceEditor. When editing starts, a MIBInstance cell value is handed to that editor; when
 * editing stops, the editor's getInstance result becomes the cell value.
 */
package com.taldatec.explorer.editors;

import com.taldatec.explorer.MIBInstance;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

public class MIBInstanceCellEditor extends DefaultCellEditor {

  private InstanceEditor editor;

  public MIBInstanceCellEditor(JComboBox c, InstanceEditor ie) {
    super(c);
    this.editor = ie;
  }

  public MIBInstanceCellEditor(JTextField c, InstanceEditor ie) {
    super(c);
    this.editor = ie;
  }

  public Component getTableCellEditorComponent(JTable table, Object value,
                                               boolean isSelected,
                                               int row, int col) {

    if (value instanceof MIBInstance) {
      editor.setInstance( (MIBInstance) value);
    }
    return super.getTableCellEditorComponent(table, value, isSelected, row, col);
  }

  public Object getCellEditorValue() {
    return editor.getInstance();
  }

  /**
   * A null value from the editor turns the stop into a cancel, so the table keeps its old cell
   * value instead of storing null.
   */
  protected void fireEditingStopped() {
    Object value = getCellEditorValue();
    if (value != null) {
      super.fireEditingStopped();
    }
    else {
      super.fireEditingCanceled();
    }
  }
}
