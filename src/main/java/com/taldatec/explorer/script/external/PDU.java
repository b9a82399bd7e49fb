package com.taldatec.explorer.script.external;

import java.util.Vector;

/**
 * An SNMP PDU as seen by scripts ($snmp.requestPdu, $snmp.responsePdu).
 */
public interface PDU {

  /**
   * Returns all variable bindings of this PDU as {@link VariableBinding} objects.
   */
  Vector getVariables();

  /**
   * Returns the first variable binding with the given (dotted numeric) OID, or <code>null</code>.
   */
  VariableBinding getVariableByOid(String oid);

  /**
   * Appends a variable binding for the given OBJECT-TYPE instance with the object's default value.
   * @return the new binding, or <code>null</code> if the OID is not a known object.
   */
  VariableBinding appendVariable(String oid);

  /**
   * Appends a variable binding with a Null value.
   */
  void appendNullVariable(String oid);

  /**
   * Saves this PDU to a PDU file.
   * @return <code>true</code> on success.
   */
  boolean saveToFile(String fileName);

  void setMaxRepetitions(int maxRepetitions);

  void setNonRepeaters(int nonRepeaters);

  /**
   * Returns a PDU with <code>length</code> bindings of this PDU from <code>index</code> on, or
   * <code>null</code> if there are none.
   */
  PDU getSubPDU(int index, int length);
}
