// Stand-in for the JClass interface com.klg.jclass.chart.ChartDataManager, written from the project's calls.
package com.klg.jclass.chart;

/**
 * Keeps the listeners that hear of changes of chart data.
 */
public interface ChartDataManager {

  void addChartDataListener(ChartDataListener l);

  void removeChartDataListener(ChartDataListener l);
}
