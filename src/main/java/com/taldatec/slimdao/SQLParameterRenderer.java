package com.taldatec.slimdao;

import java.util.List;

/**
 * Inline parameters go into the text as their toString(); all others become "?" placeholders.
 */
public class SQLParameterRenderer implements ParameterRenderer {


    public SQLParameterRenderer() {
    }

    /**
     * Renders the given <code>Parameter</code> into a string.
     * @param param a <code>Parameter</code> instance.
     * @param inline if <code>true</code> the returned text is displayed verbatim in the
     * statement text otherwise the returned text should be substituted in the statement
     * text by a SQL parameter placeholder (e.g. '?').
     * @param values if <code>inline</code> is <code>false</code>
     * the parameter should be added to this list. The order the parameter have been added to this
     * parameter list should be the order the parameter have to be added to the corresponding
     * prepared statement.
     * @return a String representation of parameter
     */
    @Override
    public String render(Parameter param, boolean inline, List values) {
        // The placeholder's position matches the parameter's position in values, which later gives
        // its JDBC index.
        if (inline) {
            return param.toString();
        }
        values.add(param);
        return "?";
    }
}
