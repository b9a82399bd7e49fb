/*
 * Calls find on the panel given at construction for each action event, ignoring the event, so any
 * action source triggers it.
 */
package com.taldatec.explorer.grid;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the search dialog of the grid.
 */
final class SearchButtonListener implements ActionListener {

  private MIBGridTablePanel panel;

  SearchButtonListener(MIBGridTablePanel panel) {
    this.panel = panel;
  }

  public final void actionPerformed(ActionEvent e) {
    panel.find();
  }
}
