/*
 * One element of an SMI syntax, either a labelled enumeration value or a numeric range. The
 * minimum is value, and the maximum is maxValue, or value itself when maxValue is null.
 */
package com.talvador.smibridge;

import com.talvador.smi.SmiSyntaxElement;

class SmiSyntaxElementImpl implements SmiSyntaxElement {

    private String label;
    private long value;
    private Long maxValue;
    private SmiSyntaxElement.Type type;

    SmiSyntaxElementImpl(Type type, String label, long value, Long maxValue) {
        this.type = type;
        this.label = label;
        this.value = value;
        this.maxValue = maxValue;
    }

    public String getLabel() {
        return label;
    }

    public long getValue() {
        return value;
    }

    public long getMin() {
        return value;
    }

    public long getMax() {
        return maxValue != null ? maxValue : value;
    }

    public SmiSyntaxElement.Type getType() {
        return type;
    }

    public String toString() {
        // Ranges print as "min..max", e.g. 0 and 255 give "0..255", or as one number when both
        // ends match. Other elements print as label(value), e.g. "up(1)".
        if (type == Type.Range) {
            return (getMax() != getMin()) ? ("" + getMin() + ".." + getMax()) :
                    ("" + getMin());
        }
        return getLabel() + "(" + getValue() + ")";
    }
}
