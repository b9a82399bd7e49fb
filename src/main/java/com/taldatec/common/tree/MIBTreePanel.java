/*
 * Shows a MIB repository as an expandable tree table inside a scroll pane. initUI configures the
 * table once at construction. setTree then installs a model built by MIBTreeModel.createModel,
 * sizes the columns and expands the tree toward its leaves. getSelectedMIBObject reads the
 * MIBObject back from the selected row's node, and the model field holds whatever setTree last
 * installed.
 */
package com.taldatec.common.tree;

import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.klg.jclass.swing.JCTreeTable;
import com.klg.jclass.util.swing.JCTableColumn;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Enumeration;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The MIBTreePanel is a panel that shows a MIB tree
 * based on a MIBRepository in a tree table.
 *
 * @see MIBTreeModel
 * @see MIBRepository
 */
public class MIBTreePanel extends JPanel {
    BorderLayout borderLayout1 = new BorderLayout();
    JCTreeTable treeTable = new JCTreeTable();
    MIBTreeModel model;
    JScrollPane jScrollPane = new JScrollPane();

    /**
     * Preferred widths by column position: the first column gets 300 pixels, and the next three
     * get 100 each.
     */
    private static final int COLUMN_WIDTHS[] = {300,100,100,100};

    /**
     * Any exception from setting up the table is printed and swallowed, so the panel is still
     * created, possibly only partly configured.
     */
    public MIBTreePanel() {
        try {
            initUI();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void initUI() throws Exception {
        setLayout(borderLayout1);
        add(jScrollPane, BorderLayout.CENTER);
        jScrollPane.getViewport().add(treeTable);
        // The root node is hidden, so its children appear as the top-level rows.
        treeTable.setRootVisible(false);
        treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        treeTable.setShowNodeLines(3);
        treeTable.setShowGrid(true);
        treeTable.setExpandInTreeColumnOnly(true);
        treeTable.setShowHorizontalLines(true);
        treeTable.setScrollsOnExpand(true);
        treeTable.setIntercellSpacing(new Dimension(1, 1));
    }


    private void setColumnWidths() {
        // set column model
        Enumeration columns = treeTable.getColumnModel().getColumns();
        Object column;
        // i counts every column position, including entries that are not JCTableColumn, so widths
        // stay aligned with positions even when one is skipped.
        int i=0;
        JCTableColumn tableColumn;
        while (columns.hasMoreElements()) {
            column = columns.nextElement();
            if (column != null && column instanceof JCTableColumn) {
                tableColumn = (JCTableColumn)column;
                tableColumn.setPreferredWidth(COLUMN_WIDTHS[i]);
            }
            i++;
        }
    }


    /**
     * Sets the tree panels MIB data model.
     *
     * @param rep the repository to be displayed.
     * @param module the module to build the tree for, or null.
     * @param registeredOnly if true only registered MIB objects
     * are shown.
     */
    public void setTree(MIBRepository rep, MIBModule module, boolean registeredOnly) {
        model = MIBTreeModel.createModel(rep,module,registeredOnly);
        treeTable.setTreeTableModel(model);
        setColumnWidths();
        // Walks the tree depth-first in post-order, children before their parent, to expand each
        // branch that ends in a leaf.
        Enumeration en =
            ((DefaultMutableTreeNode) treeTable.getTreeTableModel().getRoot()).
                depthFirstEnumeration();
        DefaultMutableTreeNode pending = null;
        while (pending != null || en.hasMoreElements()) {
            DefaultMutableTreeNode node = (pending != null) ? pending :
                (DefaultMutableTreeNode) en.nextElement();
            pending = null;
            MIBTreeModel.MIBTreeNode snode =
                (MIBTreeModel.MIBTreeNode) node.getUserObject();
            // For a leaf with a MIB node, expand the path ending at it, then skip the directly
            // following nodes that share its parent. Example: parent P with leaves A, B and C
            // enumerates A, B, C, P; A is expanded, B and C are skipped, and P becomes pending.
            if ((snode != null) && node.isLeaf()) {
                treeTable.expandPath(
                    new TreePath(
                        node.getPath()));
                DefaultMutableTreeNode parent =
                    (DefaultMutableTreeNode) node.getParent();
                if (parent != null) {
                    while (en.hasMoreElements()) {
                        node = (DefaultMutableTreeNode) en.nextElement();
                        if (!parent.equals(node.getParent())) {
                            // The first node with a different parent has already been taken from
                            // the enumeration, so it is kept in pending and handled on the next
                            // loop pass instead of being lost.
                            pending = node;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the MIBObject represented by the selected row.
     * @return a MIB object or null.
     */
    public MIBObject getSelectedMIBObject() {
        // Returns null when nothing is selected; otherwise the last node of the selected path must
        // be a DefaultMutableTreeNode carrying a MIBTreeNode as its user object.
        TreePath path = treeTable.getSelectionPath();
        if (path != null) {
            MIBTreeModel.MIBTreeNode node =
                (MIBTreeModel.MIBTreeNode)
                    ((DefaultMutableTreeNode)path.getLastPathComponent()).
                        getUserObject();
            return node.getMIBObject();
        }
        return null;
    }

}
