package com.taldatec.explorer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The <code>ObserverTab</code> is the common interface for all
 * tabs attachable to the observer frame's tab panel.
 */
public interface ObserverTab extends ActionListener {

  String RUNNING = "Running";
  String STOPPED = "Stopped";

  public void actionPerformed(ActionEvent actionEvent);
}
