/*
 * Places received SNMP variable bindings into a Swing MIB tree, each under the node whose OID
 * covers the binding's OID. For each binding that is not an exception, run walks the root's
 * subtree depth first and takes the first matching candidate node. It removes any child instance
 * with the same OID and inserts a new MIBInstance whose value converter may use the given display
 * format. After all bindings are handled it tells the model that the root's structure changed and
 * expands the root's path.
 */
package com.taldatec.explorer;

import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.snmp.ValueConverter;

import java.text.ParseException;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.VariableBinding;

public class NodeUpdater implements Runnable {
  private DefaultMutableTreeNode  rootNode;
  private MIBRepository rep;
  private VariableBinding[] vbs;
  private DefaultTreeModel treeModel;
  private JTree tree;
  private String displayFormat;

  public NodeUpdater(MIBRepository          rep,
                     JTree                  tree,
                     DefaultTreeModel       model,
                     DefaultMutableTreeNode node,
                     String                 displayFormat,
                     VariableBinding[]      vbs) {
    this.rep = rep;
    this.tree = tree;
    this.treeModel = model;
    this.rootNode = node;
    this.vbs = vbs;
    this.displayFormat = displayFormat;
  }

  public void run() {
    for (int i=0; i < vbs.length; i++) {
      VariableBinding vb = vbs[i];
      ObjectID        iid = new ObjectID(vb.getOid().toString());
      // Bindings that carry an exception value such as noSuchObject, noSuchInstance or
      // endOfMibView are skipped entirely.
      if (!vb.isException()) {
        Enumeration e = rootNode.depthFirstEnumeration();
        while (e.hasMoreElements()) {
          DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
          Object o = n.getUserObject();
          // A candidate is either a leaf holding a MIBObject, or a depth-one node whose first leaf
          // is a MIBInstance, that is, an object node that already has instances as children.
          if ((n.isLeaf() && (o instanceof MIBObject)) ||
              ((n.getDepth() == 1) && (n.getFirstLeaf().getUserObject() instanceof MIBInstance))) {
            MIBObject mOid = (MIBObject)o;
            // This matches when the node's OID is a prefix of the binding OID, e.g.
            // 1.3.6.1.2.1.1.3 for 1.3.6.1.2.1.1.3.0, or when the two are equal.
            if (mOid.getOid().isRootOf(iid) || mOid.getOid().equals(iid)) {
              // check if variable binding node already exists
              int index = n.getChildCount();
              // index starts at the child count, so a new instance is appended. When an existing
              // child with the same OID is removed, index takes that child's position and the
              // replacement lands in the same slot.
              for (int j=0; j < n.getChildCount(); j++) {
                DefaultMutableTreeNode cn = (DefaultMutableTreeNode)n.getChildAt(j);
                if (cn.getUserObject() instanceof MIBInstance) {
                  ObjectID  id = new ObjectID(((MIBInstance)cn.getUserObject()).getOid().toString());
                  if (id.equals(iid)) { // delete old node first
                    treeModel.removeNodeFromParent(cn);
                    index = j;
                  }
                }
              }
              try {
                MIBInstance instance;
                if (mOid instanceof MIBObjectType) {
                  MIBObjectType type = (MIBObjectType)mOid;
                  // The repository's effective syntax supplies the base syntax and the display
                  // hint that the converter is built with.
                  MIBTextualConvention syntax = rep.getEffectiveSyntax(type.getSyntax());
                  ValueConverter conv = new ValueConverter(type,
                                                           syntax.getSyntax(),
                                                           syntax.getDisplayHint());
                  // The display format is applied only to OCTET STRING values whose syntax has no
                  // display hint of its own, so a hint defined in the MIB takes precedence.
                  if ((displayFormat != null) &&
                      (syntax.getDisplayHint() == null) &&
                      ((vb.getSyntax() == SMIConstants.SYNTAX_OCTET_STRING))) {
                    conv.setDisplayHint(displayFormat);
                  }
                  instance = new MIBInstance(vb, mOid, conv);
                }
                else if ((displayFormat != null) && (vb.getSyntax() == SMIConstants.SYNTAX_OCTET_STRING)) {
                  // A node that is not an object type gets a converter built from the variable's
                  // class, but only when a display format is given and the value is an OCTET
                  // STRING.
                  ValueConverter conv = new ValueConverter(vb.getVariable().getClass());
                  conv.setDisplayHint(displayFormat);
                  instance = new MIBInstance(vb, mOid, conv);
                }
                else {
                  instance = new MIBInstance(vb, mOid);
                }
                treeModel.insertNodeInto(new DefaultMutableTreeNode(instance), n, index);
              }
              catch (ParseException pe) {
              }
              // The break ends the enumeration after the first matching node, so each binding is
              // inserted at most once. A ParseException drops the binding but still reaches this
              // break.
              break;
            }
          }
        }
      }
    }
    // One structure-changed notification after all inserts makes the JTree reload the whole
    // subtree before the path is expanded.
    treeModel.nodeStructureChanged(rootNode);
    treeModel.nodeChanged(rootNode);
    tree.expandPath(new TreePath(rootNode.getPath()));
  }
}
