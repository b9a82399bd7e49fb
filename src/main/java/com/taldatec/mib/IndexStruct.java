package com.taldatec.mib;

import java.io.Serializable;

/**
 * Describes one part of the INDEX of a conceptual row: the index object,
 * its base type and how many sub-identifiers it takes in an instance OID.
 * <p>
 * Base types: 0 integer (one sub-identifier), 1 OCTET STRING / BITS / Opaque,
 * 3 OBJECT IDENTIFIER, 5 IpAddress (four), 12 NetworkAddress (five).
 * A variable length string or OID is preceded by its length unless
 * <code>impliedLength</code> is set (IMPLIED) or its length is fixed
 * (<code>minLength == maxLength</code>).
 */
public class IndexStruct implements Serializable {

  public static final long serialVersionUID = 1000;

  public static final int INTEGER = 0;
  public static final int OCTET_STRING = 1;
  public static final int OBJECT_IDENTIFIER = 3;
  public static final int IP_ADDRESS = 5;
  public static final int NETWORK_ADDRESS = 12;

  public String name;
  public int baseType;
  public boolean impliedLength;
  public int minLength;
  public int maxLength;

  public IndexStruct(String name, int baseType, boolean impliedLength,
                     int minLength, int maxLength) {
    this.name = name;
    this.baseType = baseType;
    this.impliedLength = impliedLength;
    this.minLength = minLength;
    this.maxLength = maxLength;
  }

  public String toString() {
    return name;
  }
}
