/*
 * Describes the SYNTAX of an SMI definition: clause text, kind, BER type code and restriction
 * elements, optionally linked to a resolved syntax and display hint. isEnumeration looks through
 * to the resolved syntax's elements when one is set. toString renders this syntax's own elements
 * as SMI-like text, choosing SIZE or value-range form from the resolved BER code.
 */
package com.talvador.smi;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.snmp4j.asn1.BER;

public class SmiSyntaxImpl implements SmiSyntax, Serializable {

    private static final long serialVersionUID = 1L;

    private final static String lineSeparator = System.getProperty("line.separator");

    private final String syntaxClause;
    private final SmiSyntaxType type;
    private final List<SmiSyntaxElement> elements;
    /**
     * Null when the first constructor is used; isEnumeration and toString then fall back to this
     * object's own data.
     */
    private SmiSyntax resolvedSyntax;
    private String resolvedDisplayHint;
    private final int syntax;

    public SmiSyntaxImpl(String syntaxClause, SmiSyntaxType type, int syntax,
                         List<SmiSyntaxElement> elements) {
        this.syntaxClause = syntaxClause;
        this.syntax = syntax;
        this.elements = elements;
        this.type = type;
    }

    public SmiSyntaxImpl(String syntaxClause, SmiSyntaxType type, int syntax,
                         List<SmiSyntaxElement> elements, SmiSyntax resolvedSyntax,
                         String resolvedDisplayHint) {
        this(syntaxClause, type, syntax, elements);
        this.resolvedSyntax = resolvedSyntax;
        this.resolvedDisplayHint = resolvedDisplayHint;
    }

    public String getSyntaxClause() {
        return syntaxClause;
    }

    public List<SmiSyntaxElement> getElements() {
        return elements;
    }

    /**
     * Determines if this SMI syntax is an enumeration.
     *
     * @return <code>true</code> if this syntax is an enumeration, <code>false</code> otherwise.
     */
    public boolean isEnumeration() {
        // Only the first effective element is inspected, so a list starting with an Enumeration
        // element counts as an enumeration whatever follows. Null or empty lists yield false.
        List<SmiSyntaxElement> effectiveElements =
                resolvedSyntax == null ? elements : resolvedSyntax.getElements();
        return (effectiveElements != null && !effectiveElements.isEmpty() &&
                effectiveElements.get(0).getType() == SmiSyntaxElement.Type.Enumeration);
    }

    public SmiSyntaxType getType() {
        return type;
    }

    public SmiSyntax getResolvedSyntax() {
        return resolvedSyntax;
    }

    public String getResolvedDisplayHint() {
        return resolvedDisplayHint;
    }

    public int getSyntax() {
        return syntax;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        switch (type) {
            case SEQUENCE:
                sb.append("SEQUENCE OF ");
                sb.append(syntaxClause);
                break;
            case SIMPLE:
            case APPLICATION:
            case CONVENTION:
                sb.append(syntaxClause);
                // Ranges are printed only for non-enumerations; enumerated values are instead
                // listed by the block after the switch.
                if (!isEnumeration() && elements != null && !elements.isEmpty()) {
                    SmiSyntax smiSyntax = getResolvedSyntax();
                    if (smiSyntax == null) {
                        smiSyntax = this;
                    }
                    boolean sizeRestriction = false;
                    // these syntaxes are restricted by SIZE instead of value range
                    switch (smiSyntax.getSyntax()) {
                        case BER.BITSTRING:
                        case BER.OCTETSTRING:
                        case BER.OPAQUE:
                            sizeRestriction = true;
                            sb.append(" (SIZE");
                    }
                    sb.append(" (");
                    Iterator<SmiSyntaxElement> it = elements.iterator();
                    while (it.hasNext()) {
                        SmiSyntaxElement ele = it.next();
                        sb.append(ele.toString());
                        if (it.hasNext()) {
                            sb.append(" | ");
                        }
                    }
                    sb.append(")");
                    if (sizeRestriction) {
                        sb.append(")");
                    }
                }
                break;
            // Any other type adds no clause text; only the enumeration block below may still
            // produce output.
            default:
        }
        // The enumeration test uses the resolved elements, but the listed items are this syntax's
        // own, each on its own line indented by three tabs, all inside braces.
        if (isEnumeration() && elements != null && !elements.isEmpty()) {
            sb.append(" {");
            sb.append(lineSeparator);
            for (SmiSyntaxElement ele : elements) {
                sb.append("\t\t\t");
                sb.append(ele.toString());
                sb.append(lineSeparator);
            }
            sb.append("}");
        }
        return sb.toString();
    }
}
