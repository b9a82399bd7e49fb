/*
 * Wraps a Swing tree node so it can be dragged or copied as data. A static list of flavors is
 * built once per class load: a JVM-local object reference first, then any flavors the system
 * flavor map gives for the STRING and TEXT natives, then the plain string flavor. On each call,
 * getTransferData reads the node's user object and returns that object, a byte stream or a string,
 * depending on the flavor asked for; MIB objects are rendered by their OID rather than by
 * toString.
 */
package com.taldatec.explorer;

import com.taldatec.mib.MIBObject;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.SystemFlavorMap;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class adds transfer capabilities to a <code>DefaultMutableTreeNode</code>.
 */
public class DraggableTreeNode
    implements Transferable, Serializable
{
    /**
     * Shared by every instance and returned as-is by getTransferDataFlavors; position 0 must stay
     * the local object-reference flavor, because getTransferData tests for it by index.
     */
    public static DataFlavor[] supported;

    static {
        String[] natives = new String[] {
            "STRING", "TEXT"
        };
        // A native with no mapped flavor yields null below and is skipped, so the array ends up
        // with two to four entries.
        Map dataTransferFlavourMap = SystemFlavorMap.getDefaultFlavorMap().getFlavorsForNatives(natives);
        Vector v = new Vector();
        v.addElement(new DataFlavor(DefaultMutableTreeNode.class, "application/x-java-jvm-local-objectref")); //  $NON-NLS-1$
        for (int i = 0; i < natives.length; i++) {
            DataFlavor transferFlavor = (DataFlavor) dataTransferFlavourMap.get(natives[i]);
            if (transferFlavor != null) {
                v.addElement(transferFlavor);
            }
        }
        v.addElement(DataFlavor.stringFlavor);
        supported = new DataFlavor[v.size()];
        v.copyInto(supported);
    }

    private DefaultMutableTreeNode treeNode = null;

    /**
     * Creates a new draggable version of the given <code>DefaultMutableTreeNode</code>.
     *
     * @param treeNode a <code>DefaultMutableTreeNode</code> object.
     */
    public DraggableTreeNode(DefaultMutableTreeNode treeNode)
    {
        super();
        this.treeNode = treeNode;
    }

    public DataFlavor[] getTransferDataFlavors()
    {
        return supported;
    }

    public boolean isDataFlavorSupported(DataFlavor flavour)
    {
        for (int i = 0; i < supported.length; i++) {
            if (flavour.equals(supported[i])) {
                return true;
            }
        }
        return false;
    }

    public Object getTransferData(DataFlavor flavour)
        throws UnsupportedFlavorException, IOException
    {
        Object data = treeNode.getUserObject();
        // The local-reference flavor hands back the user object itself, not the wrapping tree
        // node.
        if (flavour.equals(supported[0])) {
            // DefaultMutableTreeNode
            return data;
        }
        // Stream flavors get the raw OID of a MIB object, or else the user object's toString,
        // encoded with the platform default charset by String.getBytes().
        if (flavour.isRepresentationClassInputStream()) {
            String value;
            if (data instanceof MIBObject) {
                value = ((MIBObject) data).getOid().toString();
            }
            else {
                value = treeNode.getUserObject().toString();
            }
            return new ByteArrayInputStream(value.getBytes());
        }
        // Any other flavor whose representation class is String gets the printable OID for MIB
        // objects instead of the raw one.
        if (flavour.getRepresentationClass().equals(String.class)) {
            return (data instanceof MIBObject) ? ((MIBObject) data).getPrintableOid()
                : treeNode.getUserObject().toString();
        }
        throw new UnsupportedFlavorException(flavour);
    }
}
