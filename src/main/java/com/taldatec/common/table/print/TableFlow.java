/*
 * Draws the rows of a JCTableView page by page as plain text: bold column labels with an underline
 * at the top of each page, then a fixed number of rows. Column widths are measured over all shown
 * rows on every page, so columns line up across pages. setCurrentTable must be called first.
 */
package com.taldatec.common.table.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * Lays a table out on pages: the column labels on top of each page, then as
 * many rows as fit, each column as wide as its widest text (shrunk to fit the
 * page width).
 */
public class TableFlow implements Printable {

  private static final int PADDING = 4;

  private JCTableView table;

  public void setCurrentTable(JCTableView table) {
    this.table = table;
  }

  public int print(Graphics g, PageFormat format, int pageIndex) {
    int[] rows = table.getRows();
    int[] columns = table.getColumns();
    Graphics2D g2 = (Graphics2D) g.create();
    try {
      g2.translate(format.getImageableX(), format.getImageableY());
      g2.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 8));
      FontMetrics fm = g2.getFontMetrics();
      int lineHeight = fm.getHeight() + 2;
      // One line per page is reserved for the labels. An imageable height of 700 with a line
      // height of 12 gives 58 lines, so 57 rows per page; there is always at least 1.
      int rowsPerPage = Math.max(1, (int) (format.getImageableHeight() / lineHeight) - 1);
      // A table with no rows still gets page 0, with labels only.
      if (pageIndex * rowsPerPage >= Math.max(rows.length, 1)) {
        return NO_SUCH_PAGE;
      }
      int[] widths = new int[columns.length];
      int total = 0;
      for (int c = 0; c < columns.length; c++) {
        widths[c] = fm.stringWidth(table.getColumnLabel(columns[c]));
        for (int r : rows) {
          widths[c] = Math.max(widths[c], fm.stringWidth(table.getText(r, columns[c])));
        }
        // PADDING is added on both sides, and text starts after the left padding.
        widths[c] += 2 * PADDING;
        total += widths[c];
      }
      // Only the horizontal scale shrinks, so a total width of 1000 on a page width of 500 draws
      // text at half width while row height stays the same.
      double scale = Math.min(1.0, format.getImageableWidth() / Math.max(total, 1));
      g2.scale(scale, 1.0);
      int y = fm.getAscent();
      g2.setColor(Color.black);
      g2.setFont(g2.getFont().deriveFont(Font.BOLD));
      // A row of -1 makes drawRow print the column labels.
      drawRow(g2, y, columns, widths, -1);
      g2.setFont(g2.getFont().deriveFont(Font.PLAIN));
      // The underline spans the unscaled total width, and the x scale fits it to the page width.
      g2.drawLine(0, y + fm.getDescent(), total, y + fm.getDescent());
      // Page k shows rows[k * rowsPerPage] onward, up to rowsPerPage view rows.
      int first = pageIndex * rowsPerPage;
      for (int i = first; (i < rows.length) && (i < first + rowsPerPage); i++) {
        y += lineHeight;
        drawRow(g2, y, columns, widths, rows[i]);
      }
      return PAGE_EXISTS;
    }
    finally {
      g2.dispose();
    }
  }

  private void drawRow(Graphics2D g, int y, int[] columns, int[] widths, int row) {
    int x = 0;
    for (int c = 0; c < columns.length; c++) {
      String text = (row < 0) ? table.getColumnLabel(columns[c]) : table.getText(row, columns[c]);
      g.drawString(text, x + PADDING, y);
      // x advances by the same measured widths on every row, so cells line up under their labels.
      x += widths[c];
    }
  }
}
