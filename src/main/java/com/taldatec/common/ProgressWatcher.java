package com.taldatec.common;

import java.awt.Component;

import javax.swing.ProgressMonitor;

/**
 * Shows the progress of a long task (a repository scan, an installation) in a
 * small window that pops up when the task takes longer than a moment. The task
 * reports through {@link #setMaximum}, {@link #setProgress} and
 * {@link #setNote}, checks {@link #isCanceled()}, and calls {@link #close()}
 * when done.
 */
public class ProgressWatcher extends ProgressMonitor {

  public ProgressWatcher(Component parent, String message) {
    super(parent, message, "", 0, 100);
    setMillisToDecideToPopup(300);
    setMillisToPopup(300);
  }
}
