package com.taldatec.util.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * A layout manager that stacks the visible components of a container from top to bottom,
 * each at its preferred size and stretched to the container's width. The alignment places
 * the stack at the top, in the middle or at the bottom of the container.
 */
public class VerticalFlowLayout extends FlowLayout {

  public static final int TOP = 0;
  public static final int MIDDLE = 1;
  public static final int BOTTOM = 2;

  public VerticalFlowLayout() {
    super(TOP, 5, 5);
  }

  public Dimension preferredLayoutSize(Container target) {
    return layoutSize(target, true);
  }

  public Dimension minimumLayoutSize(Container target) {
    return layoutSize(target, false);
  }

  private Dimension layoutSize(Container target, boolean preferred) {
    synchronized (target.getTreeLock()) {
      Dimension dim = new Dimension(0, 0);
      int visible = 0;
      for (int i = 0; i < target.getComponentCount(); i++) {
        Component c = target.getComponent(i);
        if (c.isVisible()) {
          Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
          dim.width = Math.max(dim.width, d.width);
          dim.height += d.height;
          visible++;
        }
      }
      Insets insets = target.getInsets();
      dim.width += insets.left + insets.right + 2 * getHgap();
      dim.height += insets.top + insets.bottom + (visible + 1) * getVgap();
      return dim;
    }
  }

  public void layoutContainer(Container target) {
    synchronized (target.getTreeLock()) {
      Insets insets = target.getInsets();
      int width = target.getWidth() - insets.left - insets.right - 2 * getHgap();
      int free = target.getHeight() - preferredLayoutSize(target).height;
      int y = insets.top + getVgap();
      if (getAlignment() == MIDDLE) {
        y += Math.max(0, free / 2);
      }
      else if (getAlignment() == BOTTOM) {
        y += Math.max(0, free);
      }
      for (int i = 0; i < target.getComponentCount(); i++) {
        Component c = target.getComponent(i);
        if (c.isVisible()) {
          int height = c.getPreferredSize().height;
          c.setBounds(insets.left + getHgap(), y, width, height);
          y += height + getVgap();
        }
      }
    }
  }
}
