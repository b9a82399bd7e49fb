package com.taldatec.smi;

/**
 * An object identifier as seen by scripts and other users of the SMI API.
 */
public interface IObjectID {

  /**
   * Returns the number of sub-identifiers.
   * @return int
   */
  int size();

  /**
   * Returns this object identifier without its last sub-identifier.
   * @return IObjectID
   */
  IObjectID trim();

  /**
   * Returns whether the object identifier holds numeric sub-identifiers only.
   * @return boolean
   */
  boolean isValid();

  /**
   * Returns the dotted form, e.g. "1.3.6.1.2.1.1.1.0".
   */
  String toString();
}
