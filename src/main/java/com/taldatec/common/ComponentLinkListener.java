package com.taldatec.common;

import java.util.EventListener;

/**
 * Holds components (tabs) that may be detached into their own window and
 * attached again.
 */
public interface ComponentLinkListener extends EventListener {

  /**
   * Takes the event's component in (again).
   */
  void linkComponent(ComponentLinkEvent evt);

  /**
   * Lets the event's component go: detached from a tab, or closed when it
   * was not a tab. Refused by {@link ComponentLinkEvent#setAccepted(boolean)}.
   */
  void unlinkComponent(ComponentLinkEvent evt);

  /**
   * The event's component changed the state that its holder's buttons show.
   */
  void updateButtons(ComponentLinkEvent evt);

  /**
   * Saves the event's component; see {@link ComponentLinkEvent#userObject}.
   */
  void saveComponent(ComponentLinkEvent evt);
}
