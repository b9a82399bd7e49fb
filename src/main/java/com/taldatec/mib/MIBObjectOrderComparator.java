package com.taldatec.mib;

import java.util.Comparator;

/**
 * Implements the order of a MIB representation for sorted vectors.
 *
 */
public class MIBObjectOrderComparator implements Comparator<MIBObject> {

    // order rank indexed by MIBObject.getType()
    private static final int[] OBJECT_ORDER = {
        1,
        1,
        2,
        2,
        0,
        1,
        3,
        4,
        5,
        6,
        1
    };

    /**
     * Bit 0x80 orders by sequence ID first; bit 0x100 groups by object type before OID.
     */
    private int mode;

    public MIBObjectOrderComparator(int mode) {
        super();
        this.mode = mode;
    }

    /**
     * Compares its two objects for order. Returns a negative integer,
     * zero, or a positive integer as the first argument is less than,
     * equal to, or greater than the second.<p>
     */
    public int compare(MIBObject o1, MIBObject o2) {
        // Sequence order applies only when both objects have a sequence ID; ties fall through to
        // the rules below.
        if (((mode & 0x80) > 0) && o1.hasSequenceID() && o2.hasSequenceID()) {
            int s = o1.getSequenceID().compareTo(o2.getSequenceID());
            if (s != 0)
                return s;
        }
        // Textual conventions always sort before all other objects, and among themselves by name.
        if ((o1 instanceof MIBTextualConvention) && (o2 instanceof MIBTextualConvention)) {
            return o1.getName().compareTo(o2.getName());
        } else if (o1 instanceof MIBTextualConvention) {
            return -1;
        } else if (o2 instanceof MIBTextualConvention) {
            return 1;
        } else {
            if ((mode & 0x100) > 0) {
                // order type wise
                int o1Order = OBJECT_ORDER[o1.getType()];
                int o2Order = OBJECT_ORDER[o2.getType()];
                if (o1Order < o2Order) {
                    return -1;
                } else if (o1Order == o2Order) {
                    return o1.getOid().compareTo(o2.getOid());
                } else {
                    return 1;
                }
            } else {
                // Without 0x100, objects are ordered by OID alone.
                return o1.getOid().compareTo(o2.getOid());
            }
        }
    }
}
