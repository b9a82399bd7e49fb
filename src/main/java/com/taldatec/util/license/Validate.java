package com.taldatec.util.license;

/**
 * Opens licence data with the licence key. Licence data is sealed by the maker with key material
 * that is not part of this source; without it no licence data opens here, so every licence is
 * refused and the program's licence check stays in force.
 */
public class Validate {

  private Validate() {
  }

  /**
   * Returns the licence content, or null if the data does not open with the key. No licence data
   * opens without the maker's key material (see the class comment), so this is always null.
   */
  public static byte[] decrypt(byte[] data, char[] key) {
    return null;
  }

  /**
   * Parses hex digits (two per octet, case ignored, white space and ':' skipped); null if the
   * text is null, empty or no such hex string.
   */
  public static byte[] fromHexString(String hex) {
    if (hex == null) {
      return null;
    }
    String s = hex.replaceAll("[\\s:]", "");
    if ((s.length() == 0) || (s.length() % 2 != 0)) {
      return null;
    }
    byte[] result = new byte[s.length() / 2];
    for (int i = 0; i < result.length; i++) {
      int hi = Character.digit(s.charAt(2 * i), 16);
      int lo = Character.digit(s.charAt(2 * i + 1), 16);
      if ((hi < 0) || (lo < 0)) {
        return null;
      }
      result[i] = (byte) ((hi << 4) | lo);
    }
    return result;
  }

  /**
   * Returns the octets as lower case hex digits, two per octet; null for null.
   */
  public static String asHexString(byte[] data) {
    if (data == null) {
      return null;
    }
    StringBuilder buf = new StringBuilder(data.length * 2);
    for (byte b : data) {
      buf.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
    }
    return buf.toString();
  }
}
