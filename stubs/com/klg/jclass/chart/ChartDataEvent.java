// Stand-in for the JClass class com.klg.jclass.chart.ChartDataEvent, written from the project's calls.
package com.klg.jclass.chart;

import java.util.EventObject;

/**
 * Tells that chart data changed: a type code of what changed, and the series and point (-1 for
 * all) it concerns.
 */
public class ChartDataEvent extends EventObject {

  private int type;
  private int series;
  private int point;

  public ChartDataEvent(Object source, int type, int series, int point) {
    super(source);
    this.type = type;
    this.series = series;
    this.point = point;
  }
}
