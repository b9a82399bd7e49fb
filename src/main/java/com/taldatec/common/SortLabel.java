package com.taldatec.common;

import java.io.Serializable;

import com.taldatec.common.table.ColumnFilter;

/**
 * The label of a sortable column: its text, the direction the column is
 * sorted in ({@link #ASCENDING}, {@link #DESCENDING} or {@link #UNSORTED})
 * and an optional filter of its values. It shows as its text.
 */
public class SortLabel implements Serializable {

  public static final int ASCENDING = -1;
  public static final int UNSORTED = 0;
  public static final int DESCENDING = 1;

  private String label;
  private int direction = UNSORTED;
  private transient ColumnFilter filter;

  public SortLabel(String label) {
    this.label = label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public int getDirection() {
    return direction;
  }

  public void setDirection(int direction) {
    this.direction = direction;
  }

  public ColumnFilter getFilter() {
    return filter;
  }

  public void setFilter(ColumnFilter filter) {
    this.filter = filter;
  }

  public String toString() {
    return label;
  }
}
