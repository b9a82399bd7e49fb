/*
 * Holds the INDEX or AUGMENTS clause of a MIB table row as an ordered Vector of index object
 * names, a type code and an IMPLIED flag. toSMI turns the clause back into SMI text and marks the
 * last name IMPLIED when the flag is set. getIndexStruct looks up each name in a MIBRepository.
 * For an AUGMENTS clause it first switches to the augmented row's own index. It then maps each
 * name's syntax to an IndexStruct with minimum and maximum sub-identifier lengths.
 */
package com.taldatec.mib;

import com.taldatec.smi.ext.SMIIndexPart;

import java.io.Serializable;
import java.util.Vector;

/**
 * The <code>MIBIndexPart</code> represents the INDEX or AUGMENTS clause of a
 * row from a table in a SMI MIB module.
 *
 *
 */
public
class MIBIndexPart implements SMIIndexPart, Serializable {
    public static final long serialVersionUID = 1000L;

    /**
     * Ordered index object names. The three-argument constructor and setIndexPartVector store the
     * given Vector itself, so later changes by the caller show up here. A null Vector makes
     * getIndexPart return null.
     */
    protected Vector indecies = new Vector(1);
    protected int type = INDEX;
    /**
     * When true, the last name in indecies is the IMPLIED index, and both toSMI and getIndexStruct
     * read it that way.
     */
    protected boolean implied = false;

    public static final int INDEX = 1;
    public static final int AUGMENT = 2;

    /**
     * Creates an empty index part. Note that the type is a plain INDEX clause by default.
     */
    public MIBIndexPart() {
        setType(INDEX);
    }

    public MIBIndexPart(int type) {
        setType(type);
    }

    public MIBIndexPart(int type, Vector indexes) {
        setType(type);
        this.indecies = indexes;
    }

    /**
     * Clone constructor.
     * @param ip the index part to clone.
     */
    public MIBIndexPart(MIBIndexPart ip) {
        // Takes the names through getIndexPart's array copy, not through the other part's Vector
        // object.
        setIndexPart(ip.getIndexPart());
        this.implied = ip.implied;
        this.type = ip.type;
    }

    /**
     * Returns the type of this <code>MIBIndexPart</code> instance.
     * @return {@link #INDEX} or {@link #AUGMENT}.
     */
    public int getType() {
        return type;
    }

    /**
     * Returns <code>true</code> if this index part is an AUGMENTS clause type.
     * @return true if {@link #getType()} returns {@link #AUGMENT}.
     */
    @Override
    public boolean isAugment() {
        return (type == AUGMENT);
    }

    /**
     * Sets the type of this <code>MIBIndexPart</code>.
     * @param type {@link #INDEX} or {@link #AUGMENT}.
     */
    @Override
    public void setType(int type) {
        // Any int is stored. toSMI writes a keyword only for INDEX and AUGMENT, so any other value
        // gives a clause with just the braces.
        this.type = type;
    }

    public void addIndexPart(String objname) {
        if (indecies == null) {
            // Created lazily because the Vector may have been set to null through a setter or
            // constructor.
            indecies = new Vector(3);
        }
        indecies.addElement(objname);
    }

    @Override
    public void setIndexPart(String[] indexPart) {
        indecies = MIBRepository.buildVector(indexPart);
    }

    @Override
    public String[] getIndexObjects() {
        return getIndexPart();
    }

    public String[] getIndexPart() {
        if (indecies == null) {
            return null;
        } else {
            // Returns a new array on each call, so callers can change it without touching
            // indecies. getIndexPartVector, by contrast, hands out the live Vector.
            String[] ind = new String[indecies.size()];
            indecies.copyInto(ind);
            return ind;
        }
    }

    @Override
    public Vector getIndexPartVector() {
        return indecies;
    }

    public void setIndexPartVector(Vector indecies) {
        this.indecies = indecies;
    }

    @Override
    public boolean isImplied() {
        return implied;
    }

    @Override
    public void setImplied(boolean implied) {
        this.implied = implied;
    }

    public boolean getImplied() {
        return isImplied();
    }

    public String toSMI(int format, String lineSeparator) {
        StringBuffer smi = new StringBuffer();
        switch (getType()) {
            case INDEX:
                MIBObject.addKeyWord(format, smi, "INDEX ");
                break;
            case AUGMENT:
                MIBObject.addKeyWord(format, smi, "AUGMENTS ");
                break;
        }
        smi.append("{");
        smi.append(lineSeparator);
        // Works on a copy so the IMPLIED name can be dropped from the plain list without changing
        // indecies.
        Vector vc = (Vector) indecies.clone();
        if (implied) {
            vc.removeElementAt(vc.size() - 1);
        }
        smi.append(MIBObject.formatObjectRefs(format,
                "\t\t", vc.iterator(), lineSeparator));
        if (implied) {
            // The comma only separates the IMPLIED name from the names before it. With a single
            // implied index, a space is written instead.
            if (vc.size() > 0) {
                smi.append(",");
                smi.append(lineSeparator);
            } else {
                smi.append(" ");
            }
            smi.append("\t\t");
            MIBObject.addKeyWord(format, smi, "IMPLIED ");
            smi.append(indecies.get(indecies.size() - 1).toString());
        }
        smi.append(" }");
        smi.append(lineSeparator);
        return smi.toString();
    }

