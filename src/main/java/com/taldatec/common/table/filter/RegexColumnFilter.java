package com.taldatec.common.table.filter;

import java.text.ParseException;

import com.taldatec.common.table.ColumnFilter;
import com.taldatec.util.Regex;

/**
 * Passes the values whose text contains a match of a regular expression
 * (a missing value counts as empty text).
 */
public class RegexColumnFilter implements ColumnFilter {

  private String expression;
  private Regex regex = new Regex();

  public RegexColumnFilter(String expression) {
    this.expression = expression;
    try {
      regex.compile(expression);
    }
    catch (ParseException ex) {
      throw new IllegalArgumentException(ex.getMessage());
    }
  }

  public boolean passesFilter(Object value) {
    return regex.match((value == null) ? "" : value.toString());
  }

  public String toString() {
    return expression;
  }
}
