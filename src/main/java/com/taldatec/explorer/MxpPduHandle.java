/*
 * A PDU handle that also records request statistics: how many messages were sent, which of them
 * was answered, and the response time in nanoseconds. The three values are plain fields read and
 * written through the RequestStatistics accessors. copyFrom copies whatever the superclass copies
 * and then these three values.
 */
package com.taldatec.explorer;

import org.snmp4j.mp.PduHandle;
import org.snmp4j.mp.RequestStatistics;

public class MxpPduHandle extends PduHandle implements RequestStatistics {

  private int totalMessagesSent;
  private int indexOfMessageResponded;
  private long responseRuntimeNanos;

  public MxpPduHandle(int transactionID) {
    super(transactionID);
  }

  @Override
  public int getTotalMessagesSent() {
    return totalMessagesSent;
  }

  @Override
  public void setTotalMessagesSent(int totalMessagesSent) {
    this.totalMessagesSent = totalMessagesSent;
  }

  @Override
  public int getIndexOfMessageResponded() {
    return indexOfMessageResponded;
  }

  @Override
  public void setIndexOfMessageResponded(int indexOfMessageResponded) {
    this.indexOfMessageResponded = indexOfMessageResponded;
  }

  @Override
  public long getResponseRuntimeNanos() {
    return responseRuntimeNanos;
  }

  @Override
  public void setResponseRuntimeNanos(long responseRuntimeNanos) {
    this.responseRuntimeNanos = responseRuntimeNanos;
  }

  @Override
  public void copyFrom(PduHandle source) {
    super.copyFrom(source);
    // The statistics are copied only when the source also implements RequestStatistics. For a
    // plain PduHandle source the three fields keep the values they already had.
    if (source instanceof RequestStatistics) {
      RequestStatistics statistics = (RequestStatistics) source;
      setIndexOfMessageResponded(statistics.getIndexOfMessageResponded());
      setTotalMessagesSent(statistics.getTotalMessagesSent());
      setResponseRuntimeNanos(statistics.getResponseRuntimeNanos());
    }
  }

  @Override
  public String toString() {
    // The transaction ID is included so that log lines from different requests can be told apart.
    return "MxpPduHandle[transactionID=" + getTransactionID() +
        ",totalMessagesSent=" + totalMessagesSent +
        ",indexOfMessageResponded=" + indexOfMessageResponded +
        ",responseRuntimeNanos=" + responseRuntimeNanos +
        "]";
  }
}