    @Override
    public String toString() {
        return toSMI(MIBObject.SMI_PLAIN, "\n");
    }

    /**
     * Returns an array of IndexStruct that represents this index part within
     * the given repository.
     * @param rep the MIBRepository to use for lookups.
     * @return an array of IndexStruct instances.
     */
    public IndexStruct[] getIndexStruct(MIBRepository rep) {
        // Returns null when any index object is missing or has no syntax. Otherwise the array has
        // one entry per index name, and an entry stays null for a syntax not handled below.
        String[] io = getIndexPart();
        boolean imp = isImplied();
        // For AUGMENTS, the first name is taken as the augmented row, and its own index names and
        // IMPLIED flag replace this part's.
        if (getType() == AUGMENT) {
            // get index part of table indexed
            MIBObjectType inner = (MIBObjectType) rep.getObject(io[0]);
            io = inner.getIndexPart().getIndexPart();
            imp = inner.getIndexPart().isImplied();
        }
        // l counts the sub-identifiers used by earlier fixed-size indexes and caps variable-length
        // ones at 128 - l. E.g. an IpAddress followed by an unsized OCTET STRING: l becomes 4, so
        // the string may take 0 to 124.
        IndexStruct[] structs = new IndexStruct[io.length];
        int l = 0;
        for (int i=0; i<io.length; i++) {
            MIBObjectType ft = (MIBObjectType) rep.getObject(io[i]);
            if ((ft == null) || (ft.getSyntax() == null)) {
                return null;
            }
            MIBTextualConvention si = rep.getEffectiveSyntax(ft.getSyntax());
            MIBSyntax st = si.getSyntax();
            // Falls back to the declared syntax when the effective one has no base syntax.
            if (st == null) {
                st = ft.getSyntax();
            }
            if (st.getSyntax().equals("INTEGER") ||
                    st.getSyntax().equals("TruthValue") ||
                    st.getSyntax().equals("Integer32") ||
                    st.getSyntax().equals("Counter") ||
                    st.getSyntax().equals("Counter32") ||
                    st.getSyntax().equals("UInteger32") ||
                    st.getSyntax().equals("Unsigned32") ||
                    st.getSyntax().equals("Gauge") ||
                    st.getSyntax().equals("Gauge32") ||
                    st.getSyntax().equals("TimeTicks") ||
                    st.getSyntax().equals("TimeStamp")) {
                // Integer-like syntaxes take exactly one sub-identifier.
                structs[i] = new IndexStruct(io[i], IndexStruct.INTEGER,
                        false,
                        1, 1);
                l++;
            }
            else if (st.getSyntax().equals("IpAddress")) {
                structs[i] = new IndexStruct(io[i], IndexStruct.IP_ADDRESS,
                        false,
                        4, 4);
                l += 4;
            }
            else if (st.getSyntax().equals("NetworkAddress")) {
                structs[i] = new IndexStruct(io[i], IndexStruct.NETWORK_ADDRESS,
                        false,
                        5, 5);
                l+= 5;
            }
            else if (st.getSyntax().startsWith("OBJECT IDENTIFIER")) {
                // Object identifiers get 2 to 128 - l sub-identifiers and do not raise l. They are
                // implied only when they are the last index and the flag is set.
                structs[i] = new IndexStruct(io[i], IndexStruct.OBJECT_IDENTIFIER,
                        (imp && i+1 == io.length),
                        2, 128 - l);
            }
            else if (st.getSyntax().startsWith("OCTET") ||
                    st.getSyntax().startsWith("BITS") ||
                    st.getSyntax().startsWith("Opaque")) {
                if (st.hasRanges() && st.getRanges().length > 0) {
                    try {
                        // The SIZE range bounds become the minimum and maximum lengths.
                        int fl = (int) st.getMinOfRanges(); // fixed length
                        int mx = (int) st.getMaxOfRanges(); // variable length

                        // The minimum length is added before the maximum is capped. E.g. after an
                        // Integer32 (l = 1), a SIZE (4..16) string makes l = 5, and the maximum is
                        // min(16, 123) = 16.
                        l += fl;
                        if (imp && i+1 == io.length) {
                            // implied flag set in last octet string -> implied
                            structs[i] = new IndexStruct(io[i],
                                    IndexStruct.OCTET_STRING,
                                    true,
                                    fl, Math.min(mx, 128 - l));
                        }
                        else {
                            structs[i] = new IndexStruct(io[i],
                                    IndexStruct.OCTET_STRING,
                                    false,
                                    fl, Math.min(mx, 128 - l));
                        }
                    }
                    catch (NumberFormatException nfe) {
                        // A range bound that cannot be read as a number leaves this entry null
                        // instead of failing the whole lookup.
                        structs[i] = null;
                    }
                } else {
                    // Without ranges, the length may be anything from 0 to 128 - l.
                    structs[i] = new IndexStruct(io[i],
                            IndexStruct.OCTET_STRING,
                            (imp && i+1 == io.length),
                            0, 128 - l);
                }
            }
            else if (st.getSyntax().equals("Counter64")) {

            }
        }
        // Entries for Counter64 or for any syntax not matched above stay null, so callers must
        // check each element.
        return structs;
    }

}
