package com.taldatec.common.table;

/**
 * Decides which values of a column pass; its {@link #toString()} shows the
 * filter to the user.
 */
public interface ColumnFilter {

  /**
   * Whether the given value (<code>null</code> for a missing one) passes.
   */
  boolean passesFilter(Object value);
}
