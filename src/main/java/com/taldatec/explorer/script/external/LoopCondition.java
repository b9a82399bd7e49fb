package com.taldatec.explorer.script.external;

import java.util.Iterator;

/**
 * A loop that a script runs with <code>#foreach($i in $loop)</code> until it calls
 * <code>$loop.stop()</code> (Velocity has no while loop). Each pass yields the number of the pass,
 * counted from 1.
 */
public interface LoopCondition extends Iterator {

  /**
   * Ends the loop: the current pass is the last one.
   */
  void stop();
}
