package com.taldatec.common.base.io;

import java.util.EventListener;

/**
 * Receives the events of a monitored stream.
 */
public interface StreamListener extends EventListener {

  void streamEvent(StreamEvent e);
}
