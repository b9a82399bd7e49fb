package com.taldatec.common.table;

import java.util.EventListener;

/**
 * Follows the data points of a {@link RoundRobinDataSource}.
 */
public interface RoundRobinListener extends EventListener {

  /**
   * A data point (or a sample, see {@link RoundRobinEvent#isSample()}) was added.
   */
  void addDataPoint(RoundRobinEvent e);

  /**
   * The oldest data point was dropped.
   */
  void removeDataPoint(RoundRobinEvent e);

  /**
   * The samples not yet consolidated were replaced.
   */
  void resetSamples(RoundRobinEvent e);
}
