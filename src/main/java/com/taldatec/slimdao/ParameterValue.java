/*
 * Holds one named parameter value with an optional SQL type and scale. getValue and
 * getRendererValue both return the same object, and toString gives its literal SQL text.
 */
package com.taldatec.slimdao;

import java.sql.Types;

public class ParameterValue implements Parameter {

    private String name;
    private Object value;
    private int type = 0;
    private int scale = 0;

    /**
     * Creates a parameter value with the given name and value.
     */
    public ParameterValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public ParameterValue(String name, Object value, int type) {
        this(name, value);
        this.type = type;
    }

    public ParameterValue(String name, Object value, int type, int scale) {
        this(name, value, type);
        this.scale = scale;
    }

    @Override
    public int getScale() {
        return scale;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public Object getRendererValue() {
        return value;
    }

    @Override
    public String toString() {
        // A null value prints as <null> whatever the type.
        if (value == null) return "<null>";
        switch (type) {
            case Types.VARCHAR:
            case Types.CHAR:
                // Single quotes inside the text are doubled, so it's renders as 'it''s'.
                return "'"+value.toString().replace("'", "''")+"'";
        }
        return value.toString();
    }

    @Override
    public String getName() {
        return name;
    }
}
