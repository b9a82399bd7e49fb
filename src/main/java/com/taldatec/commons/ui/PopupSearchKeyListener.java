package com.taldatec.commons.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;

/**
 * Starts a {@link PopupFindAction} when the user types a letter or digit
 * into the component, with that character as the text to find.
 */
public class PopupSearchKeyListener extends KeyAdapter {

  private PopupFindAction action;

  public PopupSearchKeyListener(PopupFindAction action) {
    this.action = action;
  }

  public void keyTyped(KeyEvent e) {
    char c = e.getKeyChar();
    if ((c == KeyEvent.CHAR_UNDEFINED) || !Character.isLetterOrDigit(c)
        || e.isControlDown() || e.isAltDown() || e.isMetaDown()) {
      return;
    }
    Object source = e.getSource();
    if (source instanceof JComponent) {
      e.consume();
      action.showPopup((JComponent) source, String.valueOf(c));
    }
  }
}
