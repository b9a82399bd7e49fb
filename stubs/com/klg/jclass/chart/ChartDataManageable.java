// Stand-in for the JClass interface com.klg.jclass.chart.ChartDataManageable, written from the project's calls.
package com.klg.jclass.chart;

/**
 * A data model that tells the charts showing it of changes, through its manager.
 */
public interface ChartDataManageable {

  ChartDataManager getChartDataManager();
}
