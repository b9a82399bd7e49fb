// Stand-in for the JClass class com.klg.jclass.cell.editors.JCComboBoxCellEditor, written from
// the project's calls: a combo box editing a cell; with a list of values, the value of the
// chosen label is taken, otherwise the chosen item itself.
package com.klg.jclass.cell.editors;

import com.klg.jclass.cell.JCCellEditor;
import com.klg.jclass.cell.JCCellInfo;

import java.awt.AWTEvent;
import java.awt.Component;
import java.util.Objects;

import javax.swing.JComboBox;

public class JCComboBoxCellEditor extends JComboBox implements JCCellEditor {

  private int[] values;
  protected Object initialValue;

  public JCComboBoxCellEditor() {
  }

  public JCComboBoxCellEditor(Object[] items) {
    super(items);
  }

  public JCComboBoxCellEditor(String[] labels, int[] values) {
    super(labels);
    this.values = values;
  }

  public void initialize(AWTEvent event, JCCellInfo cellInfo, Object value) {
    initialValue = value;
    if (values != null && value instanceof Number) {
      int v = ((Number) value).intValue();
      for (int i = 0; i < values.length; i++) {
        if (values[i] == v) {
          setSelectedIndex(i);
          return;
        }
      }
      setSelectedIndex(-1);
      return;
    }
    setSelectedItem(value);
  }

  public Component getComponent() {
    return this;
  }

  public Object getCellEditorValue() {
    int i = getSelectedIndex();
    if (values != null && i >= 0 && i < values.length) {
      return Integer.valueOf(values[i]);
    }
    return getSelectedItem();
  }

  public boolean isModified() {
    return !Objects.equals(initialValue, getCellEditorValue());
  }

  public boolean stopCellEditing() {
    return true;
  }
}
