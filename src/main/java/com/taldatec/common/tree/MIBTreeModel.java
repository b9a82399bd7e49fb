package com.taldatec.common.tree;

import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.klg.jclass.util.treetable.JCTreeTableModel;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Tree table model of the MIB objects of a repository, arranged by OID. Every node but the
 * (invisible) root holds a {@link MIBTreeNode}; the columns are name, OID, type and status.
 */
public class MIBTreeModel extends DefaultTreeModel implements JCTreeTableModel {

  private static final String[] COLUMNS = { "Name", "OID", "Type", "Status" };

  protected MIBTreeModel(DefaultMutableTreeNode root) {
    super(root);
  }

  /**
   * Builds the model.
   *
   * @param rep the repository.
   * @param module the module whose objects are shown, or <code>null</code> for all modules. The
   *    objects above them (from other modules) are shown too, so the tree is complete.
   * @param registeredOnly if <code>true</code>, only objects registered in the OID tree are
   *    shown, otherwise the textual conventions (which have no OID) follow at the end.
   */
  public static MIBTreeModel createModel(MIBRepository rep, MIBModule module,
                                         boolean registeredOnly) {
    DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    Map<ObjectID, DefaultMutableTreeNode> nodes = new HashMap<ObjectID, DefaultMutableTreeNode>();
    for (Enumeration en = rep.objects(); en.hasMoreElements(); ) {
      MIBObject o = (MIBObject) en.nextElement();
      if (isOfModule(o, module)) {
        addNode(rep, root, nodes, o);
      }
    }
    if (!registeredOnly) {
      for (Object tc : rep.getTextualConventions()) {
        MIBObject o = (MIBObject) tc;
        if (isOfModule(o, module)) {
          root.add(new DefaultMutableTreeNode(new MIBTreeNode(o)));
        }
      }
    }
    return new MIBTreeModel(root);
  }

  private static boolean isOfModule(MIBObject o, MIBModule module) {
    if (module == null) {
      return true;
    }
    if ((o.getModuleID() != null) && (module.getModuleID() != null)) {
      return o.getModuleID().equals(module.getModuleID());
    }
    return module.equals(o.getMIBModule());
  }

  /**
   * Adds the node for <code>o</code>, after the nodes of the objects above it.
   */
  private static DefaultMutableTreeNode addNode(MIBRepository rep, DefaultMutableTreeNode root,
                                                Map<ObjectID, DefaultMutableTreeNode> nodes,
                                                MIBObject o) {
    DefaultMutableTreeNode node = nodes.get(o.getOid());
    if (node != null) {
      return node;
    }
    MIBObject parent = rep.getParent(o);
    DefaultMutableTreeNode parentNode =
        (parent == null) ? root : addNode(rep, root, nodes, parent);
    node = new DefaultMutableTreeNode(new MIBTreeNode(o));
    parentNode.add(node);
    nodes.put(o.getOid(), node);
    return node;
  }

  public int getColumnCount() {
    return COLUMNS.length;
  }

  public String getColumnName(int column) {
    return COLUMNS[column];
  }

  public Class getColumnClass(int column) {
    return (column == 0) ? MIBTreeNode.class : String.class;
  }

  public Object getValueAt(Object node, int column) {
    Object user = ((DefaultMutableTreeNode) node).getUserObject();
    if (!(user instanceof MIBTreeNode)) {
      return null;
    }
    MIBObject o = ((MIBTreeNode) user).getMIBObject();
    switch (column) {
      case 0:
        return user;
      case 1:
        return o.getPrintableOid();
      case 2:
        return o.getTypeString();
      default:
        return o.getStatus();
    }
  }

  public boolean isCellEditable(Object node, int column) {
    return false;
  }

  public void setValueAt(Object value, Object node, int column) {
  }

  /**
   * The object of a tree node.
   */
  public static class MIBTreeNode {

    private MIBObject object;

    public MIBTreeNode(MIBObject object) {
      this.object = object;
    }

    public MIBObject getMIBObject() {
      return object;
    }

    public String toString() {
      return object.getName();
    }
  }
}
