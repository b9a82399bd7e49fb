package com.taldatec.common;

import java.util.List;
import java.util.Vector;

import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * The undo/redo history of a panel's edits. It keeps at most
 * {@link #getMaximumNumberOfChanges()} edits (set from the preferences for all
 * managers created after).
 */
public class ChangeManager extends UndoManager {

  private static int maximumNumberOfChanges = 100;

  public ChangeManager() {
    setLimit(maximumNumberOfChanges);
  }

  public static int getMaximumNumberOfChanges() {
    return maximumNumberOfChanges;
  }

  public static void setMaximumNumberOfChanges(int max) {
    maximumNumberOfChanges = max;
  }

  /**
   * Drops all edits.
   */
  public synchronized void reset() {
    discardAllEdits();
  }

  /**
   * Returns the edits in effect (done and not undone), oldest first.
   */
  public synchronized Vector getChanges() {
    Vector changes = new Vector(edits.size());
    for (UndoableEdit edit : edits) {
      if (edit.canUndo()) {
        changes.addElement(edit);
      }
    }
    return changes;
  }

  /**
   * Returns the edits in effect, oldest first.
   */
  public List getCurrentChanges() {
    return getChanges();
  }
}
