package com.taldatec.snmp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.mp.RequestStatistics;
import org.snmp4j.mp.SnmpConstants;

/**
 * Request statistics of one target: the messages sent per request, the index of the message that
 * got the response (0 = the first, so above 0 a retry answered) and the runtime, grouped by the
 * number of variable bindings of the response (key k holds sizes 5*(k-1) to 5*k) and in total
 * (key -1).
 */
public class TargetStatistics {

  public static final Integer TOTAL = -1;

  private SortedMap<Integer, RequestStats> statistics = new TreeMap<>();

  /**
   * Adds the statistics of a response; events whose PDU handle carries no request statistics are
   * ignored.
   */
  public synchronized void add(CommandResponderEvent event) {
    if (!(event.getPduHandle() instanceof RequestStatistics)) {
      return;
    }
    RequestStatistics rs = (RequestStatistics) event.getPduHandle();
    PDU pdu = event.getPDU();
    int size = (pdu == null) ? 0 : pdu.size();
    Integer key = size / 5 + 1;
    getOrCreate(key).add(rs);
    getOrCreate(TOTAL).add(rs);
  }

  private RequestStats getOrCreate(Integer key) {
    RequestStats stats = statistics.get(key);
    if (stats == null) {
      stats = new RequestStats();
      statistics.put(key, stats);
    }
    return stats;
  }

  public synchronized Collection<Integer> getStatisticsKeys() {
    return Collections.unmodifiableList(new ArrayList<>(statistics.keySet()));
  }

  public synchronized RequestStats getStatistics(Integer key) {
    return statistics.get(key);
  }

  /**
   * The statistics of the requests in one group.
   */
  public static class RequestStats {

    private Stat totalMessages = new Stat();
    private Stat responseMessageIndex = new Stat();
    private Stat runtimes = new Stat();

    void add(RequestStatistics rs) {
      totalMessages.add(rs.getTotalMessagesSent());
      responseMessageIndex.add(rs.getIndexOfMessageResponded());
      runtimes.add(rs.getResponseRuntimeNanos() / SnmpConstants.MILLISECOND_TO_NANOSECOND);
    }

    public Stat getTotalMessages() {
      return totalMessages;
    }

    public Stat getResponseMessageIndex() {
      return responseMessageIndex;
    }

    /**
     * The runtimes in milliseconds.
     */
    public Stat getRuntimes() {
      return runtimes;
    }
  }

  /**
   * Count, minimum, maximum and average of a series of values.
   */
  public static class Stat {

    private long count;
    private long min = Long.MAX_VALUE;
    private long max = Long.MIN_VALUE;
    private long sum;

    void add(long value) {
      count++;
      sum += value;
      min = Math.min(min, value);
      max = Math.max(max, value);
    }

    public long getCount() {
      return count;
    }

    public long getMin() {
      return (count == 0) ? 0 : min;
    }

    public long getMax() {
      return (count == 0) ? 0 : max;
    }

    public double getAverage() {
      return (count == 0) ? 0.0 : ((double) sum) / count;
    }
  }
}
