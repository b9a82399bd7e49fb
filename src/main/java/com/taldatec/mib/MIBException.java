/*
 * Models an OBJECT refinement and renders it as SMI text: the OBJECT name, then the SYNTAX,
 * WRITE-SYNTAX and MIN-ACCESS clauses only when set, then a DESCRIPTION. A non-null comparable
 * variation supplies the matching value for each clause, so the MIBObject and MIBSyntax helpers
 * receive both sides.
 */
package com.taldatec.mib;

import com.taldatec.smi.ext.SMIException;

import java.io.Serializable;

/**
 *	A MIBException describes an OBJECT refinement with optional
 *  SYNTAX, WRITE-SYNTAX and MIN-ACCESS clauses.
 */
public class MIBException extends MIBVariation implements SMIException, Serializable {

    public static final long serialVersionUID = 1000;

    public MIBException() {
        super();
    }

    public MIBException(String name, String desc) {
        super();
        setVariation(name);
        setDescription(desc);
    }

    /**
     * This method makes a deep copy of this object.
     * @param other a MIBException to copy
     */
    public MIBException(MIBException other) {
        super(other);
    }

    public String toSMI(int mode, MIBRepository rep, MIBVariation comparable, String eolString) {
        StringBuffer smiDef = new StringBuffer();
        smiDef.append(eolString);

        smiDef.append("\t");
        MIBObject.addKeyWord(mode, smiDef, "OBJECT ");
        MIBObject.addString(mode, smiDef, getVariation(), (comparable==null ? null : comparable.getVariation()));
        smiDef.append(eolString);

        if (getSyntax() != null) {
            smiDef.append("\t  ");
            MIBObject.addKeyWord(mode, smiDef, "SYNTAX ");
            // A comparable without its own SYNTAX is represented by an empty MIBSyntax; null is
            // passed only when there is no comparable.
            MIBSyntax compSyntax = null;
            if (comparable != null) {
                if (comparable.getSyntax() != null) {
                    compSyntax = comparable.getSyntax();
                } else {
                    compSyntax = new MIBSyntax();
                }
            }
            // No eolString is appended after the SYNTAX and WRITE-SYNTAX text here, unlike the
            // MIN-ACCESS clause.
            smiDef.append(getSyntax().toSMI(mode, rep, compSyntax, eolString));
        }
        if (getWriteSyntax() != null) {
            smiDef.append("\t  ");
            MIBObject.addKeyWord(mode, smiDef, "WRITE-SYNTAX ");
            MIBSyntax compSyntax = null;
            if (comparable != null) {
                if (comparable.getWriteSyntax() != null) {
                    compSyntax = comparable.getWriteSyntax();
                } else {
                    compSyntax = new MIBSyntax();
                }
            }
            smiDef.append(getWriteSyntax().toSMI(mode, rep, compSyntax, eolString));
        }
        if (getAccess() != null) {
            smiDef.append("\t  ");
            MIBObject.addKeyWord(mode, smiDef, "MIN-ACCESS ");
            // Same rule for MIN-ACCESS: an empty string replaces a missing comparable access
            // value.
            String compACCESS = null;
            if (comparable != null) {
                if (comparable.getAccess() != null) {
                    compACCESS = comparable.getAccess();
                } else {
                    compACCESS = "";
                }
            }

            MIBObject.addString(mode, smiDef, getAccess(), compACCESS);
            smiDef.append(eolString);
        }

        // DESCRIPTION is always written, whether or not a description is set, unlike the optional
        // clauses above.
        smiDef.append("\t  ");
        MIBObject.addKeyWord(mode, smiDef, "DESCRIPTION ");
        smiDef.append(eolString);
        // Here the comparable's description is formatted as it is, with no empty-string
        // substitution, whenever a comparable is given.
        MIBObject.addText(eolString, mode, smiDef, MIBObject.formatLines("\t\t", getDescription()), (comparable==null ? null : MIBObject.formatLines("\t\t", comparable.getDescription())));

        return smiDef.toString();
    }

}
