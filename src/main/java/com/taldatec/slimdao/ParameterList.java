/*
 * Wraps a named List as a single statement parameter with an optional SQL type and scale. getValue
 * returns the whole list and toString joins the elements with commas. getRendererValue hands out
 * the elements one at a time, in list order.
 */
package com.taldatec.slimdao;

import java.sql.Types;
import java.util.Iterator;
import java.util.List;

/**
 * The <code>ParameterList</code> represents a parameter
 * value from a <code>List</code>.
 */
public class ParameterList implements Parameter {
    private String name;
    private List value;
    private int type = 0;
    private int scale = 0;
    /**
     * Index of the next element getRendererValue will return. It only grows, so each instance
     * hands out each element once.
     */
    private int returnedValueCount = 0;

    /**
     * Creates a parameter list with the given name and value list.
     */
    public ParameterList(String name, List value) {
        this.name = name;
        this.value = value;
    }

    public ParameterList(String name, List value, int type) {
        this(name, value);
        this.type = type;
    }

    public ParameterList(String name, List value, int type, int scale) {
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
    public synchronized Object getValue() {
        return value;
    }

    public List getList() {
        return value;
    }

    @Override
    public String toString() {
        if (value == null) return "<null>";
        StringBuffer buf = new StringBuffer();
        Iterator it = value.iterator();
        while (it.hasNext()) {
            Object o = it.next();
            if (buf.length() > 0) buf.append(",");
            // VARCHAR and CHAR elements are wrapped in single quotes, so [a, b] gives 'a','b'.
            // Other types give a,b.
            switch (type) {
                case Types.VARCHAR:
                case Types.CHAR:
                    buf.append("'"+o+"'");
                    break;
                default:
                    buf.append(o);
                    break;
            }
        }
        return buf.toString();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getRendererValue() {
        // each time return another value from the list
        if (returnedValueCount < value.size()) {
            return value.get(returnedValueCount++);
        }
        // Once the last element has been handed out, every later call returns null.
        return null;
    }
}
