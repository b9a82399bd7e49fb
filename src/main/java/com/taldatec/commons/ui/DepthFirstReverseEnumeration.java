package com.taldatec.commons.ui;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Enumerates the nodes of a tree backwards from a node: the nodes that come
 * before it in depth first (preorder) order, the nearest first, up to the
 * root; as a backward search through a tree visits them.
 */
public class DepthFirstReverseEnumeration implements Enumeration {

  private DefaultMutableTreeNode next;

  /**
   * @param node the node to start at.
   * @param includeStart whether the start node itself is the first element.
   */
  public DepthFirstReverseEnumeration(DefaultMutableTreeNode node, boolean includeStart) {
    next = includeStart ? node : node.getPreviousNode();
  }

  public boolean hasMoreElements() {
    return next != null;
  }

  public Object nextElement() {
    if (next == null) {
      throw new NoSuchElementException();
    }
    DefaultMutableTreeNode current = next;
    next = current.getPreviousNode();
    return current;
  }
}
