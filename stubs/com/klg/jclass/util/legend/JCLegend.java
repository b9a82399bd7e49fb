// Stand-in for the JClass class com.klg.jclass.util.legend.JCLegend, written from the project's calls.
package com.klg.jclass.util.legend;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * The legend of a chart: whether shown, where (anchor), its orientation, font and colours. The
 * chart that owns it draws it with paintLegend: a colour mark and the label of each entry.
 */
public class JCLegend extends JComponent {

  public static final int VERTICAL = 1;
  public static final int HORIZONTAL = 0;

  private int anchor;
  private int orientation = VERTICAL;

  public JCLegend() {
    setVisible(false);
    setForeground(Color.black);
    setBackground(Color.white);
    setFont(new Font("Dialog", Font.PLAIN, 11));
  }

  public int getAnchor() {
    return anchor;
  }

  public void setAnchor(int anchor) {
    this.anchor = anchor;
  }

  public int getOrientation() {
    return orientation;
  }

  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }

  private Font legendFont() {
    return (getFont() != null) ? getFont() : new Font("Dialog", Font.PLAIN, 11);
  }

  /** The width the legend needs for these labels (0 when it is not shown). */
  public int getLegendWidth(Graphics g, String[] labels) {
    if (!isVisible() || labels == null || labels.length == 0) {
      return 0;
    }
    FontMetrics fm = g.getFontMetrics(legendFont());
    int width = 0;
    for (String label : labels) {
      width = Math.max(width, fm.stringWidth(String.valueOf(label)));
    }
    return width + 30;
  }

  /**
   * Draws the entries from (x, y) down, under a title when one is given: a mark in the entry's
   * colour, then its label.
   */
  public void paintLegend(Graphics g, int x, int y, String title, String[] labels, Color[] colors) {
    if (!isVisible() || labels == null) {
      return;
    }
    g.setFont(legendFont());
    FontMetrics fm = g.getFontMetrics();
    int line = fm.getHeight();
    if (title != null && title.length() > 0) {
      g.setColor(getForeground());
      g.drawString(title, x + 4, y + fm.getAscent());
      y += line + 2;
    }
    if (isOpaque()) {
      g.setColor(getBackground());
      g.fillRect(x, y, getLegendWidth(g, labels), line * labels.length + 4);
    }
    for (int i = 0; i < labels.length; i++) {
      int ly = y + 2 + i * line;
      g.setColor((colors != null && i < colors.length && colors[i] != null) ? colors[i] : Color.gray);
      g.fillRect(x + 4, ly + line / 2 - 4, 12, 8);
      g.setColor(getForeground());
      g.drawString(String.valueOf(labels[i]), x + 22, ly + fm.getAscent());
    }
  }
}
