package com.taldatec.explorer.script.external;

import com.taldatec.smi.IObjectID;

import java.util.List;

import org.snmp4j.smi.Variable;

/**
 * A row of an SNMP table as retrieved by {@link Snmp#getTable}.
 */
public interface TableRow {

  /**
   * Returns the status of the row retrieval (0 is OK, see
   * <code>org.snmp4j.util.TableEvent</code>).
   */
  int getStatus();

  /**
   * Returns the column values of this row in the order of the requested columns.
   */
  VariableBinding[] getColumns();

  /**
   * Returns the index of this row (the OID part after the column OIDs).
   */
  IObjectID getIndex();

  /**
   * Returns the values of the index objects of this row, or <code>null</code> if they cannot be
   * determined.
   */
  List getIndexValues();

  /**
   * Returns the variable of the given column (counted from 0).
   */
  Variable get(int column);
}
