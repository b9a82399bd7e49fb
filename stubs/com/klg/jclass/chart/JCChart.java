// Stand-in for the JClass class com.klg.jclass.chart.JCChart, written from the project's calls.
package com.klg.jclass.chart;

import com.klg.jclass.util.legend.JCLegend;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A plain 2D line chart. It keeps its data views (data source, axes, series styles), header,
 * footer and legend, and draws the series of data view 0 as lines (and symbols) over a grid.
 * Dragging the mouse across the plot zooms the x axis to the dragged range.
 */
public class JCChart extends JComponent {

  /**
   * Draws the series of data view 0 as lines and symbols over a five-step grid, with the header,
   * the footer and the legend around it. paintComponent, serverPaint and serverSnapshot all draw
   * through paintChart. paintChart also records the plot rectangle and the x range it showed, and
   * the mouse listener uses these to turn a drag of more than 3 pixels inside the plot into a zoom
   * of view 0's x axis. zoom and reset only set or clear an axis' zoomMin and zoomMax, which range
   * then uses in place of the data's range. Other data views and the chart area's depth, elevation
   * and rotation are kept but are not drawn.
   */
  private final List<JCAxis> xAxes = new ArrayList<JCAxis>();
  private final List<JCAxis> yAxes = new ArrayList<JCAxis>();
  private final List<ChartDataView> views = new ArrayList<ChartDataView>();
  private final JCChartArea chartArea = new JCChartArea(xAxes, yAxes);
  private final JCLegend legend = new JCLegend();
  private final JLabel header = new JLabel();
  private final JLabel footer = new JLabel();
  private final Map<Integer, EventTrigger> triggers = new HashMap<Integer, EventTrigger>();
  private int styleCount;

  /** Where the last drawing put the plot and which x range it showed, for zooming by mouse. */
  private Rectangle plot;
  private double shownXMin;
  private double shownXMax;
  private int dragStart = -1;

  public JCChart() {
    xAxes.add(new JCAxis(false));
    yAxes.add(new JCAxis(true));
    addDataView(0);
    header.setVisible(false);
    footer.setVisible(false);
    header.setHorizontalAlignment(JLabel.CENTER);
    footer.setHorizontalAlignment(JLabel.CENTER);
    setBackground(Color.white);
    setForeground(Color.black);
    setOpaque(true);
    setPreferredSize(new Dimension(400, 300));
    MouseAdapter zoomer = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        dragStart = (plot != null && plot.contains(e.getPoint())) ? e.getX() : -1;
      }

