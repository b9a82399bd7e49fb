package com.taldatec.commons.ui;

import java.util.EventListener;

/**
 * Searches its contents as the user types into an {@link InstantSearchPanel}.
 */
public interface InstantSearchListener extends EventListener {

  /**
   * The direction of a search.
   */
  enum Direction {
    up, down
  }

  /**
   * Searches for the (changed) expression from the start (or the end when
   * searching up) and shows the first match.
   *
   * @return whether a match was found.
   */
  boolean search(String expression, Direction direction, boolean matchCase);

  /**
   * Searches for the next match after (or before) the current one.
   *
   * @return whether a match was found.
   */
  boolean searchAgain(String expression, Direction direction, boolean matchCase);
}
