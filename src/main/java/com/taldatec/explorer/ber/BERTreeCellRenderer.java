/*
 * Colours BER tree rows black when the node decoded and matched a template, and red for error
 * nodes (tag -1) or nodes carrying expected tags; the node's tag info becomes the tooltip.
 */
package com.taldatec.explorer.ber;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class BERTreeCellRenderer extends DefaultTreeCellRenderer {

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                                                boolean expanded, boolean leaf,
                                                int row, boolean hasFocus) {
    // Rows without a BERNode, such as the packet root, keep the colour and tooltip left by the
    // previous call, because the renderer is reused.
    if (((DefaultMutableTreeNode) value).getUserObject() instanceof BERNode) {
      BERNode node = (BERNode) ((DefaultMutableTreeNode) value).getUserObject();
      if (node.getTag() != -1 &&
              (node.getExpectedTags() == null || node.getExpectedTags().size() <= 0)) {
        this.setTextNonSelectionColor(Color.black);
      } else {
        this.setTextNonSelectionColor(Color.red);
      }
      this.setToolTipText(node.getTagInfo());
    }
    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
            hasFocus);
    return this;
  }
}
