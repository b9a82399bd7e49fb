package com.taldatec.common.tree;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Helpers for JTrees built from DefaultMutableTreeNodes.
 */
public class TreeUtils {

  private TreeUtils() {
  }

  /**
   * Expands the given node and all nodes below it.
   */
  public static void expandAll(JTree tree, DefaultMutableTreeNode node) {
    Enumeration en = node.depthFirstEnumeration();
    while (en.hasMoreElements()) {
      DefaultMutableTreeNode n = (DefaultMutableTreeNode) en.nextElement();
      if (!n.isLeaf()) {
        tree.expandPath(new TreePath(n.getPath()));
      }
    }
  }

  /**
   * Collapses the given node and all nodes below it.
   */
  public static void collapsAll(JTree tree, DefaultMutableTreeNode node) {
    // children first, so every expanded descendant is collapsed, not only hidden
    Enumeration en = node.depthFirstEnumeration();
    while (en.hasMoreElements()) {
      DefaultMutableTreeNode n = (DefaultMutableTreeNode) en.nextElement();
      if (!n.isLeaf()) {
        tree.collapsePath(new TreePath(n.getPath()));
      }
    }
  }

  /**
   * Returns the last node below the given one in display order (the last child of the last
   * child ...), or the node itself if it has no children.
   */
  public static DefaultMutableTreeNode getLastNode(DefaultMutableTreeNode node) {
    while (node.getChildCount() > 0) {
      node = (DefaultMutableTreeNode) node.getLastChild();
    }
    return node;
  }
}
