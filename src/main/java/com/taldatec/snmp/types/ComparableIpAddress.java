package com.taldatec.snmp.types;

import java.io.Serializable;

/**
 * An IPv4 address in dotted notation that sorts by its numeric value, used as the native value of
 * IpAddress objects in tables and editors.
 */
public class ComparableIpAddress implements Comparable, Serializable {

  public static final long serialVersionUID = 3710520349087620418L;

  private String address;

  public ComparableIpAddress(String address) {
    this.address = (address == null) ? "" : address.trim();
  }

  /**
   * Returns the four octets of the address, or null if it is no dotted IPv4 address.
   */
  public byte[] toByteArray() {
    String[] parts = address.split("\\.", -1);
    if (parts.length != 4) {
      return null;
    }
    byte[] result = new byte[4];
    for (int i = 0; i < 4; i++) {
      if ((parts[i].length() == 0) || (parts[i].length() > 3)) {
        return null;
      }
      for (int j = 0; j < parts[i].length(); j++) {
        if (!Character.isDigit(parts[i].charAt(j))) {
          return null;
        }
      }
      int v = Integer.parseInt(parts[i]);
      if (v > 255) {
        return null;
      }
      result[i] = (byte) v;
    }
    return result;
  }

  public boolean isValid() {
    return (toByteArray() != null);
  }

  private long toLong() {
    byte[] b = toByteArray();
    if (b == null) {
      return -1;
    }
    long l = 0;
    for (byte value : b) {
      l = (l << 8) | (value & 0xFF);
    }
    return l;
  }

  /**
   * Valid addresses sort by value and before invalid ones, which sort by their text.
   */
  public int compareTo(Object o) {
    ComparableIpAddress other = (ComparableIpAddress) o;
    long a = toLong();
    long b = other.toLong();
    if ((a < 0) && (b < 0)) {
      return address.compareTo(other.address);
    }
    if (a < 0) {
      return 1;
    }
    if (b < 0) {
      return -1;
    }
    return Long.compare(a, b);
  }

  public boolean equals(Object o) {
    return (o instanceof ComparableIpAddress) && address.equals(((ComparableIpAddress) o).address);
  }

  public int hashCode() {
    return address.hashCode();
  }

  public String toString() {
    return address;
  }
}
