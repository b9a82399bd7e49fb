/*
 * Defines the contract between code that sends SNMP requests and the status display that follows
 * them. Callers register the current PDU and listener, report completion or an error, send or
 * resend a request for a GenTarget and its SNMP target, poll for cancellation, and read a limit on
 * requested values.
 */
package com.taldatec.explorer;

import com.taldatec.common.StatusBar;
import com.taldatec.snmp.GenTarget;

import java.io.IOException;

import org.snmp4j.PDU;
import org.snmp4j.Target;

public interface RequestObserver extends StatusBar {
  void setCurrentRequest(PDU request, org.snmp4j.event.ResponseListener handler, String operation);
  void requestFinishedWithError(String errorText);
  void requestFinished();
  void request(int requestType, PDU request, GenTarget target, Target snmpTarget,
         Object handback, org.snmp4j.event.ResponseListener listener, String operation) throws IOException;
  /**
   * Takes the same arguments as request, for sending a request again.
   */
  void resendRequest(int requestType, PDU request,
                     GenTarget target,
                     Target snmpTarget,
                     Object handback, org.snmp4j.event.ResponseListener listener, String operation) throws IOException;
  boolean isRequestCanceled();

  void setMessage(String msg);
  String getMessage();


  int getRequestedValuesLimit();
}
