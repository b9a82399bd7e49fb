package com.taldatec.common.base.io;

import java.util.Vector;

/**
 * The listener list of a monitored stream. Listeners may be added and removed while an event is
 * delivered: the list is replaced, never changed in place.
 */
final class StreamEventSupport {

  private Object source;
  private Vector listeners;

  StreamEventSupport(Object source) {
    this.source = source;
  }

  synchronized void add(StreamListener l) {
    Vector v = (listeners == null) ? new Vector(2) : (Vector) listeners.clone();
    if (!v.contains(l)) {
      v.addElement(l);
      listeners = v;
    }
  }

  synchronized void remove(StreamListener l) {
    if ((listeners != null) && listeners.contains(l)) {
      Vector v = (Vector) listeners.clone();
      v.removeElement(l);
      listeners = v;
    }
  }

  void fire(int bytesTransferred) {
    Vector v = listeners;
    if (v != null) {
      StreamEvent e = new StreamEvent(source, bytesTransferred);
      for (int i = 0; i < v.size(); i++) {
        ((StreamListener) v.elementAt(i)).streamEvent(e);
      }
    }
  }
}
