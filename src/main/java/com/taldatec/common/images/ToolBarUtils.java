package com.taldatec.common.images;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

/**
 * Helpers for tool bars.
 */
public class ToolBarUtils {

  private ToolBarUtils() {
  }

  /**
   * Gives all buttons of the tool bar the size of the largest one as their minimum (and
   * preferred) size, so icon buttons line up evenly.
   */
  public static void setMinimumButtonSize(JToolBar toolBar) {
    int width = 0;
    int height = 0;
    Component[] components = toolBar.getComponents();
    for (int i = 0; i < components.length; i++) {
      if (components[i] instanceof AbstractButton) {
        Dimension d = components[i].getPreferredSize();
        width = Math.max(width, d.width);
        height = Math.max(height, d.height);
      }
    }
    Dimension size = new Dimension(width, height);
    for (int i = 0; i < components.length; i++) {
      if (components[i] instanceof AbstractButton) {
        components[i].setMinimumSize(size);
        components[i].setPreferredSize(size);
      }
    }
  }
}
