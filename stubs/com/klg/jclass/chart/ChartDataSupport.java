// Stand-in for the JClass class com.klg.jclass.chart.ChartDataSupport, written from the project's calls.
package com.klg.jclass.chart;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A ChartDataManager that a data model keeps and fires its change events through.
 */
public class ChartDataSupport implements ChartDataManager {

  private final List<ChartDataListener> listeners = new CopyOnWriteArrayList<ChartDataListener>();

  public void addChartDataListener(ChartDataListener l) {
    listeners.add(l);
  }

  public void removeChartDataListener(ChartDataListener l) {
    listeners.remove(l);
  }

  public void fireChartDataEvent(int type, int series, int point) {
    fireChartDataEvent(new ChartDataEvent(this, type, series, point));
  }

  public void fireChartDataEvent(ChartDataEvent e) {
    for (ChartDataListener l : listeners) {
      l.chartDataChange(e);
    }
  }
}
