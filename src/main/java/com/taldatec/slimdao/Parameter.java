package com.taldatec.slimdao;

/**
 * The <code>Parameter</code> interface defines a
 * parameter to a prepared statement.
 */
public
interface Parameter {

    /**
     * Gets the name (i.e. path) of this parameter.
     * @return a String.
     */
    String getName();

    /**
     * Gets the value of this parameter
     * @return an Object.
     */
    Object getValue();

    /**
     * Gets the value returned for a renderer getParameter().
     * @return the actual value to use for this parameter.
     */
    Object getRendererValue();

    /**
     * Gets the type of this parameter.
     * @return a SQL type from <code>java.sql.Types</code>.
     */
    int getType();

    /**
     * Gets the scale of this parameter.
     * @return an int.
     */
    int getScale();
}
