package com.taldatec.smi;

/**
 * A node of a MIB module as seen by scripts and other users of the SMI API.
 */
public interface IObject {

  /**
   * Returns the name of the object, e.g. "sysDescr".
   */
  String getName();

  /**
   * Returns the object identifier of the object.
   */
  IObjectID getObjectID();

  /**
   * Returns the STATUS of the object, e.g. "current".
   */
  String getStatus();

  /**
   * Returns the DESCRIPTION of the object or null.
   */
  String getDescription();
}
