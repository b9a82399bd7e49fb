package com.talvador.smi;

/**
 * One element of a syntax restriction: a named number of an enumeration (or BITS) or a value/size
 * range.
 */
public interface SmiSyntaxElement {

    enum Type {
        Enumeration,
        Range
    }

    String getLabel();

    long getValue();

    long getMin();

    long getMax();

    Type getType();
}
