package com.taldatec.mib;

/**
 * The <CODE>CompareResult</CODE> class is used to indicate
 * if and how an object has changed between two
 * revisions.
 *
 */
public class CompareResult {

    public static final int UNKNOWN   = -1;
    public static final int UNCHANGED = 0;
    public static final int CHANGED   = 1;
    public static final int NEW       = 2;
    public static final int DIFFERENT = 4;
    public static final int DELETED   = 5;

    public MIBObject         other = null;
    public MIBModule         otherModule = null;
    public MIBRepository     otherRepository = null;
    /**
     * Stays UNKNOWN until a comparison sets it.
     */
    public int                result   = UNKNOWN;

    public CompareResult() {
    }

    public CompareResult(int res) {
        result = res;
    }

    /**
     * Only UNCHANGED and UNKNOWN count as unchanged; NEW, DIFFERENT and DELETED also report true.
     */
    public boolean isChanged() {
        if ((result == UNCHANGED) || (result == UNKNOWN))
            return false;
        return true;
    }

}
