/*
 * Keeps past expressions in an editable combo box. It rebuilds the history with the typed
 * expression first, then earlier entries without duplicates, capped at MAX_ENTRIES.
 */
package com.taldatec.common;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

/**
 * An editable combo box holding the last expressions entered, the current one
 * first.
 */
class ExpressionHistory extends JComboBox {

  static final int MAX_ENTRIES = 20;

  ExpressionHistory() {
    setEditable(true);
  }

  void setExpressions(List<String> expressions) {
    removeAllItems();
    if (expressions != null) {
      for (String s : expressions) {
        // Null and empty strings are dropped, so they never appear as entries.
        if ((s != null) && (s.length() > 0)) {
          addItem(s);
        }
      }
    }
    if (getItemCount() > 0) {
      setSelectedIndex(0);
    }
  }

  String getExpression() {
    Object item = getEditor().getItem();
    return (item == null) ? "" : item.toString();
  }

  /**
   * Returns the history with the current expression first.
   */
  String[] getExpressions() {
    List<String> list = new ArrayList<String>();
    String current = getExpression();
    if (current.length() > 0) {
      list.add(current);
    }
    // The cap counts the current expression: with 25 items and a new typed one, the result holds
    // it plus the first 19 distinct items.
    for (int i = 0; (i < getItemCount()) && (list.size() < MAX_ENTRIES); i++) {
      String s = getItemAt(i).toString();
      if (!list.contains(s)) {
        list.add(s);
      }
    }
    return list.toArray(new String[0]);
  }
}
