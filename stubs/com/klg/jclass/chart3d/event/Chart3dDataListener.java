// Stand-in for the JClass interface com.klg.jclass.chart3d.event.Chart3dDataListener, written from the project's calls.
package com.klg.jclass.chart3d.event;

import java.util.EventListener;

/**
 * Hears of changed data of a 3D chart.
 */
public interface Chart3dDataListener extends EventListener {

  void chart3dDataChange(Chart3dGridDataEvent e);
}
