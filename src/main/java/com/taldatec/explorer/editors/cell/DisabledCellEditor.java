/*
 * Read-only cell editor: it is disabled and non-editable from construction, ignores text set on
 * it, never reports a modification, and shows its value via toString, or as an empty string when
 * the value is null.
 */
package com.taldatec.explorer.editors.cell;

import com.klg.jclass.cell.JCCellInfo;
import com.klg.jclass.cell.editors.BaseCellEditor;

import java.awt.AWTEvent;

public class DisabledCellEditor
    extends BaseCellEditor {

  public DisabledCellEditor() {
    super();
    setEditable(false);
    setEnabled(false);
  }

  public void initialize(AWTEvent awtevent, JCCellInfo jccellinfo, Object obj) {
    super.initialize(awtevent, jccellinfo, obj);
  }

  public String getCellEditorText() {
    Object obj = super.getCellEditorValue();
    if (obj != null) {
      return obj.toString();
    }
    return "";
  }

  public void setCellEditorText(String s) {
  }

  public boolean isModified() {
    return false;
  }

}
