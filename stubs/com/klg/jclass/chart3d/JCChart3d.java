// Stand-in for the JClass class com.klg.jclass.chart3d.JCChart3d, written from the project's calls.
package com.klg.jclass.chart3d;

import com.klg.jclass.util.legend.JCLegend;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A plain 3D chart. It keeps its data views, plot area (axes, plot cube), header, footer and
 * legend, and draws the grid data of data view 0 as a wire frame seen from an angle: one line per
 * y value (series) in its colour, and across them the mesh. With the default actions added and
 * user changes allowed, dragging the mouse turns it.
 */
public class JCChart3d extends JComponent {

  /**
   * Draws the z grid of data view 0 as a wire frame, with the header and footer text and the
   * legend. paintGrid scales the z values between their smallest and largest values, leaving out
   * Double.MAX_VALUE and NaN as holes. It projects each grid point through the rotation and
   * elevation angles and the plot cube scales. It then draws one line across x for each y index,
   * using that index's grid colour or a blend from the shaded bottom colour to the shaded top
   * colour, and across these lines the mesh when elevation is meshed. A mouse drag changes the
   * rotation only after addAllDefaultActions and while user changes are allowed. The chart type,
   * the contour settings and the axes of the plot area do not affect the drawing.
   */
  private final List<Chart3dDataView> views = new ArrayList<Chart3dDataView>();
  private final JCChart3dArea area = new JCChart3dArea(this);
  private final JCLegend legend = new JCLegend();
  private final JLabel header = new JLabel();
  private final JLabel footer = new JLabel();
  private final ActionTable actionTable = new ActionTable();
  private boolean allowUserChanges = true;
  private int styleCount;
  private double rotation = Math.toRadians(35);
  private double elevationAngle = Math.toRadians(30);
  private int dragX = -1;

  public JCChart3d() {
    header.setVisible(false);
    footer.setVisible(false);
    setBackground(Color.white);
    setForeground(Color.black);
    setOpaque(true);
    setPreferredSize(new Dimension(400, 300));
    MouseAdapter turner = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        dragX = e.getX();
      }

