// Part of the stand-in for the JClass chart (com.klg.jclass.chart): hears of changed chart data.
package com.klg.jclass.chart;

import java.util.EventListener;

public interface ChartDataListener extends EventListener {

  void chartDataChange(ChartDataEvent e);
}
