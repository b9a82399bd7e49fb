// Stand-in for the JClass class com.klg.jclass.cell.editors.JCCheckBoxCellEditor, written from
// the project's calls: a check box editing a Boolean cell.
package com.klg.jclass.cell.editors;

import com.klg.jclass.cell.JCCellEditor;
import com.klg.jclass.cell.JCCellInfo;

import java.awt.AWTEvent;
import java.awt.Component;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

public class JCCheckBoxCellEditor extends JCheckBox implements JCCellEditor {

  protected Object initialValue;

  public JCCheckBoxCellEditor() {
    setHorizontalAlignment(SwingConstants.CENTER);
  }

  public void initialize(AWTEvent event, JCCellInfo cellInfo, Object value) {
    initialValue = value;
    setSelected(Boolean.TRUE.equals(value));
  }

  public Component getComponent() {
    return this;
  }

  public Object getCellEditorValue() {
    return Boolean.valueOf(isSelected());
  }

  public boolean isModified() {
    return !Objects.equals(initialValue, getCellEditorValue());
  }

  public boolean stopCellEditing() {
    return true;
  }
}
