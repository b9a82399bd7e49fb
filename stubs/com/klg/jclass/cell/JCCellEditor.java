// Stand-in for the JClass interface com.klg.jclass.cell.JCCellEditor, written from the project's
// calls: an editor the table opens on a cell.
package com.klg.jclass.cell;

import java.awt.AWTEvent;
import java.awt.Component;

public interface JCCellEditor {
  /** Prepares the editor for the cell and its current value. */
  void initialize(AWTEvent event, JCCellInfo cellInfo, Object value);

  /** The component the table shows while editing. */
  Component getComponent();

  Object getCellEditorValue();

  /** Whether the edited value differs from the one given to initialize. */
  boolean isModified();

  /** Validates the edited value; false keeps the editor open. */
  boolean stopCellEditing();
}
