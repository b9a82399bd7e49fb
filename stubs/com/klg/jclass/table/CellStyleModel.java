// Stand-in for the JClass interface com.klg.jclass.table.CellStyleModel, written from the
// project's calls: how a cell looks and whether and with what it is edited.
package com.klg.jclass.table;

import com.klg.jclass.cell.JCCellEditor;
import com.klg.jclass.cell.JCCellRenderer;

import java.awt.Color;
import java.awt.Font;

public interface CellStyleModel {
  Color getBackground();

  Color getForeground();

  Font getFont();

  /** One of the SwingConstants alignments. */
  int getHorizontalAlignment();

  boolean isEditable();

  void setEditable(boolean editable);

  /** The editor of the cell, or null for the table's default editor. */
  JCCellEditor getCellEditor();

  /** The renderer of the cell, or null for the table's default renderer. */
  JCCellRenderer getCellRenderer();
}
