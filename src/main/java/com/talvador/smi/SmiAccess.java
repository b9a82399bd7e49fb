/*
 * Maps each SMI access keyword to a constant and answers access questions about it. The predicates
 * use identity checks, and writability also depends on declaration order.
 */
package com.talvador.smi;

public enum SmiAccess {
    notImplemented("not-implemented"),
    notAccessible("not-accessible"),
    accessibleForNotify("accessible-for-notify"),
    writeOnly("write-only"),
    readOnly("read-only"),
    readWrite("read-write"),
    readCreate("read-create");

    private final String smiValue;

    SmiAccess(String smiValue) {
        this.smiValue = smiValue;
    }

    public final String getSmiValue() {
        return smiValue;
    }

    /**
     * Linear, case-sensitive search comparing the exact hyphenated keyword; an unknown or null
     * keyword yields null rather than an exception.
     */
    public static SmiAccess fromSmiValue(String smiValue) {
        for (SmiAccess a : values()) {
            if (a.getSmiValue().equals(smiValue)) {
                return a;
            }
        }
        return null;
    }

    /**
     * True for every constant except notAccessible and notImplemented, so accessibleForNotify
     * counts as accessible.
     */
    public final boolean isAccessible() {
        return (this != notAccessible && isImplemented()) ? true : false;
    }

    public final boolean isImplemented() {
        return (this != notImplemented) ? true : false;
    }

    public final boolean isReadOnly() {
        return (this == readOnly) ? true : false;
    }

    public final boolean isWritable() {
        // Depends on declaration order: writeOnly and constants declared at or after readWrite count, so
        // inserting or reordering constants changes this result.
        return (this == writeOnly || this.ordinal() >= readWrite.ordinal()) ? true : false;
    }

    public final boolean isCreatable() {
        return (this == readCreate) ? true : false;
    }
}
