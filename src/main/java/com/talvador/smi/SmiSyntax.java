package com.talvador.smi;

import java.util.List;

/**
 * The syntax of an SMI object or textual convention.
 */
public interface SmiSyntax {

    /**
     * The syntax as written in the MIB, e.g. "DisplayString" or "INTEGER".
     */
    String getSyntaxClause();

    SmiSyntaxType getType();

    /**
     * The BER type of the underlying base type, e.g. 2 for INTEGER, 4 for OCTET STRING.
     */
    int getSyntax();

    List<SmiSyntaxElement> getElements();

    boolean isEnumeration();

    /**
     * The base syntax a textual convention resolves to, or <code>null</code>.
     */
    SmiSyntax getResolvedSyntax();

    String getResolvedDisplayHint();
}
