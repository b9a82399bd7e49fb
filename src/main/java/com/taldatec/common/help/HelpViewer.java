package com.taldatec.common.help;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowListener;

/**
 * A help window showing a set of help pages. It is created by {@link HelpViewerFactory} and
 * appears on {@link #initAndShowGUI(WindowListener)}.
 */
public interface HelpViewer {

  /**
   * Builds the window if not done yet and shows the help page.
   *
   * @param listener is told about the window's events, e.g. its closing; may be
   *    <code>null</code>.
   */
  void initAndShowGUI(WindowListener listener);

  /**
   * Returns whether the window has been built, so that its location and size are known.
   */
  boolean isInitialized();

  Point getLocation();

  Dimension getSize();
}
