/*
 * An endless iterator: hasNext stays true until stop is called, and each next returns the pass
 * count as an Integer, so the first pass yields 1.
 */
package com.taldatec.explorer.script;

import com.taldatec.explorer.script.external.LoopCondition;

import java.util.NoSuchElementException;

/**
 * Loops until stopped; see {@link LoopCondition}.
 */
public class LoopConditionImpl implements LoopCondition {

  /**
   * Volatile, so a stop made on another thread is seen by the looping thread's hasNext.
   */
  private volatile boolean stopped = false;
  private int pass = 0;

  public LoopConditionImpl() {
  }

  public boolean hasNext() {
    return !stopped;
  }

  public Object next() {
    if (stopped) {
      throw new NoSuchElementException();
    }
    return Integer.valueOf(++pass);
  }

  public void remove() {
    throw new UnsupportedOperationException();
  }

  public void stop() {
    stopped = true;
  }
}
