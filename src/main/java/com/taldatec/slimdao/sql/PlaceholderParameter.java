package com.taldatec.slimdao.sql;

import com.taldatec.slimdao.Parameter;

/**
 * The <code>PlaceholderParameter</code> is a <code>Parameter</code> that
 * can be used as a place holder in a prepared statement. It does not contain any values or
 * type information and this information has to be set when the prepared statement is used.
 */
public class PlaceholderParameter implements Parameter {
  
  private String name;
  
  public PlaceholderParameter(String name) {
    this.name = name;
  }
  
  public String getName() { return name; };
  public int getScale() { return 0; }
  public int getType() { return 0; }
  public Object getValue() { return null; }
  public Object getRendererValue() { return null; }
  
  /**
   * Renders as the JDBC "?" marker, because the value and type are bound only when the prepared
   * statement is executed.
   */
  public String toString() { return "?"; }
  
}
