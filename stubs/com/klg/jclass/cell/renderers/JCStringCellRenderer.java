// Stand-in for the JClass class com.klg.jclass.cell.renderers.JCStringCellRenderer, written from
// the project's calls: paints a cell's value as one line of text, in the colours, font and
// alignment of the cell's style.
package com.klg.jclass.cell.renderers;

import com.klg.jclass.cell.JCCellInfo;
import com.klg.jclass.cell.JCLightCellRenderer;
import com.klg.jclass.table.CellStyleModel;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class JCStringCellRenderer implements JCLightCellRenderer {

  public JCStringCellRenderer() {
  }

  public void draw(Graphics graphics, JCCellInfo cellInfo, Object value, boolean isSelected) {
    CellStyleModel style = (cellInfo != null) ? cellInfo.getCellStyle() : null;
    Rectangle r = graphics.getClipBounds();
    if (style != null && style.getFont() != null) {
      graphics.setFont(style.getFont());
    }
    Color fg = (style != null) ? style.getForeground() : null;
    if (isSelected) {
      fg = UIManager.getColor("Table.selectionForeground");
    }
    graphics.setColor(fg != null ? fg : Color.black);
    String text = (value == null) ? "" : value.toString().replace('\n', ' ');
    FontMetrics fm = graphics.getFontMetrics();
    int width = (r != null) ? r.x + r.width : fm.stringWidth(text) + 4;
    int height = (r != null) ? r.y + r.height : fm.getHeight();
    int align = (style != null) ? style.getHorizontalAlignment() : SwingConstants.LEFT;
    int x = 2;
    if (align == SwingConstants.RIGHT || align == SwingConstants.TRAILING) {
      x = width - fm.stringWidth(text) - 2;
    }
    else if (align == SwingConstants.CENTER) {
      x = (width - fm.stringWidth(text)) / 2;
    }
    graphics.drawString(text, x, (height - fm.getHeight()) / 2 + fm.getAscent());
  }
}
