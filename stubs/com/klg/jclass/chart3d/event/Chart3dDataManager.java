// Stand-in for the JClass interface com.klg.jclass.chart3d.event.Chart3dDataManager, written from the project's calls.
package com.klg.jclass.chart3d.event;

/**
 * Keeps the listeners that hear of changes of 3D chart data.
 */
public interface Chart3dDataManager {

  void addChart3dDataListener(Chart3dDataListener l);

  void removeChart3dDataListener(Chart3dDataListener l);
}
