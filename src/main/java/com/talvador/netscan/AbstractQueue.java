package com.talvador.netscan;

import java.util.LinkedList;

import org.snmp4j.util.SchedulerTask;

/**
 * The <code>AbstractQueue</code> is the abstract base class for different
 * types of queues that are specialized for network scanning.
 *
 */
public abstract class AbstractQueue implements SchedulerTask {

  /**
   * Guarded by its own monitor. Subclasses must hold it while taking entries and wait on it while
   * it is empty.
   */
  protected LinkedList queue = new LinkedList();
  protected boolean stop;
  protected boolean done;
  protected AbstractQueue chainLink;

  public AbstractQueue() {
  }

  public void add(Object object) {
    synchronized (queue) {
      this.queue.add(object);
      queue.notify();
    }
  }

  public void notifyQueue() {
    synchronized (queue) {
      queue.notify();
    }
  }

  public void setStop(boolean stop) {
    this.stop = stop;
    // Wakes a waiting consumer so it sees the new flag without waiting out its poll timeout.
    notifyQueue();
  }

  public void setChainLink(AbstractQueue chainLink) {
    this.chainLink = chainLink;
  }

  /**
   * @return the stop
   */
  public boolean isStop() {
    return stop;
  }

  /**
   * @return the chainLink
   */
  public AbstractQueue getChainLink() {
    return chainLink;
  }

  public boolean isReadyToRun() {
    return (!stop && (queue.size() > 0));
  }


  /**
   * @param done the done to set
   */
  public void setDone(boolean done) {
    this.done = done;
  }

  /**
   * @return always <code>false</code>
   */
  public boolean isDone() {
    return false;
  }

}
