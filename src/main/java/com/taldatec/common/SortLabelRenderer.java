/*
 * Wraps another header renderer: that renderer builds the component, and when it is a JLabel this
 * class reads the column's label from the JCTable's data view and sets an up or down arrow from
 * the SortLabel's direction. The two arrow icons are drawn once as static images and shared by
 * every instance. A label that is not a SortLabel, or a column outside the data view, gets no
 * arrow.
 */
package com.taldatec.common;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import com.klg.jclass.table.JCTable;

/**
 * Renders the column headers of a table sorted by a {@link TableSorter}: the
 * label's text with an arrow for the direction of its {@link SortLabel}.
 */
public class SortLabelRenderer implements TableCellRenderer {

  public static final ImageIcon ascendingIcon = new ImageIcon(arrow(true));
  public static final ImageIcon descendingIcon = new ImageIcon(arrow(false));

  private JCTable table;
  private TableCellRenderer renderer;

  /**
   * @param table the table whose column labels are shown.
   * @param renderer the header renderer that paints the text.
   */
  public SortLabelRenderer(JCTable table, TableCellRenderer renderer) {
    this.table = table;
    this.renderer = renderer;
  }

  public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column) {
    Component c = renderer.getTableCellRendererComponent(t, value, isSelected, hasFocus,
                                                         row, column);
    if (c instanceof JLabel) {
      JLabel label = (JLabel) c;
      Object o = null;
      // A column of -1 or past the data view's column count leaves o null, so the header is drawn
      // as unsorted.
      if ((table.getDataView() != null) && (column >= 0)
          && (column < table.getDataView().getNumColumns())) {
        o = table.getDataView().getTableColumnLabel(column);
      }
      int direction = (o instanceof SortLabel) ? ((SortLabel) o).getDirection()
          : SortLabel.UNSORTED;
      // Null removes any icon already on the component, so an unsorted column shows only its text.
      label.setIcon((direction == SortLabel.ASCENDING) ? ascendingIcon
                    : (direction == SortLabel.DESCENDING) ? descendingIcon : null);
      // LEADING puts the text before the icon, so the arrow follows the header text.
      label.setHorizontalTextPosition(SwingConstants.LEADING);
    }
    return c;
  }

  /**
   * Draws a 9 by 6 triangle on a transparent image: up has its base along y=5 and its tip at
   * (4,0), down has its base along y=0 and its tip at (4,5).
   */
  private static BufferedImage arrow(boolean up) {
    BufferedImage image = new BufferedImage(9, 6, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setColor(Color.darkGray);
    if (up) {
      g.fillPolygon(new int[] {0, 4, 8}, new int[] {5, 0, 5}, 3);
    }
    else {
      g.fillPolygon(new int[] {0, 4, 8}, new int[] {0, 5, 0}, 3);
    }
    g.dispose();
    return image;
  }
}
