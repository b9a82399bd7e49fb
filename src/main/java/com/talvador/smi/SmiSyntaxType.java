package com.talvador.smi;

/**
 * Kind of an SMI syntax: a built-in ASN.1 type, an SMI application type, a textual convention or
 * a SEQUENCE OF a row type.
 */
public enum SmiSyntaxType {
    SIMPLE,
    APPLICATION,
    CONVENTION,
    SEQUENCE
}
