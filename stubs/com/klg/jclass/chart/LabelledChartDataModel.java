// Stand-in for the JClass interface com.klg.jclass.chart.LabelledChartDataModel, written from the project's calls.
package com.klg.jclass.chart;

/**
 * Labels of a chart's data: one per point (x), one per series, and a name for all of it.
 */
public interface LabelledChartDataModel {

  String[] getPointLabels();

  String[] getSeriesLabels();

  String getDataSourceName();
}