      public void mouseDragged(MouseEvent e) {
        if (allowUserChanges && actionTable.defaultActions && dragX >= 0) {
          rotation += (e.getX() - dragX) * 0.01;
          dragX = e.getX();
          repaint();
        }
      }
    };
    addMouseListener(turner);
    addMouseMotionListener(turner);
  }

  int nextStyleIndex() {
    return styleCount++;
  }

  /** The data view of that index, or null when there is none. */
  public Chart3dDataView getDataView(int index) {
    return (index >= 0 && index < views.size()) ? views.get(index) : null;
  }

  public void addDataView(int index, int chartType) {
    views.add(Math.max(0, Math.min(index, views.size())), new Chart3dDataView(this, chartType));
  }

  public JCChart3dArea getChart3dArea() {
    return area;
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

  public ActionTable getActionTable() {
    return actionTable;
  }

  public void setAllowUserChanges(boolean allow) {
    this.allowUserChanges = allow;
  }

  /** Draws the chart at its current size onto g, without a window (e.g. for an image). */
  public void serverPaint(Graphics g) {
    paintChart((Graphics2D)g, getWidth(), getHeight());
  }

  protected void paintComponent(Graphics g) {
    paintChart((Graphics2D)g.create(), getWidth(), getHeight());
  }

  private void paintChart(Graphics2D g, int w, int h) {
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setColor(getBackground());
    g.fillRect(0, 0, w, h);
    g.setFont((getFont() != null) ? getFont() : new Font("Dialog", Font.PLAIN, 11));
    FontMetrics fm = g.getFontMetrics();
    int top = 5;
    int bottom = h - 5;
    if (header.isVisible() && header.getText() != null) {
      g.setColor(header.getForeground());
      g.drawString(header.getText(), (w - fm.stringWidth(header.getText())) / 2, top + fm.getAscent());
      top += fm.getHeight();
    }
    if (footer.isVisible() && footer.getText() != null) {
      g.setColor(footer.getForeground());
      g.drawString(footer.getText(), (w - fm.stringWidth(footer.getText())) / 2, bottom - fm.getDescent());
      bottom -= fm.getHeight();
    }
    Chart3dDataView view = getDataView(0);
    Chart3dGridDataModel model = (view == null) ? null : view.getElevationDataSource();
    double[][] z = null;
    String[] yLabels = null;
    String name = null;
    try {
      if (model != null) {
        z = model.getZValues();
        if (model instanceof LabelledChart3dGridDataModel) {
          yLabels = ((LabelledChart3dGridDataModel)model).getYLabels();
          name = view.getDataSourceName();
        }
      }
    }
    catch (RuntimeException ex) {
      z = null; // a model without data yet shows an empty chart
    }
    int legendWidth = legend.getLegendWidth(g, yLabels);
    int plotW = Math.max(10, w - 20 - legendWidth);
    int plotH = Math.max(10, bottom - top - 10);
    Color[] colors = null;
    if (z != null && z.length > 0 && z[0].length > 0) {
      colors = paintGrid(g, view, z, 10, top + 5, plotW, plotH);
    }
    legend.paintLegend(g, 10 + plotW, top + 5, name, yLabels, colors);
  }

  /** Draws z[x][y] as lines over x for each y, and across them the mesh; returns the y colours. */
  private Color[] paintGrid(Graphics2D g, Chart3dDataView view, double[][] z, int x0, int y0,
                            int width, int height) {
    int nx = z.length;
    int ny = z[0].length;
    double zmin = Double.POSITIVE_INFINITY;
    double zmax = Double.NEGATIVE_INFINITY;
    for (double[] column : z) {
      for (double v : column) {
        if (v != Double.MAX_VALUE && !Double.isNaN(v)) {
          zmin = Math.min(zmin, v);
          zmax = Math.max(zmax, v);
        }
      }
    }
    if (zmin > zmax) {
      return null;
    }
    if (zmin == zmax) {
      zmax = zmin + 1;
    }
    JCChart3dArea.PlotCube cube = area.getPlotCube();
    double scale = Math.min(width, height) * 0.45;
    int[][] sx = new int[nx][ny];
    int[][] sy = new int[nx][ny];
    for (int i = 0; i < nx; i++) {
      for (int j = 0; j < ny; j++) {
        double u = ((nx > 1) ? (double)i / (nx - 1) : 0.5) - 0.5;
        double v = ((ny > 1) ? (double)j / (ny - 1) : 0.5) - 0.5;
        double t = (z[i][j] == Double.MAX_VALUE) ? Double.NaN : (z[i][j] - zmin) / (zmax - zmin);
        u *= cube.getXScale();
        v *= cube.getYScale();
        t *= cube.getZScale();
        double px = u * Math.cos(rotation) - v * Math.sin(rotation);
        double depth = u * Math.sin(rotation) + v * Math.cos(rotation);
        sx[i][j] = x0 + width / 2 + (int)Math.round(px * scale * 1.4);
        sy[i][j] = Double.isNaN(t) ? Integer.MIN_VALUE
            : y0 + height / 2 + (int)Math.round(depth * scale * Math.sin(elevationAngle)
                                                 - (t - 0.5) * scale * Math.cos(elevationAngle));
      }
    }
    JCElevation elevation = view.getElevation();
    Color[] colors = new Color[ny];
    for (int j = 0; j < ny; j++) {
      Color c = view.getGridColor(-100, j);
      colors[j] = (c != null) ? c : blend(elevation.getShadedBottomColor(),
                                          elevation.getShadedTopColor(), (ny > 1) ? (double)j / (ny - 1) : 0);
      g.setColor(colors[j]);
      for (int i = 1; i < nx; i++) {
        if (sy[i - 1][j] != Integer.MIN_VALUE && sy[i][j] != Integer.MIN_VALUE) {
          g.drawLine(sx[i - 1][j], sy[i - 1][j], sx[i][j], sy[i][j]);
        }
      }
    }
    if (elevation.isMeshed()) {
      g.setColor(elevation.getMeshTopColor());
      for (int i = 0; i < nx; i++) {
        for (int j = 1; j < ny; j++) {
          if (sy[i][j - 1] != Integer.MIN_VALUE && sy[i][j] != Integer.MIN_VALUE) {
            g.drawLine(sx[i][j - 1], sy[i][j - 1], sx[i][j], sy[i][j]);
          }
        }
      }
    }
    return colors;
  }

  private static Color blend(Color a, Color b, double f) {
    if (a == null || b == null) {
      return Color.gray;
    }
    return new Color((int)(a.getRed() + (b.getRed() - a.getRed()) * f),
                     (int)(a.getGreen() + (b.getGreen() - a.getGreen()) * f),
                     (int)(a.getBlue() + (b.getBlue() - a.getBlue()) * f));
  }

  /** The user actions of the chart; with the default actions, dragging turns the chart. */
  public static class ActionTable {

    private boolean defaultActions;

    public void addAllDefaultActions() {
      defaultActions = true;
    }
  }
}
