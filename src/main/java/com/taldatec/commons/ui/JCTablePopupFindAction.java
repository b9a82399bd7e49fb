/*
 * Searches a JCTable's cells row by row through its data view, using the inherited matches test.
 * It selects the first matching row and scrolls to it, wrapping around in either direction.
 */
package com.taldatec.commons.ui;

import java.awt.Component;
import java.util.Collection;

import javax.swing.JComponent;

import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.JCCellRange;

/**
 * Finds the rows of a table having a cell whose text contains the text
 * searched for, and selects them.
 */
public class JCTablePopupFindAction extends PopupFindAction {

  public JCTablePopupFindAction(boolean matchCase) {
    super(matchCase);
  }

  public boolean handles(Component component) {
    return component instanceof JCTable;
  }

  protected boolean find(JComponent component, String text, boolean forward,
                         boolean skipCurrent) {
    JCTable table = (JCTable) component;
    int rows = table.getNumRows();
    if (rows == 0) {
      return false;
    }
    int current = firstSelectedRow(table);
    // With nothing selected, the search starts at row 0 going forward or at the last row going
    // backward, and it includes that row because there is no current match to skip.
    int view = (current < 0) ? (forward ? 0 : rows - 1) : current;
    if ((current >= 0) && skipCurrent) {
      view += forward ? 1 : -1;
    }
    for (int i = 0; i < rows; i++) {
      int row = ((view + (forward ? i : -i)) % rows + rows) % rows;
      for (int col = 0; col < table.getNumColumns(); col++) {
        if (matches(table.getDataView().getObject(row, col), text)) {
          table.setRowSelection(row, row);
          table.makeRowVisible(row);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns the first selected view row, or -1.
   */
  private static int firstSelectedRow(JCTable table) {
    int first = -1;
    Collection cells = table.getSelectedCells();
    if (cells != null) {
      for (Object o : cells) {
        JCCellRange range = (JCCellRange) o;
        // Takes the lower end of each range, whose bounds may come in either order, and clamps a
        // negative bound to row 0.
        int row = Math.max(Math.min(range.start_row, range.end_row), 0);
        if ((first < 0) || (row < first)) {
          first = row;
        }
      }
    }
    return first;
  }
}
