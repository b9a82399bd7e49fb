/*
 * Checks that Validate.decrypt yields null for random, short or null data and for an empty key,
 * and that byte arrays survive the hex form used for storage.
 */
package com.taldatec.util.license;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.util.Random;

import org.junit.Test;

/**
 * Licence data does not open, so the frame and the server see no licence content.
 */
public class ValidateTest {

  @Test
  public void refusesLicenceThatIsNotValid() {
    byte[] data = new byte[64];
    // The fixed seed makes the random data the same on every run.
    new Random(1).nextBytes(data);
    assertNull(Validate.decrypt(data, "ABCD-1234-EFGH".toCharArray()));
    assertNull(Validate.decrypt(new byte[8], "ABCD-1234-EFGH".toCharArray()));
    assertNull(Validate.decrypt(null, "ABCD".toCharArray()));
    assertNull(Validate.decrypt(data, new char[0]));
    assertNull(Validate.decrypt(Validate.fromHexString("zz"), "ABCD".toCharArray()));
  }

  @Test
  public void hexRoundTripAsStoredInTheSettings() {
    byte[] data = { 0, 1, (byte) 0xAB, (byte) 0xFF };
    // The bytes include 0x00 and 0xFF, the two ends of the byte range.
    assertArrayEquals(data, Validate.fromHexString(Validate.asHexString(data)));
    assertNull(Validate.fromHexString(null));
    // An odd number of hex digits gives null rather than a partial array.
    assertNull(Validate.fromHexString("abc"));
  }
}
