package com.taldatec.explorer.script.external;

import com.taldatec.smi.IObjectID;

import java.util.Vector;

import org.snmp4j.smi.Variable;

/**
 * A variable binding of a {@link PDU} as seen by scripts. OIDs may be given as object names
 * (e.g. "sysDescr.0") or as dotted numbers; values are read and written in their MIB text form.
 */
public interface VariableBinding {

  void setOid(String oid);

  String getOid();

  void setValue(String value);

  String getValue();

  /**
   * Returns the index part of the OID (after the object's OID), "" for none, or
   * <code>null</code> if the object is unknown.
   */
  String getIndex();

  void setIndex(String index);

  /**
   * Sets the index part of the OID from the values of the table's index objects.
   */
  void setIndexValues(Vector indexValues);

  /**
   * Returns the values of the index objects encoded in the index part of the OID.
   */
  Vector getIndexValues();

  /**
   * Returns the BER syntax of the value.
   */
  int getSyntax();

  IObjectID getObjectID();

  Variable getVariable();
}
