package com.taldatec.common.setup;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Generates an identifier of this computer and user that stays the same between runs but tells
 * nothing about them: a hash over the hardware addresses of the network interfaces, the operating
 * system and the user name.
 */
public class SystemIdGenerator {

  private SystemIdGenerator() {
  }

  /**
   * Returns the system ID as 32 hex digits.
   */
  public static String generateSystemID() {
    List<String> parts = new ArrayList<String>();
    try {
      for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
           (en != null) && en.hasMoreElements(); ) {
        byte[] mac = en.nextElement().getHardwareAddress();
        if ((mac != null) && (mac.length > 0)) {
          parts.add(toHex(mac));
        }
      }
    }
    catch (Exception ex) {
      // without network interfaces the ID rests on the system properties alone
    }
    // interfaces come in no fixed order
    Collections.sort(parts);
    parts.add(System.getProperty("os.name", ""));
    parts.add(System.getProperty("os.arch", ""));
    parts.add(System.getProperty("user.name", ""));
    try {
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      for (String part : parts) {
        md.update(part.getBytes(StandardCharsets.UTF_8));
        md.update((byte) 0);
      }
      byte[] digest = md.digest();
      byte[] id = new byte[16];
      System.arraycopy(digest, 0, id, 0, id.length);
      return toHex(id);
    }
    catch (Exception ex) {
      throw new IllegalStateException("SHA-256 not available", ex);
    }
  }

  private static String toHex(byte[] b) {
    StringBuilder sb = new StringBuilder(b.length * 2);
    for (int i = 0; i < b.length; i++) {
      sb.append(Character.forDigit((b[i] >> 4) & 0xF, 16));
      sb.append(Character.forDigit(b[i] & 0xF, 16));
    }
    return sb.toString();
  }
}
