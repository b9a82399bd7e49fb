package com.taldatec.smi.ext;

import java.util.Vector;

/**
 * The INDEX or AUGMENTS clause of a conceptual row.
 */
public interface SMIIndexPart {

  boolean isAugment();

  void setType(int type);

  void setIndexPart(String[] indexPart);

  /**
   * Returns the names of the index objects (or of the augmented row).
   */
  String[] getIndexObjects();

  Vector getIndexPartVector();

  boolean isImplied();

  void setImplied(boolean implied);
}
