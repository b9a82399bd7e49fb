// Stand-in for the JClass class com.klg.jclass.higrid.FormatTree, written from the project's calls.
package com.klg.jclass.higrid;

/**
 * The tree of formats of a grid, one node per kind of table.
 */
public class FormatTree {

  private final FormatNode root;

  public FormatTree(FormatNode root) {
    this.root = root;
  }

  public FormatNode getRoot() {
    return root;
  }
}
