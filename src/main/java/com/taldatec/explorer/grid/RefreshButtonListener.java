package com.taldatec.explorer.grid;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Refreshes all rows of the grid from the agent.
 */
final class RefreshButtonListener implements ActionListener {

  private MIBGridTablePanel panel;

  RefreshButtonListener(MIBGridTablePanel panel) {
    this.panel = panel;
  }

  public final void actionPerformed(ActionEvent e) {
    panel.treeData.requeryAll(panel.grid.getDataModelListener());
  }
}
