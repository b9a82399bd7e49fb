// Stand-in for the JClass interface com.klg.jclass.chart.ChartDataModel, written from the project's calls.
package com.klg.jclass.chart;

/**
 * The data of a chart: series of y values over x values.
 */
public interface ChartDataModel {

  double[] getXSeries(int series);

  double[] getYSeries(int series);

  int getNumSeries();
}
