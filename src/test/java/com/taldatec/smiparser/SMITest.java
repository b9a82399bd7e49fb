/*
 * Checks SMI's parsing of integer constants in decimal, quoted hex ('FF'H is 255) and quoted
 * binary ('101'B is 5) notation, and how it classifies access strings.
 */
package com.taldatec.smiparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SMITest {

    @Test
    public void numberConstantsInAllNotations() {
        assertEquals(42, SMI.parseLongConstant("42"));
        assertEquals(255, SMI.parseLongConstant("'FF'H"));
        assertEquals(5, SMI.parseLongConstant("'101'B"));
        assertEquals(-1, SMI.parseLongConstant("-1"));
    }

    @Test
    public void accessClasses() {
        // read-create counts as writable like read-write, while accessible-for-notify counts as
        // not accessible.
        assertTrue(SMI.isWritable("read-create"));
        assertTrue(SMI.isWritable("read-write"));
        assertFalse(SMI.isWritable("read-only"));
        assertFalse(SMI.isAccessible("accessible-for-notify"));
        assertEquals(3, SMI.accessType("read-create"));
    }
}
