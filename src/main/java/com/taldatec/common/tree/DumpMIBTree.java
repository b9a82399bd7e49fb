package com.taldatec.common.tree;

import com.taldatec.mib.MIBObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Dumps a tree of MIB objects into an ASCII output stream, one node per line, indented by two
 * blanks per level. A MIB object is written as its name and OID; any other node object as
 * {@link #printOtherObject(Object)} gives it.
 */
public class DumpMIBTree {

  protected OutputStream os;

  public DumpMIBTree(OutputStream os) {
    this.os = os;
  }

  /**
   * Writes the given node and all nodes below it.
   */
  public void printSubtree(DefaultMutableTreeNode node) throws IOException {
    int baseLevel = node.getLevel();
    Enumeration en = node.preorderEnumeration();
    while (en.hasMoreElements()) {
      DefaultMutableTreeNode n = (DefaultMutableTreeNode) en.nextElement();
      String s = printObject(n.getUserObject());
      if (s != null) {
        StringBuilder line = new StringBuilder();
        for (int i = baseLevel; i < n.getLevel(); i++) {
          line.append("  ");
        }
        line.append(s).append('\n');
        os.write(line.toString().getBytes());
      }
    }
  }

  /**
   * Returns the line for a node object, or <code>null</code> to leave the node out.
   */
  protected String printObject(Object obj) {
    if (obj instanceof MIBObject) {
      MIBObject o = (MIBObject) obj;
      return o.getName() + " [" + o.getPrintableOid() + "]";
    }
    String s = printOtherObject(obj);
    if ((s == null) && (obj != null)) {
      s = obj.toString();
    }
    return s;
  }

  /**
   * Returns the line for a node object that is not a MIB object, or <code>null</code> to write
   * its <code>toString()</code>.
   */
  protected String printOtherObject(Object obj) {
    return null;
  }
}
