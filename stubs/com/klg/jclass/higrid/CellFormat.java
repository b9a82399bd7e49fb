// Stand-in for the JClass class com.klg.jclass.higrid.CellFormat, written from the project's calls.
package com.klg.jclass.higrid;

import java.awt.Color;
import java.awt.Font;

/**
 * How one cell of a row format is shown: the column it shows (name), a fixed text (headers),
 * font, width, colours, border, whether it can be edited and with which editor.
 */
public class CellFormat {

  private String name;
  private String text;
  private Font font = new Font("Dialog", Font.PLAIN, 12);
  private int width = 60;
  private Color background;
  private Color foreground;
  private int borderStyle;
  private String cellEditorName;
  private boolean editable;

  public CellFormat(String name, String text) {
    this.name = name;
    this.text = text;
  }

  public String getName() {
    return name;
  }

  public String getText() {
    return text;
  }

  public Font getFont() {
    return font;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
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

  public void setBorderStyle(int borderStyle) {
    this.borderStyle = borderStyle;
  }

  public String getCellEditorName() {
    return cellEditorName;
  }

  public void setCellEditorName(String cellEditorName) {
    this.cellEditorName = cellEditorName;
  }

  public boolean isEditable() {
    return editable;
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }
}
