/*
 * Displays current JVM heap use as a progress bar whose maximum is the heap limit, both in whole
 * megabytes. A Swing timer refreshes the bar every two seconds, but only while the panel is on
 * screen, because a hierarchy listener starts and stops it as showing changes. A double click
 * requests garbage collection and refreshes at once.
 */
package com.taldatec.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JProgressBar;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Shows the heap in use against the heap the JVM may use, updated every two
 * seconds while shown. A double click runs the garbage collector.
 */
public class MemoryStatus extends JPanel {

  private static final long MB = 1024 * 1024;

  private JProgressBar bar = new JProgressBar();
  /**
   * A Swing timer, so update() runs on the event thread; only the showing listener below starts
   * and stops it.
   */
  private Timer timer = new Timer(2000, e -> update());

  public MemoryStatus() {
    super(new BorderLayout());
    bar.setStringPainted(true);
    bar.setPreferredSize(new Dimension(110, bar.getPreferredSize().height));
    bar.setToolTipText("Memory in use / available; double click to free memory");
    bar.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          System.gc();
          update();
        }
      }
    });
    add(bar, BorderLayout.CENTER);
    addHierarchyListener(e -> {
      if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
        if (isShowing()) {
          timer.start();
        }
        else {
          timer.stop();
        }
      }
    });
    update();
  }

  private void update() {
    Runtime rt = Runtime.getRuntime();
    // In-use heap is allocated minus free: with 300 MB allocated and 248 MB free, used is 52 MB,
    // shown as "52M of ..."; dividing by MB truncates, so 52.9 MB reads 52M.
    long used = rt.totalMemory() - rt.freeMemory();
    long max = rt.maxMemory();
    bar.setMaximum((int) (max / MB));
    bar.setValue((int) (used / MB));
    bar.setString((used / MB) + "M of " + (max / MB) + "M");
  }
}
