package com.taldatec.commons.ui;

import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

/**
 * Edits done together, undone and redone as one: undo undoes them in reverse
 * order, redo redoes them in order. Unlike a compound edit, it takes no edits
 * added to an undo manager after it.
 */
public class UndoableEditTransaction extends AbstractUndoableEdit {

  private Vector edits = new Vector();

  /**
   * Adds an edit already done.
   */
  public void add(UndoableEdit edit) {
    edits.addElement(edit);
  }

  public void undo() throws CannotUndoException {
    super.undo();
    for (int i = edits.size() - 1; i >= 0; i--) {
      ((UndoableEdit) edits.elementAt(i)).undo();
    }
  }

  public void redo() throws CannotRedoException {
    super.redo();
    for (int i = 0; i < edits.size(); i++) {
      ((UndoableEdit) edits.elementAt(i)).redo();
    }
  }

  public void die() {
    for (int i = edits.size() - 1; i >= 0; i--) {
      ((UndoableEdit) edits.elementAt(i)).die();
    }
    super.die();
  }
}
