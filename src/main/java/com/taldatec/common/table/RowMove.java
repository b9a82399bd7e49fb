package com.taldatec.common.table;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.data.JCVectorDataSource;

/**
 * Moves a block of rows of a table one row up (direction -1) or down
 * (direction 1), as an undoable edit. Creating the edit performs the move;
 * the selection follows the block.
 */
public class RowMove extends AbstractUndoableEdit {

  protected JCTable table;
  protected JCVectorDataSource model;
  protected int start_row;
  protected int num_rows;
  protected int direction;

  public RowMove(JCTable table, JCVectorDataSource model,
                 int start_row, int num_rows, int direction) {
    this.table = table;
    this.model = model;
    this.start_row = start_row;
    this.num_rows = num_rows;
    this.direction = direction;
    doit();
  }

  private void doit() {
    if (direction > 0) {
      // rows start_row.. end up one row later
      if (!model.moveRows(start_row, num_rows, start_row + 1 + num_rows)) {
        throw new CannotRedoException();
      }
      table.setSelection(start_row + 1, 0, start_row + num_rows, model.getNumColumns());
      renumberRows(start_row);
    }
    else {
      // rows start_row.. end up one row earlier
      if (!model.moveRows(start_row, num_rows, start_row - 1)) {
        throw new CannotRedoException();
      }
      table.setSelection(start_row - 1, 0, start_row + num_rows - 2, model.getNumColumns());
      renumberRows(start_row - 1);
    }
  }

  public void undo() {
    super.undo();
    if (direction > 0) {
      if (!model.moveRows(start_row + 1, num_rows, start_row)) {
        throw new CannotUndoException();
      }
      table.setSelection(start_row, 0, start_row + num_rows - 1, model.getNumColumns());
      renumberRows(start_row);
    }
    else {
      if (!model.moveRows(start_row - 1, num_rows, start_row + num_rows)) {
        throw new CannotUndoException();
      }
      table.setSelection(start_row, 0, start_row + num_rows - 1, model.getNumColumns());
      renumberRows(start_row - 1);
    }
  }

  public void redo() {
    super.redo();
    doit();
  }

  /**
   * Called after rows from the given one on have moved; subclasses whose row
   * labels are row numbers renumber them here.
   */
  protected void renumberRows(int startRow) {
  }
}
