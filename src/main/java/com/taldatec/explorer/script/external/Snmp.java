package com.taldatec.explorer.script.external;

import java.util.List;
import java.util.Vector;

import org.snmp4j.smi.OID;

/**
 * The SNMP functions exposed to scripts (as $snmp): targets, request and response PDUs, sending
 * and table retrieval.
 */
public interface Snmp {

  String getCurrentTarget();

  String getDefaultTarget();

  /**
   * Makes the named target the current one.
   * @return <code>false</code> if there is no target with that name.
   */
  boolean setCurrentTarget(String targetName);

  String getScriptName();

  /**
   * Uses a copy of the current target with the given address as current target.
   */
  void setCurrentTargetsAddress(String address);

  boolean isTarget(String name);

  Vector<String> getTargets();

  /**
   * Returns the binding of the request PDU with the given OID (name or dotted number).
   */
  VariableBinding getRequestVariable(String name);

  void setPduDirectory(String dir);

  String getPduDirectory();

  PDU duplicate(PDU pdu);

  /**
   * Loads the request PDU from a PDU file (relative to the PDU directory).
   */
  Boolean setRequestPdu(String fileName);

  void setRequestPdu(PDU pdu);

  void createEmptyRequestPdu();

  PDU getRequestPdu();

  /**
   * Sets the request type: GET, GETNEXT, GETBULK, SET, TRAP or INFORM.
   */
  void setRequestType(String type);

  /**
   * Sends the request PDU to the current target and waits for the response.
   * @return the error status of the response, -1 if there is none.
   */
  Integer send();

  PDU getResponsePdu();

  Integer getErrorStatus();

  String getErrorStatusText();

  Integer getErrorIndex();

  /**
   * Retrieves the rows of a table.
   * @return a list of {@link TableRow}.
   */
  List getTable(List columnOids, String lowerBound, String upperBound, int maxRepetitions);

  List getTable(List columnOids, String lowerBound, String upperBound);

  OID resolveOID(String oidOrVar);

  Integer getSnmpVersion();

  void sleep(int milliseconds);

  boolean isCanceled();

  /**
   * Stops the script.
   */
  void stop();
}