      public void mouseReleased(MouseEvent e) {
        if (dragStart >= 0 && Math.abs(e.getX() - dragStart) > 3 && plot.width > 0) {
          double from = toX(Math.min(dragStart, e.getX()));
          double to = toX(Math.max(dragStart, e.getX()));
          zoom(from, to, getDataView(0).getXAxis(), true);
        }
        dragStart = -1;
      }
    };
    addMouseListener(zoomer);
  }

  private double toX(int px) {
    return shownXMin + (px - plot.x) * (shownXMax - shownXMin) / plot.width;
  }

  int nextStyleIndex() {
    return styleCount++;
  }

  /** The data view of that index, or null when there is none. */
  public ChartDataView getDataView(int index) {
    return (index >= 0 && index < views.size()) ? views.get(index) : null;
  }

  public void addDataView(int index) {
    ChartDataView view = new ChartDataView(this, xAxes.get(0), yAxes.get(0));
    views.add(Math.max(0, Math.min(index, views.size())), view);
  }

  public JCChartArea getChartArea() {
    return chartArea;
  }

  public JCLegend getLegend() {
    return legend;
  }

  public JComponent getHeader() {
    return header;
  }

  public JComponent getFooter() {
    return footer;
  }

  /**
   * In JClass, a trigger binds a mouse button and its modifier keys to an action such as zooming.
   * This stub stores the trigger but never reads it, and it zooms on any plain drag instead.
   */
  public void setTrigger(int index, EventTrigger trigger) {
    triggers.put(Integer.valueOf(index), trigger);
  }

  /** Shows the axis from "from" to "to" (post: repaint at once). */
  public void zoom(double from, double to, JCAxis axis, boolean post) {
    axis.zoomMin = Double.valueOf(Math.min(from, to));
    axis.zoomMax = Double.valueOf(Math.max(from, to));
    if (post) {
      repaint();
    }
  }

  /** Undoes zooming: every axis shows its data's range again. */
  public void reset() {
    for (JCAxis axis : xAxes) {
      axis.zoomMin = axis.zoomMax = null;
    }
    for (JCAxis axis : yAxes) {
      axis.zoomMin = axis.zoomMax = null;
    }
    repaint();
  }

  /** Draws the chart at its current size onto g, without a window (e.g. for an image). */
  public void serverPaint(Graphics g) {
    paintChart((Graphics2D)g, getWidth(), getHeight());
  }

  /** A picture of the chart at its current size (400x300 when it has none). */
  public Image serverSnapshot() {
    int w = (getWidth() > 0) ? getWidth() : 400;
    int h = (getHeight() > 0) ? getHeight() : 300;
    BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    paintChart(g, w, h);
    g.dispose();
    return image;
  }

  protected void paintComponent(Graphics g) {
    paintChart((Graphics2D)g.create(), getWidth(), getHeight());
  }

  private void paintChart(Graphics2D g, int w, int h) {
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setColor(getBackground());
    g.fillRect(0, 0, w, h);
    Font font = (getFont() != null) ? getFont() : new Font("Dialog", Font.PLAIN, 11);
    g.setFont(font);
    FontMetrics fm = g.getFontMetrics();
    int top = 5 + paintTitle(g, header, w, 5, true);
    int bottom = h - 5 - paintTitle(g, footer, w, h - 5, false);

    ChartDataView view = getDataView(0);
    ChartDataModel model = (view == null) ? null : view.getDataSource();
    double[][] xs = null;
    double[][] ys = null;
    String[] seriesLabels = null;
    String[] pointLabels = null;
    String name = null;
    try {
      if (model != null) {
        int n = model.getNumSeries();
        xs = new double[n][];
        ys = new double[n][];
        for (int s = 0; s < n; s++) {
          xs[s] = model.getXSeries(s);
          ys[s] = model.getYSeries(s);
        }
        if (model instanceof LabelledChartDataModel) {
          seriesLabels = ((LabelledChartDataModel)model).getSeriesLabels();
          pointLabels = ((LabelledChartDataModel)model).getPointLabels();
          name = view.getDataSourceName();
        }
      }
    }
    catch (RuntimeException ex) {
      // a model without data yet shows an empty chart
      xs = ys = null;
    }

    int legendWidth = legend.getLegendWidth(g, seriesLabels);
    plot = new Rectangle(60, top + 10, Math.max(10, w - 80 - legendWidth),
                         Math.max(10, bottom - top - 10 - 2 * fm.getHeight() - 6));
    JCAxis xAxis = (view == null) ? xAxes.get(0) : view.getXAxis();
    JCAxis yAxis = (view == null) ? yAxes.get(0) : view.getYAxis();
    double hole = (view == null) ? Double.MAX_VALUE : view.getHoleValue();

    double[] xr = range(xs, Double.NaN, xAxis);
    double[] yr = range(ys, hole, yAxis);
    shownXMin = xr[0];
    shownXMax = xr[1];

    paintGrid(g, fm, xAxis, yAxis, xr, yr, xs, pointLabels);
    Color[] colors = null;
    if (xs != null) {
      colors = new Color[xs.length];
      for (int s = 0; s < xs.length; s++) {
        JCChartStyle style = view.getSeries(s).getStyle();
        colors[s] = style.getLineStyle().getColor();
        paintSeries(g, xs[s], ys[s], hole, style, xr, yr);
      }
    }
    legend.paintLegend(g, plot.x + plot.width + 10, plot.y, name, seriesLabels, colors);
  }

  /** Draws a visible title label centred at y (top: below y, else above); returns its height. */
  private int paintTitle(Graphics2D g, JLabel label, int w, int y, boolean top) {
    String text = label.getText();
    if (!label.isVisible() || text == null || text.length() == 0) {
      return 0;
    }
    Font f = (label.getFont() != null) ? label.getFont() : g.getFont();
    FontMetrics fm = g.getFontMetrics(f);
    int base = top ? y + fm.getAscent() : y - fm.getDescent();
    if (label.isOpaque()) {
      g.setColor(label.getBackground());
      g.fillRect(0, top ? y : y - fm.getHeight(), w, fm.getHeight());
    }
    g.setColor(label.getForeground());
    g.setFont(f);
    g.drawString(text, (w - fm.stringWidth(text)) / 2, base);
    return fm.getHeight();
  }

  /** The smallest and largest value (without holes), or the axis' zoomed range. */
  private static double[] range(double[][] series, double hole, JCAxis axis) {
    double min = Double.POSITIVE_INFINITY;
    double max = Double.NEGATIVE_INFINITY;
    if (series != null) {
      for (double[] values : series) {
        if (values == null) {
          continue;
        }
        for (double v : values) {
          if (v != hole && !Double.isNaN(v) && !Double.isInfinite(v)) {
            min = Math.min(min, v);
            max = Math.max(max, v);
          }
        }
      }
    }
    if (axis.zoomMin != null) {
      min = axis.zoomMin.doubleValue();
      max = axis.zoomMax.doubleValue();
    }
    if (min > max) {
      min = 0;
      max = 1;
    }
    if (min == max) {
      min -= 1;
      max += 1;
    }
    return new double[] {min, max};
  }

  private int px(double x, double[] xr) {
    return plot.x + (int)Math.round((x - xr[0]) * plot.width / (xr[1] - xr[0]));
  }

  private int py(double y, double[] yr) {
    return plot.y + plot.height - (int)Math.round((y - yr[0]) * plot.height / (yr[1] - yr[0]));
  }

  private void paintGrid(Graphics2D g, FontMetrics fm, JCAxis xAxis, JCAxis yAxis,
                         double[] xr, double[] yr, double[][] xs, String[] pointLabels) {
    DecimalFormat number = new DecimalFormat("#,##0.##");
    int ticks = 5;
    for (int i = 0; i <= ticks; i++) {
      double yv = yr[0] + i * (yr[1] - yr[0]) / ticks;
      int y = py(yv, yr);
      if (yAxis.isGridVisible()) {
        g.setColor(yAxis.getGridStyle().getLineStyle().getColor());
        g.drawLine(plot.x, y, plot.x + plot.width, y);
      }
      g.setColor(getForeground());
      String label = number.format(yv);
      g.drawString(label, plot.x - 4 - fm.stringWidth(label), y + fm.getAscent() / 2);
    }
    // With point labels, ticks sit on (some of) the points and show their labels; else they
    // divide the range and show the numbers.
    boolean byPoint = xAxis.getAnnotationMethod() == JCAxis.POINT_LABELS && pointLabels != null
        && xs != null && xs.length > 0 && xs[0] != null && xs[0].length > 0;
    int n = byPoint ? Math.min(xs[0].length, pointLabels.length) : ticks + 1;
    int step = byPoint ? Math.max(1, (n + ticks - 1) / ticks) : 1;
    for (int i = 0; i < n; i += step) {
      double xv = byPoint ? xs[0][i] : xr[0] + i * (xr[1] - xr[0]) / ticks;
      if (xv < xr[0] || xv > xr[1]) {
        continue;
      }
      int x = px(xv, xr);
      if (xAxis.isGridVisible()) {
        g.setColor(xAxis.getGridStyle().getLineStyle().getColor());
        g.drawLine(x, plot.y, x, plot.y + plot.height);
      }
      g.setColor(getForeground());
      String label = (byPoint && pointLabels[i] != null) ? pointLabels[i] : number.format(xv);
      g.drawString(label, x - fm.stringWidth(label) / 2, plot.y + plot.height + fm.getHeight());
    }
    g.setColor(getForeground());
    g.drawRect(plot.x, plot.y, plot.width, plot.height);
    if (xAxis.getTitle().isVisible()) {
      String t = xAxis.getTitle().getText();
      g.drawString(t, plot.x + (plot.width - fm.stringWidth(t)) / 2,
                   plot.y + plot.height + 2 * fm.getHeight() + 2);
    }
    if (yAxis.getTitle().isVisible()) {
      g.drawString(yAxis.getTitle().getText(), 4, plot.y - 4);
    }
  }

  private void paintSeries(Graphics2D g, double[] xs, double[] ys, double hole, JCChartStyle style,
                           double[] xr, double[] yr) {
    if (xs == null || ys == null) {
      return;
    }
    JCLineStyle line = style.getLineStyle();
    JCSymbolStyle symbol = style.getSymbolStyle();
    Stroke old = g.getStroke();
    float width = Math.max(1, line.getWidth());
    g.setStroke((line.getPattern() <= 1) ? new BasicStroke(width)
        : new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                          new float[] {4f * line.getPattern(), 4f}, 0f));
    {
      Graphics2D clip = (Graphics2D)g.create();
      clip.clip(plot);
      int prevX = 0;
      int prevY = 0;
      boolean prev = false;
      for (int i = 0; i < xs.length && i < ys.length; i++) {
        if (ys[i] == hole || Double.isNaN(ys[i])) {
          prev = false;
          continue;
        }
        int x = px(xs[i], xr);
        int y = py(ys[i], yr);
        if (prev && line.getPattern() != 0) {
          clip.setColor(line.getColor());
          clip.drawLine(prevX, prevY, x, y);
        }
        if (symbol.getShape() != 0 && symbol.getSize() > 0) {
          int s = symbol.getSize();
          clip.setColor(symbol.getColor());
          if (symbol.getShape() == 1) {
            clip.fillOval(x - s / 2, y - s / 2, s, s);
          } else if (symbol.getShape() == 2) {
            clip.fillRect(x - s / 2, y - s / 2, s, s);
          } else {
            clip.drawLine(x - s / 2, y - s / 2, x + s / 2, y + s / 2);
            clip.drawLine(x - s / 2, y + s / 2, x + s / 2, y - s / 2);
          }
        }
        prevX = x;
        prevY = y;
        prev = true;
      }
      clip.dispose();
    }
    g.setStroke(old);
  }
}
