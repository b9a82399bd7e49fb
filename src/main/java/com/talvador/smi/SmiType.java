/*
 * Maps the kinds of SMI definition to integer type codes and back.
 */
package com.talvador.smi;

public enum SmiType {
    MODULE_IDENTITY(5),
    OBJECT_NAME(10),
    OBJECT_IDENTITY(0),
    OBJECT_TYPE_SCALAR(1),
    OBJECT_TYPE_TABLE(1),
    OBJECT_TYPE_TABLE_ENTRY(1),
    OBJECT_TYPE_COLUMN(1),
    NOTIFICATION_TYPE(3),
    TEXTUAL_CONVENTION(4),
    OBJECT_GROUP(6),
    NOTIFICATION_GROUP(7),
    MODULE_COMPLIANCE(8),
    AGENT_CAPABILITIES(9),
    TRAP_TYPE(2);

    private final int jasmiType;

    SmiType(int jasmiType) {
        this.jasmiType = jasmiType;
    }

    public final int getJasmiType() {
        return jasmiType;
    }

    /**
     * Returns the first declared constant with that code, so 1 gives OBJECT_TYPE_SCALAR although
     * four constants share it; unknown codes give null.
     */
    public static SmiType fromJasmiType(int type) {
        for (SmiType t : values()) {
            if (t.jasmiType == type) {
                return t;
            }
        }
        return null;
    }
}
