package com.taldatec.smi;

/**
 * The SYNTAX of a MIB object or type.
 */
public interface ISyntax {

  /**
   * Returns the name of the (base or defined) type, e.g. "INTEGER" or "DisplayString".
   */
  String getSyntax();

  /**
   * Returns whether the syntax carries named numbers.
   */
  boolean hasEnums();

  /**
   * Returns whether the syntax carries range or size restrictions.
   */
  boolean hasRanges();
}
