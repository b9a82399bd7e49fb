// Stand-in for the JClass class com.klg.jclass.chart3d.event.Chart3dDataSupport, written from the project's calls.
package com.klg.jclass.chart3d.event;

import com.klg.jclass.chart3d.JCData3dIndex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A Chart3dDataManager that a data model keeps and fires its change events through.
 */
public class Chart3dDataSupport implements Chart3dDataManager {

  private final List<Chart3dDataListener> listeners = new CopyOnWriteArrayList<Chart3dDataListener>();

  public void addChart3dDataListener(Chart3dDataListener l) {
    listeners.add(l);
  }

  public void removeChart3dDataListener(Chart3dDataListener l) {
    listeners.remove(l);
  }

  public void fireChart3dDataEvent(int type, JCData3dIndex index) {
    fireChart3dDataEvent(new Chart3dGridDataEvent(this, type, index));
  }

  public void fireChart3dDataEvent(Chart3dGridDataEvent e) {
    for (Chart3dDataListener l : listeners) {
      l.chart3dDataChange(e);
    }
  }
}
