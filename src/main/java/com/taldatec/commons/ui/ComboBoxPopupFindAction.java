/*
 * Searches a combo box's item texts with the inherited matches test and selects the first hit,
 * wrapping around the list in either direction.
 */
package com.taldatec.commons.ui;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Finds the items of a combo box whose text contains the text searched for,
 * and selects them.
 */
public class ComboBoxPopupFindAction extends PopupFindAction {

  public ComboBoxPopupFindAction(boolean matchCase) {
    super(matchCase);
  }

  public boolean handles(Component component) {
    return component instanceof JComboBox;
  }

  protected boolean find(JComponent component, String text, boolean forward,
                         boolean skipCurrent) {
    JComboBox box = (JComboBox) component;
    int n = box.getItemCount();
    if (n == 0) {
      return false;
    }
    int start = Math.max(box.getSelectedIndex(), 0);
    if (skipCurrent) {
      start += forward ? 1 : -1;
    }
    for (int i = 0; i < n; i++) {
      // Wraps in both directions: with 5 items, a start of 0 going backward and i = 1 give ((-1 %
      // 5) + 5) % 5 = 4. A selected index of -1 was first raised to 0.
      int index = ((start + (forward ? i : -i)) % n + n) % n;
      if (matches(box.getItemAt(index), text)) {
        box.setSelectedIndex(index);
        return true;
      }
    }
    return false;
  }
}
