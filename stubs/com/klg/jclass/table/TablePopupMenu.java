// Stand-in for the JClass class com.klg.jclass.table.TablePopupMenu, written from the project's
// calls: the popup menu of a table, to which items are added by label.
package com.klg.jclass.table;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class TablePopupMenu extends JPopupMenu {

  private final JCTable table;

  public TablePopupMenu(JCTable table) {
    this.table = table;
  }

  public JCTable getTable() {
    return table;
  }

  /** Adds an item whose action command is its label. */
  public JMenuItem addItem(String label, ActionListener listener) {
    JMenuItem item = new JMenuItem(label);
    item.setActionCommand(label);
    if (listener != null) {
      item.addActionListener(listener);
    }
    add(item);
    return item;
  }
}
