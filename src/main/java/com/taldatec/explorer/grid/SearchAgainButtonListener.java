/*
 * Forwards every action event to the panel's findAgain method; the event is ignored and the
 * listener keeps only the panel reference.
 */
package com.taldatec.explorer.grid;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Searches again with the last search expression.
 */
final class SearchAgainButtonListener implements ActionListener {

  private MIBGridTablePanel panel;

  SearchAgainButtonListener(MIBGridTablePanel panel) {
    this.panel = panel;
  }

  public final void actionPerformed(ActionEvent e) {
    panel.findAgain();
  }
}
