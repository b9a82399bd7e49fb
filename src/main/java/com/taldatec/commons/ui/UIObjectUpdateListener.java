package com.taldatec.commons.ui;

/**
 * Told by an editor panel when the object it edits is to be changed.
 */
public interface UIObjectUpdateListener {

  /**
   * Whether the edited object may replace the original one.
   *
   * @param source the editor.
   * @param updatedObject the object as edited.
   * @param originalObject the object as it was.
   */
  boolean uiObjectVerification(Object source, Object updatedObject, Object originalObject);

  /**
   * The object was changed by the editor; returns whether the change was taken.
   */
  boolean uiObjectUpdated(Object source, Object object);
}
