package com.taldatec.slimdao.sql;

import com.taldatec.slimdao.Parameter;
import com.taldatec.slimdao.ParameterRenderer;

import java.util.List;

/**
 * The <code>SQLParameterRenderer</code> renders parameters of SQL statements
 * (per the <code>ParameterRenderer</code> interface).
 *
 */
public class SQLParameterRenderer implements ParameterRenderer{
  
  public SQLParameterRenderer() {
  }

  /**
   * Inline output is exactly the parameter's toString(); nothing is quoted or escaped here.
   */
  public String parameterToString(Parameter value) {
    return value.toString();
  }

  /**
   * Renders a parameter into a string representation.
   *
   * @param value the parameter to render.
   * @param inline if <code>true</code> the value is rendered inline (as a value),
   *        if <code>false</code> the value is added to <code>values</code>
   *        and a <code>?</code> placeholder is rendered instead.
   * @param values collects the parameters that are not rendered inline.
   * @return a string representation for the <code>value</code>.
   */
  public String render(Parameter value, boolean inline, List values) {
    if (inline) {
      return parameterToString(value);
    }
    else {
      // Parameters are appended in rendering order, so the list order matches the order of the "?"
      // markers in the SQL.
      values.add(value);
    }
    return "?";
  }
  
}
