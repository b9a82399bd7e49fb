package com.taldatec.common.table;

import javax.swing.JTable;

import com.klg.jclass.table.JCResizeCellEvent;
import com.klg.jclass.table.JCResizeCellMotionListener;

/**
 * Makes resizing a column of a table behave like in a Swing table with the
 * given auto resize mode (for example {@link JTable#AUTO_RESIZE_OFF} or
 * {@link JTable#AUTO_RESIZE_SUBSEQUENT_COLUMNS}): other columns give or take
 * the width the resized one takes or gives.
 */
public class JTableColumnResizeEmulator implements JCResizeCellMotionListener {

  private int mode;

  /**
   * @param mode a Swing table auto resize mode.
   */
  public JTableColumnResizeEmulator(int mode) {
    this.mode = mode;
  }

  public void resizeCellMotion(JCResizeCellEvent event) {
    JTable cells = event.getTable().getCellAreaHandler().getCellArea();
    if (cells.getAutoResizeMode() != mode) {
      cells.setAutoResizeMode(mode);
    }
  }
}
