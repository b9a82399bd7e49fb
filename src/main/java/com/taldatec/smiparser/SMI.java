package com.taldatec.smiparser;

import java.math.BigInteger;

/**
 * Constants of the SMI (syntax names, access and status values, macro types) and helpers to
 * classify them.
 */
public final class SMI {

    /**
     * The SMI syntaxes; an index into this array is the syntax code used by the value
     * converters and editors.
     */
    public static final String[] SMI_SYNTAX = {
        "INTEGER",            // 0
        "OCTET STRING",       // 1
        "OBJECT IDENTIFIER",  // 2
        "Counter",            // 3
        "Gauge",              // 4
        "Counter32",          // 5
        "Counter64",          // 6
        "Gauge32",            // 7
        "Integer32",          // 8
        "IpAddress",          // 9
        "NetworkAddress",     // 10
        "TimeTicks",          // 11
        "BITS",               // 12
        "Unsigned32",         // 13
        "Opaque"              // 14
    };

    /**
     * The access values; the index is the access type returned by {@link #accessType}
     * for all but read-create, which counts as read-write.
     */
    public static final String[] ACCESS = {
        "not-accessible",         // 0
        "read-only",              // 1
        "write-only",             // 2
        "read-write",             // 3
        "read-create",            // 4
        "accessible-for-notify",  // 5
        "not-implemented"         // 6
    };

    /**
     * The status values; index 0 stands for no status.
     */
    public static final String[] STATUS = {
        "",
        "current",
        "mandatory",
        "deprecated",
        "obsolete",
        "optional"
    };

    /**
     * The macro (entry) types; the index is the type of a MIB object.
     */
    public static final String[] ENTRY_TYPES = {
        "OBJECT IDENTIFIER",   // 0
        "OBJECT-TYPE",         // 1
        "NOTIFICATION-TYPE",   // 2
        "TRAP-TYPE",           // 3
        "TEXTUAL-CONVENTION",  // 4
        "OBJECT-IDENTITY",     // 5
        "OBJECT-GROUP",        // 6
        "NOTIFICATION-GROUP",  // 7
        "MODULE-COMPLIANCE",   // 8
        "AGENT-CAPABILITIES",  // 9
        "MODULE-IDENTITY"      // 10
    };

    private SMI() {
    }

    /**
     * Returns the syntax code (index into {@link #SMI_SYNTAX}) of the given syntax name, or -1.
     */
    public static int smiSyntax(String syntax) {
        return indexOf(SMI_SYNTAX, syntax);
    }

    /**
     * Returns the access type: 0 none, 1 read-only, 2 write-only, 3 read-write (also read-create),
     * 5 accessible-for-notify, 6 not-implemented; -1 if unknown.
     */
    public static int accessType(String access) {
        int i = indexOf(ACCESS, access);
        return (i == 4) ? 3 : i;
    }

    /**
     * Returns the index of the status in {@link #STATUS}; 0 for none or unknown.
     */
    public static int statusType(String status) {
        int i = indexOf(STATUS, status);
        return (i < 0) ? 0 : i;
    }

    public static boolean isAccessible(String access) {
        int t = accessType(access);
        return (t >= 1) && (t <= 3);
    }

    public static boolean isWritable(String access) {
        int t = accessType(access);
        return (t == 2) || (t == 3);
    }

    public static boolean isString(String syntax) {
        switch (smiSyntax(syntax)) {
            case 1:
            case 14:
                return true;
            default:
                return false;
        }
    }

    public static boolean isNumeric(String syntax) {
        switch (smiSyntax(syntax)) {
            case 0:
            case 8:
                return true;
            default:
                return isUnsignedNumeric(syntax);
        }
    }

    public static boolean isUnsignedNumeric(String syntax) {
        switch (smiSyntax(syntax)) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 11:
            case 13:
                return true;
            default:
                return false;
        }
    }

    /**
     * Parses an SMI number: decimal, hexadecimal ('0A'H) or binary ('1010'B).
     *
     * @throws NumberFormatException if the text is no such number
     * @throws ArithmeticException if it does not fit into a long
     */
    public static long parseLongConstant(String value) {
        String v = value.trim();
        int radix = 10;
        if (v.length() > 3 && v.charAt(0) == '\'' && v.charAt(v.length() - 2) == '\'') {
            char c = Character.toUpperCase(v.charAt(v.length() - 1));
            if (c == 'H') {
                radix = 16;
            }
            else if (c == 'B') {
                radix = 2;
            }
            else {
                throw new NumberFormatException(value);
            }
            v = v.substring(1, v.length() - 2);
        }
        return new BigInteger(v, radix).longValueExact();
    }

    private static int indexOf(String[] values, String value) {
        if (value != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
