package com.taldatec.util.license;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens licence data with the licence key. The data is a salt (16 octets), a nonce (12 octets)
 * and the licence content, encrypted and authenticated with AES-GCM under a key derived from the
 * licence key by PBKDF2; data that was not sealed with the given licence key does not open.
 */
public class Validate {

  private static final int SALT_LENGTH = 16;
  private static final int NONCE_LENGTH = 12;
  private static final int TAG_BITS = 128;
  private static final int ITERATIONS = 65536;

  private Validate() {
  }

  /**
   * Returns the licence content, or null if the data does not open with the key (wrong key,
   * altered or malformed data, or no data).
   */
  public static byte[] decrypt(byte[] data, char[] key) {
    if ((data == null) || (key == null) || (key.length == 0) ||
        (data.length < SALT_LENGTH + NONCE_LENGTH + TAG_BITS / 8)) {
      return null;
    }
    try {
      byte[] salt = Arrays.copyOfRange(data, 0, SALT_LENGTH);
      byte[] nonce = Arrays.copyOfRange(data, SALT_LENGTH, SALT_LENGTH + NONCE_LENGTH);
      SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
      byte[] aesKey = factory.generateSecret(new PBEKeySpec(key, salt, ITERATIONS, 128))
          .getEncoded();
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"),
                  new GCMParameterSpec(TAG_BITS, nonce));
      return cipher.doFinal(data, SALT_LENGTH + NONCE_LENGTH,
                            data.length - SALT_LENGTH - NONCE_LENGTH);
    }
    catch (GeneralSecurityException ex) {
      return null;
    }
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
