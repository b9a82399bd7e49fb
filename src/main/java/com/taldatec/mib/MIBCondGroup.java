/*
 * Models a conditional GROUP clause and renders it as SMI text: the GROUP keyword with its name,
 * then a DESCRIPTION block. When a comparable variation is given, each part is passed together
 * with the matching value of that variation to the MIBObject helpers.
 */
package com.taldatec.mib;

import com.taldatec.smi.ext.SMIConditionalGroup;

import java.io.Serializable;

/**
 *	A MIBCondGroup is the name of a group of varaiables
 *  that are all together implemented.
 */
public class MIBCondGroup extends MIBVariation implements SMIConditionalGroup, Serializable {

    public static final long serialVersionUID = 1000;

    public MIBCondGroup() {
        super();
    }

    public MIBCondGroup(String name, String desc) {
        super();
        setVariation(name);
        setDescription(desc);
    }

    /**
     * This method makes a deep copy of this object.
     * @param other a MIBCondGroup to copy
     */
    public MIBCondGroup(MIBCondGroup other) {
        super(other);
    }

    public String toSMI(int mode, MIBRepository rep,
                        MIBVariation comparable, String eolString) {
        StringBuffer smiDef = new StringBuffer(eolString);

        smiDef.append("\t");

        MIBObject.addKeyWord(mode, smiDef, "GROUP ");

        MIBObject.addString(mode, smiDef, getVariation(), (comparable==null ? null : comparable.getVariation()));
        smiDef.append(eolString);
        smiDef.append("\t  ");
        MIBObject.addKeyWord(mode, smiDef, "DESCRIPTION");
        if (getDescription() != null) {
            smiDef.append(eolString);
            String desc = null;
            // With a comparable that lacks a description, an empty string stands in for it; null
            // is passed only when there is no comparable at all.
            if (comparable != null) {
                if (comparable.getDescription() != null) {
                    desc = comparable.getDescription();
                } else {
                    desc="";
                }
            }
            MIBObject.addText(eolString, mode, smiDef, MIBObject.formatLines("\t\t", getDescription()),
                    (comparable!=null?MIBObject.formatLines("\t\t", desc):null));
        } else {
            // Without a description, an empty quoted string is written and no comparable value is
            // passed.
            MIBObject.addText(eolString, mode, smiDef, "\"\"");
        }

        return smiDef.toString();
    }

}
