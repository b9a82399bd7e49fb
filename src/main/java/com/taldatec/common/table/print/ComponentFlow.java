/*
 * Prints a single page: the component is drawn into a copy of the graphics that is moved to the
 * imageable origin and shrunk to fit.
 */
package com.taldatec.common.table.print;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * Prints a component (a chart) on one page, scaled to fit the page.
 */
public class ComponentFlow implements Printable {

  private Component component;

  public void setComponent(Component component) {
    this.component = component;
  }

  public int print(Graphics g, PageFormat format, int pageIndex) {
    if ((pageIndex > 0) || (component == null)) {
      return NO_SUCH_PAGE;
    }
    Graphics2D g2 = (Graphics2D) g.create();
    try {
      g2.translate(format.getImageableX(), format.getImageableY());
      // A 1000-pixel-wide component on a 500-point imageable width gives a scale of 0.5. Capped at
      // 1, so the component is never enlarged; max(…, 1) avoids dividing by zero.
      double scale = Math.min(1.0, Math.min(
          format.getImageableWidth() / Math.max(component.getWidth(), 1),
          format.getImageableHeight() / Math.max(component.getHeight(), 1)));
      g2.scale(scale, scale);
      component.printAll(g2);
      return PAGE_EXISTS;
    }
    finally {
      // Disposing the copy keeps the translate and scale off the caller's graphics.
      g2.dispose();
    }
  }
}
