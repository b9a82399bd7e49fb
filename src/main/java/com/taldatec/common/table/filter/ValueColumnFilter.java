/*
 * Passes a value equal to the stored one, or one whose text equals its text; a stored null passes
 * only null.
 */
package com.taldatec.common.table.filter;

import com.taldatec.common.table.ColumnFilter;

/**
 * Passes the values equal to one value.
 */
public class ValueColumnFilter implements ColumnFilter {

  private Object value;

  public ValueColumnFilter(Object value) {
    this.value = value;
  }

  public boolean passesFilter(Object v) {
    if (value == null) {
      return v == null;
    }
    // Integer 5 passes a filter value of "5": equals fails, but the texts match.
    return value.equals(v) || ((v != null) && value.toString().equals(v.toString()));
  }

  public String toString() {
    return String.valueOf(value);
  }
}
