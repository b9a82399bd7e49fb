/*
 * Builds a preferences view from PreferencesItem pages: each added item becomes a node in a tree
 * on the left and a card in a CardLayout on the right, with the card named by the item's position
 * in the items list. Selecting a tree node shows the matching card, and setSelectedItem selects a
 * node from code. The items list, the node map and the card names must stay in step, so pages are
 * added only through addItem. load and save pass one configuration to every page in the order the
 * pages were added.
 */
package com.taldatec.common;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import com.taldatec.util.UserConfigFile;

/**
 * The preferences: a tree of pages ({@link PreferencesItem}s) on the left, the
 * selected page with its title and description on the right.
 */
public class PreferencesPanel extends JPanel {

  private DefaultMutableTreeNode root = new DefaultMutableTreeNode("Preferences");
  private DefaultTreeModel treeModel = new DefaultTreeModel(root);
  private JTree tree = new JTree(treeModel);
  private CardLayout cards = new CardLayout();
  private JPanel pages = new JPanel(cards);
  private List<PreferencesItem> items = new ArrayList<PreferencesItem>();
  /**
   * Maps each page to its tree node, so addItem can find a parent's node and setSelectedItem a
   * page's node.
   */
  private Map<PreferencesItem, DefaultMutableTreeNode> nodes =
      new HashMap<PreferencesItem, DefaultMutableTreeNode>();

  public PreferencesPanel() {
    super(new BorderLayout());
    // The root holds only the label "Preferences"; hiding it makes the top-level pages the first
    // visible level, and root handles still let them collapse.
    tree.setRootVisible(false);
    tree.setShowsRootHandles(true);
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.setCellRenderer(new DefaultTreeCellRenderer() {
      public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel,
                                                    boolean expanded, boolean leaf,
                                                    int row, boolean hasFocus) {
        // Nodes holding a page show its short title and tooltip; any other node, such as the root,
        // uses the default rendering with no tooltip.
        Object o = ((DefaultMutableTreeNode) value).getUserObject();
        Component c = super.getTreeCellRendererComponent(
            t, (o instanceof PreferencesItem) ? ((PreferencesItem) o).getShortTitle() : value,
            sel, expanded, leaf, row, hasFocus);
        setToolTipText((o instanceof PreferencesItem) ? ((PreferencesItem) o).getTooltip() : null);
        return c;
      }
    });
    // JTree shows per-node tooltips only after it is registered with the ToolTipManager.
    ToolTipManager.sharedInstance().registerComponent(tree);
    tree.addTreeSelectionListener(e -> {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
      if ((node != null) && (node.getUserObject() instanceof PreferencesItem)) {
        // The card name is the page's index in items as a string, the same name addItem gave it; a
        // cleared selection or a node without a page leaves the current card shown.
        cards.show(pages, "" + items.indexOf(node.getUserObject()));
      }
    });
    JScrollPane treeScroll = new JScrollPane(tree);
    treeScroll.setPreferredSize(new Dimension(180, 400));
    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScroll, pages);
    add(split, BorderLayout.CENTER);
  }

  /**
   * Adds a page below the given parent page, or at the top for <code>null</code>.
   */
  public void addItem(PreferencesItem item, PreferencesItem parent) {
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);
    // A null parent, or a parent that was never added, puts the page at the top level.
    DefaultMutableTreeNode parentNode = (parent == null) ? null : nodes.get(parent);
    if (parentNode == null) {
      parentNode = root;
    }
    nodes.put(item, node);
    // The item is appended before its card is added, so items.size() - 1 is its index; the third
    // page added gets the card name "2".
    items.add(item);
    treeModel.insertNodeInto(node, parentNode, parentNode.getChildCount());
    // Expands the parent so the new page is visible without opening it by hand.
    tree.expandPath(new TreePath(parentNode.getPath()));
    pages.add(createPage(item), "" + (items.size() - 1));
  }

  private JPanel createPage(PreferencesItem item) {
    JPanel page = new JPanel(new BorderLayout(5, 5));
    page.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 5));
    JPanel header = new JPanel(new BorderLayout(5, 5));
    JLabel title = new JLabel(item.getTitle());
    // The title uses the label's font in bold, two points larger.
    title.setFont(title.getFont().deriveFont(Font.BOLD, title.getFont().getSize2D() + 2f));
    header.add(title, BorderLayout.NORTH);
    if (item.getDescription() != null) {
      JTextArea description = new JTextArea(item.getDescription());
      description.setEditable(false);
      description.setFocusable(false);
      description.setLineWrap(true);
      description.setWrapStyleWord(true);
      description.setOpaque(false);
      // Non-editable, unfocusable and transparent so the description reads like a label; 40
      // columns gives its word wrap a preferred width.
      description.setColumns(40);
      header.add(description, BorderLayout.CENTER);
    }
    page.add(header, BorderLayout.NORTH);
    page.add(item.getPanel(), BorderLayout.CENTER);
    return page;
  }

  /**
   * Shows the given page.
   */
  public void setSelectedItem(PreferencesItem item) {
    DefaultMutableTreeNode node = nodes.get(item);
    if (node != null) {
      TreePath path = new TreePath(node.getPath());
      // Selecting the path fires the selection listener, which switches the card.
      tree.setSelectionPath(path);
      tree.scrollPathToVisible(path);
    }
  }

  /**
   * Sets all pages from the configuration.
   */
  public void load(UserConfigFile config) {
    for (PreferencesItem item : items) {
      item.loadProperties(config);
    }
  }

  /**
   * Stores all pages into the configuration.
   */
  public void save(UserConfigFile config) {
    for (PreferencesItem item : items) {
      item.saveProperties(config);
    }
  }
}
