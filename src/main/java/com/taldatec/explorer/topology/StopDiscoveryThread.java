package com.taldatec.explorer.topology;

/**
 * Stops the discovery of a <code>TopologyPanel</code> in a separate thread.
 */

final class StopDiscoveryThread
    extends Thread {

  private TopologyPanel panel;

  StopDiscoveryThread(TopologyPanel panel) {
    this.panel = panel;
  }

  /**
   * The caller returns at once; stopping happens on this thread.
   */
  public final void run() {
    panel.stop();
  }

}
