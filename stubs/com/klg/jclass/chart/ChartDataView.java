// Stand-in for the JClass class com.klg.jclass.chart.ChartDataView, written from the project's calls.
package com.klg.jclass.chart;

import java.util.ArrayList;
import java.util.List;

/**
 * One set of data shown in a chart: its data source, chart type, x and y axes, the style of each
 * series, and the y value that marks a hole (a missing point).
 */
public class ChartDataView {

  private final JCChart chart;
  private ChartDataModel dataSource;
  private int chartType;
  private double holeValue = Double.MAX_VALUE;
  private final JCAxis xAxis;
  private final JCAxis yAxis;
  private final List<Series> series = new ArrayList<Series>();
  private String dataSourceName;
  private final ChartDataListener repainter = new ChartDataListener() {
    public void chartDataChange(ChartDataEvent e) {
      readName();
      chart.repaint();
    }
  };

  ChartDataView(JCChart chart, JCAxis xAxis, JCAxis yAxis) {
    this.chart = chart;
    this.xAxis = xAxis;
    this.yAxis = yAxis;
  }

  /** Shows the model; a ChartDataManageable model gets the chart repainted on its changes. */
  public void setDataSource(ChartDataModel model) {
    if (dataSource instanceof ChartDataManageable) {
      ((ChartDataManageable)dataSource).getChartDataManager().removeChartDataListener(repainter);
    }
    dataSource = model;
    if (model instanceof ChartDataManageable) {
      ((ChartDataManageable)model).getChartDataManager().addChartDataListener(repainter);
    }
    readName();
    chart.repaint();
  }

  /**
   * Reads the name of a labelled data source when it is set or tells of a change (on the thread
   * that changes it), so that painting does not ask for it.
   */
  private void readName() {
    if (dataSource instanceof LabelledChartDataModel) {
      try {
        dataSourceName = ((LabelledChartDataModel)dataSource).getDataSourceName();
      }
      catch (RuntimeException ex) {
        dataSourceName = null;
      }
    }
  }

  String getDataSourceName() {
    return dataSourceName;
  }

  public ChartDataModel getDataSource() {
    return dataSource;
  }

  public void setChartType(int chartType) {
    this.chartType = chartType;
  }

  public double getHoleValue() {
    return holeValue;
  }

  public void setHoleValue(double holeValue) {
    this.holeValue = holeValue;
  }

  public JCAxis getXAxis() {
    return xAxis;
  }

  public JCAxis getYAxis() {
    return yAxis;
  }

  /** The series of the given index; series get a default style when first asked for. */
  public Series getSeries(int index) {
    while (series.size() <= index) {
      series.add(new Series(JCChartStyle.makeDefault(chart)));
    }
    return series.get(index);
  }

  /** A series of a data view and its style. */
  public static class Series {

    private final JCChartStyle style;

    Series(JCChartStyle style) {
      this.style = style;
    }

    public JCChartStyle getStyle() {
      return style;
    }
  }
}
