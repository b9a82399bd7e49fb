/*
 * Merges a batch of SNMP variable bindings into a MIB tree as instance nodes. For each binding
 * that is not an exception, run walks the tree depth-first to find a leaf MIB object, or a table
 * node, whose OID covers the binding's OID. It replaces any instance node with that exact OID and
 * inserts a new MIBInstance, using a value converter chosen from the object's syntax and the
 * optional display format. After all bindings it sends one model notification for the root and
 * expands the root.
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
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.VariableBinding;

/**
 * This worker class updates the JTree component with retrieved
 * variable bindings represented by MIBInstance objects.
 */
public class NodeUpdater implements Runnable {

  private MIBRepository repository;
  private JTree tree;
  private DefaultTreeModel treeModel;
  private DefaultMutableTreeNode root;
  private VariableBinding[] bindings;
  private String displayFormat;

  public NodeUpdater(MIBRepository repository, JTree tree,
                     DefaultTreeModel treeModel, DefaultMutableTreeNode root,
                     String displayFormat,
                     VariableBinding[] bindings) {
    this.repository = repository;
    this.tree = tree;
    this.treeModel = treeModel;
    this.root = root;
    this.bindings = bindings;
    this.displayFormat = displayFormat;
  }

  @Override
  public void run() {
    for (int i=0; i<bindings.length; i++) {
      VariableBinding vb = bindings[i];
      // Built from the OID's string form, the same form used for instance OIDs below, so equals
      // and isRootOf compare like with like.
      ObjectID sysOID = new ObjectID(vb.getOid().toString());
      // Exception bindings, such as noSuchObject or endOfMibView, are skipped, so any earlier
      // instance node for them stays in place.
      if (!vb.isException()) {
        Enumeration<TreeNode> n = root.depthFirstEnumeration();
        while (n.hasMoreElements()) {
          DefaultMutableTreeNode node = (DefaultMutableTreeNode) n.nextElement();
          Object userObject = node.getUserObject();
          // is this node a leaf or a table node?
          if ((node.isLeaf() &&
              userObject instanceof MIBObject) ||
              (node.getDepth() == 1 &&
                  (node.getFirstLeaf().getUserObject() instanceof
                      MIBInstance))) {
            MIBObject mibObject =
                (MIBObject) userObject;
            ObjectID objectOID = mibObject.getOid();
            // only the first node whose OID covers the answered OID is updated
            if (objectOID.isRootOf(sysOID) ||
                objectOID.equals(sysOID)) {
              // Defaults to appending. If an instance with the same OID exists, it is removed and
              // the new node takes its index; for example, a refreshed value at index 0 stays
              // first among that object's instances.
              int insertIdx = node.getChildCount();
              // remove old instance nodes
              for (int j = 0; j < node.getChildCount(); j++) {
                DefaultMutableTreeNode instanceNode =
                    (DefaultMutableTreeNode) node.getChildAt(j);
                if (instanceNode.getUserObject() instanceof MIBInstance) {
                  ObjectID instanceOID = new ObjectID(
                      ((MIBInstance)instanceNode.getUserObject()).getOid().toString());
                  if (instanceOID.equals(sysOID)) {
                    treeModel.removeNodeFromParent(instanceNode);
                    insertIdx = j;
                  }
                }
              }
              // A ParseException drops only this binding. The break after the catch still ends the
              // search for it.
              try {
                MIBInstance inst;
                if (mibObject instanceof MIBObjectType) {
                  MIBObjectType mot = (MIBObjectType)mibObject;
                  // The converter gets the syntax and display hint of the textual convention
                  // returned for the object's syntax.
                  MIBTextualConvention tc = repository.getEffectiveSyntax(mot.getSyntax());
                  ValueConverter conv = new ValueConverter(mot, tc.getSyntax(),
                      tc.getDisplayHint());
                  // The user's display format is used only for OCTET STRING values whose
                  // convention has no hint of its own, so a MIB-defined hint always takes
                  // precedence.
                  if ((displayFormat != null) &&
                      (tc.getDisplayHint() == null) &&
                      (vb.getSyntax() == SMIConstants.SYNTAX_OCTET_STRING)) {
                    conv.setDisplayHint(displayFormat);
                  }
                  inst = new MIBInstance(vb, mibObject, conv);
                }
                else if ((displayFormat != null) &&
                (vb.getSyntax() == SMIConstants.SYNTAX_OCTET_STRING)) {
                  // An object that is not an object type gets a converter built from the value's
                  // class only when the display format applies; otherwise the default MIBInstance
                  // conversion is used.
                  ValueConverter conv = new ValueConverter(vb.getVariable().getClass());
                  conv.setDisplayHint(displayFormat);
                  inst = new MIBInstance(vb, mibObject, conv);
                }
                else {
                  inst = new MIBInstance(vb, mibObject);
                }
                DefaultMutableTreeNode n2 =
                    new DefaultMutableTreeNode(inst);
                treeModel.insertNodeInto(n2, node, insertIdx);
              }
              catch (ParseException ex) {
                // ignore
              }
              break;
            }
          }
        }
      }
    }
    // A single structure-changed notification for the whole root replaces per-node events. The
    // root path is then expanded so its children stay visible.
    treeModel.nodeStructureChanged(root);
    treeModel.nodeChanged(root);
    tree.expandPath(new TreePath(root.getPath()));
  }
}
