// Stand-in for the JClass class com.klg.jclass.chart3d.Chart3dDataView, written from the project's calls.
package com.klg.jclass.chart3d;

import com.klg.jclass.chart3d.event.Chart3dDataListener;
import com.klg.jclass.chart3d.event.Chart3dDataManager;
import com.klg.jclass.chart3d.event.Chart3dGridDataEvent;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * The data shown in a 3D chart: its grid data source (elevation), chart type, how the surface and
 * contours are drawn, and colours given to single grid lines (x or y index -100 meaning all).
 */
public class Chart3dDataView {

  private final JCChart3d chart;
  private Chart3dGridDataModel elevationDataSource;
  private int chartType;
  private final JCElevation elevation = new JCElevation();
  private final JCContour contour = new JCContour();
  private final Map<String, Color> gridColors = new HashMap<String, Color>();
  private String dataSourceName;
  private final Chart3dDataListener repainter = new Chart3dDataListener() {
    public void chart3dDataChange(Chart3dGridDataEvent e) {
      readName();
      chart.repaint();
    }
  };

  Chart3dDataView(JCChart3d chart, int chartType) {
    this.chart = chart;
    this.chartType = chartType;
  }

  /** Shows the model; a Chart3dDataManager model gets the chart repainted on its changes. */
  public void setElevationDataSource(Chart3dGridDataModel model) {
    if (elevationDataSource instanceof Chart3dDataManager) {
      ((Chart3dDataManager)elevationDataSource).removeChart3dDataListener(repainter);
    }
    elevationDataSource = model;
    if (model instanceof Chart3dDataManager) {
      ((Chart3dDataManager)model).addChart3dDataListener(repainter);
    }
    readName();
    chart.repaint();
  }

  /**
   * Reads the name of a labelled data source when it is set or tells of a change (on the thread
   * that changes it), so that painting does not ask for it.
   */
  private void readName() {
    if (elevationDataSource instanceof LabelledChart3dGridDataModel) {
      try {
        dataSourceName = ((LabelledChart3dGridDataModel)elevationDataSource).getDataSourceName();
      }
      catch (RuntimeException ex) {
        dataSourceName = null;
      }
    }
  }

  String getDataSourceName() {
    return dataSourceName;
  }

  public Chart3dGridDataModel getElevationDataSource() {
    return elevationDataSource;
  }

  public void setChartType(int chartType) {
    this.chartType = chartType;
  }

  public JCElevation getElevation() {
    return elevation;
  }

  public JCContour getContour() {
    return contour;
  }

  public void addGridColor(int x, int y, Color color) {
    gridColors.put(x + "," + y, color);
  }

  public void removeGridColor(int x, int y) {
    gridColors.remove(x + "," + y);
  }

  /** The colour given to the grid line of x and y (either may be -100 for all), or null. */
  public Color getGridColor(int x, int y) {
    Color c = gridColors.get(x + "," + y);
    if (c == null) {
      c = gridColors.get("-100," + y);
    }
    if (c == null) {
      c = gridColors.get(x + ",-100");
    }
    return c;
  }
}
