// Stand-in for the JClass class com.klg.jclass.table.JCCellStyle, written from the project's
// calls: a cell style that the table applies to cells, rows or columns.
package com.klg.jclass.table;

import com.klg.jclass.cell.JCCellEditor;
import com.klg.jclass.cell.JCCellRenderer;

import java.awt.Color;
import java.awt.Font;

import javax.swing.SwingConstants;

public class JCCellStyle implements CellStyleModel {

  private Color background = Color.white;
  private Color foreground = Color.black;
  private Font font;
  private int horizontalAlignment = SwingConstants.LEFT;
  private boolean editable = true;
  private JCCellEditor cellEditor;
  private JCCellRenderer cellRenderer;

  public JCCellStyle() {
  }

  /** A copy of the given style. */
  public JCCellStyle(CellStyleModel style) {
    if (style != null) {
      background = style.getBackground();
      foreground = style.getForeground();
      font = style.getFont();
      horizontalAlignment = style.getHorizontalAlignment();
      editable = style.isEditable();
      cellEditor = style.getCellEditor();
      cellRenderer = style.getCellRenderer();
    }
  }

  public Color getBackground() {
    return background;
  }

  public void setBackground(Color background) {
    this.background = background;
  }

  public Color getForeground() {
    return foreground;
  }

  public void setForeground(Color foreground) {
    this.foreground = foreground;
  }

  public Font getFont() {
    return font;
  }

  public void setFont(Font font) {
    this.font = font;
  }

  public int getHorizontalAlignment() {
    return horizontalAlignment;
  }

  public void setHorizontalAlignment(int horizontalAlignment) {
    this.horizontalAlignment = horizontalAlignment;
  }

  public boolean isEditable() {
    return editable;
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  public JCCellEditor getCellEditor() {
    return cellEditor;
  }

  public void setCellEditor(JCCellEditor cellEditor) {
    this.cellEditor = cellEditor;
  }

  public JCCellRenderer getCellRenderer() {
    return cellRenderer;
  }

  public void setCellRenderer(JCCellRenderer cellRenderer) {
    this.cellRenderer = cellRenderer;
  }
}
