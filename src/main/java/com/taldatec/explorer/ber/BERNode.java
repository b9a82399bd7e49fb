/*
 * Holds one decoded BER element: its tag, offset and encoded length, its decoded value when it has
 * one, and annotations set after construction such as a description, a sequence length, expected
 * tags and a decrypted flag. toString builds the display label from the description, value or tag,
 * while getTagInfo formats the bracketed tag, offset and length details.
 */
package com.taldatec.explorer.ber;

import java.util.List;

import org.snmp4j.PDU;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.AbstractVariable;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Variable;

/**
 * The BERNode class encapsulates a tree node that holds a parsed SNMP BER
 * (Basic Encoding Rules) data element.
 */
public class BERNode {

  /**
   * Null for elements without a decoded value; toString then labels the node by its tag instead.
   */
  private Variable data;
  /**
   * pos is reported as the offset; with tag -1 and no data, toString shows only the description.
   */
  private int tag, pos, length;
  /**
   * When positive, getTagInfo reports it in place of length.
   */
  private int sequenceLength;
  private List expectedTags;
  private boolean decrypted;
  private String description;

  public BERNode(int tag, int pos, int length, Variable data) {
    this.tag = tag;
    this.pos = pos;
    this.length = length;
    this.data = data;
  }

  public BERNode(int tag, int pos, int length, Variable data, String description) {
    this(tag, pos, length, data);
    this.description = description;
  }

  public Variable getData() {
    return data;
  }

  public int getLength() {
    return length;
  }

  public int getPos() {
    return pos;
  }

  public int getTag() {
    return tag;
  }

  public String getDescription() {
    return description;
  }

  public int getSequenceLength() {
    return sequenceLength;
  }

  public List getExpectedTags() {
    return expectedTags;
  }

  public void setDescription(String description) {
    this.description = description;
  }
  public void setSequenceLength(int sequenceLength) {
    this.sequenceLength = sequenceLength;
  }

  public void setExpectedTags(List expectedTags) {
    this.expectedTags = expectedTags;
  }

  public String toString() {
    StringBuilder s = new StringBuilder();
    if (description != null) {
      s.append(description);
    }
    if (data != null) {
      s.append(AbstractVariable.getSyntaxString(data.getSyntax()));
      s.append(" = ");
      s.append(data.toString());
      // The value is cast to Integer32 and used as an index into the SNMP error message table, so
      // status 0 appends that table's first entry in parentheses; an index outside the table is
      // caught and nothing is appended.
      if ((description != null) &&
          description.startsWith("Error-Status:")) {
        try {
          s.append(" (").
              append(SnmpConstants.SNMP_ERROR_MESSAGES[((Integer32)data).getValue()]).
              append(")");
        }
        catch (ArrayIndexOutOfBoundsException aioob) {
          // unknown error status: no message appended
        }
      }
    }
    else {
      if (tag != -1) {
        // Known PDU tags print as the type name plus "-PDU", so PDU.GET gives "GET-PDU"; every
        // other tag prints "SEQUENCE".
        switch (tag) {
          case PDU.GET:
          case PDU.GETNEXT:
          case PDU.RESPONSE:
          case PDU.SET:
          case PDU.V1TRAP:
          case PDU.GETBULK:
          case PDU.INFORM:
          case PDU.TRAP:
          case PDU.REPORT: {
            s.append(PDU.getTypeString(tag));
            s.append("-PDU");
            break;
          }
          default: {
            s.append("SEQUENCE");
          }
        }
      }
    }

    return s.toString();
  }

  public String getTagInfo() {
    // Masks the tag to its low byte; tag 0x30 at offset 12 with length 40 and no sequence length
    // gives " [tag=30, offset=12, length=40]".
    return " [tag=" + Integer.toHexString(tag & 0xff) +
        ", offset=" + pos +
        ", length=" +
        (sequenceLength > 0 ? sequenceLength : length) +
        "]";
  }

  public boolean isDecrypted() {
    return decrypted;
  }

  public void setDecrypted(boolean decrypted) {
    this.decrypted = decrypted;
  }
}
