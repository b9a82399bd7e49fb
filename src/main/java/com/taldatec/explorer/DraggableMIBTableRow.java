/*
 * Wraps a list of MIB table row items as drag-and-drop data. A static block builds the flavor list
 * once: a JVM-local List flavor first, then whatever flavors the system map gives for the natives
 * STRING and TEXT, then the plain string flavor. getTransferData returns the list itself, a
 * serialized copy or tab-separated text, depending on the flavor requested.
 */
package com.taldatec.explorer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.SystemFlavorMap;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DraggableMIBTableRow implements Transferable,Serializable {

    /**
     * Order matters here, because index 0 is the local List flavor that getTransferData tests
     * first.
     */
    public static DataFlavor supported[] = null;
    static {
        String natives[] = new String[] { "STRING", "TEXT" };
        List l = new ArrayList();

        // add drop type
        l.add(new DataFlavor(java.util.List.class,
            "application/x-java-jvm-local-objectref"));
        for (int i=0; i < 2; i++) {
            DataFlavor df = SystemFlavorMap.
            getDefaultFlavorMap().getFlavorsForNatives(natives).get(natives[i]);
            // A native with no mapping on this platform is skipped, so the array length can vary.
            if (df != null) {
                l.add(df);
            }
        }
        l.add(DataFlavor.stringFlavor);
        supported =
            (DataFlavor[])l.toArray(new DataFlavor[l.size()]);
    }

    private List items = null;

    public DraggableMIBTableRow(List l) {
        items = l;
    }

    public DataFlavor [] getTransferDataFlavors() {
        return supported;
    }

    public boolean isDataFlavorSupported(DataFlavor df) {
        for (int i = 0 ; i < supported.length; i++) {
            if (df.equals(supported[i])){
                return true;
            }
        }
        return false;
    }

    public Object getTransferData(DataFlavor df)
    throws UnsupportedFlavorException, IOException {

        if (df.equals(supported[0])) {      // drop type
            // Returns the same List, not a copy, so drop targets in this JVM see the caller's list
            // and can change it.
            return items;
        }

        // Stream flavors get a ByteArrayInputStream with a serialized ArrayList copy, and
        // writeObject throws if an item is not Serializable.
        if (df.isRepresentationClassInputStream()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(new ArrayList(items));
            oos.close();
            return new ByteArrayInputStream(baos.toByteArray());
        }

        // Items are joined with tabs using their toString: ["a", "b"] gives "a\tb" once the final
        // tab is cut off, and an empty list gives an empty string.
        if (df.getRepresentationClass().equals(String.class)) {
            StringBuilder os = new StringBuilder();
            if (!items.isEmpty()) {
                for (Object item : items) {
                    os.append(item).append('\t');
                }
                // strip last tab
                return os.substring(0, os.length()-1);
            }
            else {
                return "";
            }
        }
        // Any flavor that is not the local List flavor, a stream flavor or a String-based flavor
        // is rejected.
        throw new UnsupportedFlavorException(df);
    }
}
