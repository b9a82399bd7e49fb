package com.taldatec.util;

import java.util.Vector;

/**
 * Splits a flat array into rows.
 */
public class Vector2Matrix {

  private Vector2Matrix() {
  }

  /**
   * Returns the elements as a vector of rows of <code>columns</code> elements each; the last row
   * holds the rest (e.g. 7 elements in 3 columns give rows of 3, 3 and 1).
   */
  public static Vector getMatrix(Object[] elements, int columns) {
    Vector matrix = new Vector();
    if ((elements == null) || (columns <= 0)) {
      return matrix;
    }
    for (int i = 0; i < elements.length; i += columns) {
      Vector row = new Vector(columns);
      for (int j = i; (j < i + columns) && (j < elements.length); j++) {
        row.add(elements[j]);
      }
      matrix.add(row);
    }
    return matrix;
  }
}
