package com.taldatec.explorer.ber;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Item listener that updates the enabled state of buttons.
 *
 */
final class ButtonEnableListener implements ItemListener {

  private BERLogPanel panel;

  ButtonEnableListener(BERLogPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void itemStateChanged(ItemEvent e) {
    // The capture toggle's state switches the panel's capturing.
    panel.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
  }

}
