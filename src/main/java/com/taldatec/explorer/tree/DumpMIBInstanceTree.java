/*
 * Renders MIB instances as dump text, with the instance's index in brackets before it.
 * printOtherObject takes the index from the instance OID relative to its object class. When the
 * class's parent is a table entry, the index is formatted through IndexConverter with converters
 * from getIndexValueConverter, which are cached on the entry's userObject. Other instances show
 * the raw OID suffix.
 */
package com.taldatec.explorer.tree;

import com.taldatec.common.tree.DumpMIBTree;
import com.taldatec.explorer.IndexConverter;
import com.taldatec.explorer.MIBInstance;
import com.taldatec.mib.IndexStruct;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.ObjectIDFormatException;
import com.taldatec.snmp.ValueConverter;

import java.io.OutputStream;
import java.util.Vector;

/**
 * Dumps a tree of MIB objects into a ASCII output stream.
 */
public class DumpMIBInstanceTree extends DumpMIBTree {
    /**
     * Repository queried for parents, augmented entries, index structures and effective syntaxes
     * of the dumped objects.
     */
    protected MIBRepository rep;

    public DumpMIBInstanceTree(OutputStream os, MIBRepository _rep) {
        super(os);
        rep = _rep;
    }

    /**
     * Prints the string representation of an object but should not consider begin or
     * end nor sub objects nor level.
     * @param obj Object
     * @return String
     */
    protected String printOtherObject(Object obj) {
        // Stays null for anything that is not a MIBInstance, so such objects produce a null
        // string.
        String s = null;
        if (obj instanceof MIBInstance) {
            MIBInstance inst = (MIBInstance)obj;
            try {
                ObjectID index = new ObjectID(inst.getOid().toString());
                if (inst.getObjectClass() != null) {
                    // The suffix length is how many arcs the instance OID has beyond its class
                    // OID: a class OID of 10 arcs and an instance OID of 11 gives a one-arc index.
                    index = index.getSuffix(inst.getOid().size() - inst.getObjectClass().getOid().size());
                }
                if (inst.getObjectClass() != null) {
                    MIBObject parent = rep.getParent(inst.getObjectClass());
                    if ( (parent != null) && parent instanceof MIBObjectType) {
                        if (((MIBObjectType) parent).isTable()) {
                            String indexStr = "[";
                            MIBObjectType tableEntry = (MIBObjectType) parent;
                            // An AUGMENTS entry has no index of its own, so the entry named first
                            // in its index part supplies the index structure and the converters.
                            if (tableEntry.getIndexPart().isAugment()) {
                                tableEntry = (MIBObjectType) rep.getObject(tableEntry.
                                    getIndexPart().getIndexPart()[0]);
                            }
                            IndexStruct[] indexStruct = tableEntry.getIndexPart().
                                getIndexStruct(rep);
                            // The repository derives the component OIDs from the raw index and
                            // indexStruct; these, the structure and the converters together give
                            // the bracketed text.
                            ObjectID[] objIDs = rep.getIndexObjectIDs(index, indexStruct);
                            indexStr += IndexConverter.getIndexString(
                                getIndexValueConverter(tableEntry),
                                indexStruct, objIDs);
                            s = indexStr + "] " + inst.toString();
                        }
                        else s = "[" + index.toString() + "] " +
                            inst.toString();
                    }
                    else
                        s = "[" + index.toString() + "] " + inst.toString();
                }
                else
                    s = "[" + index.toString() + "] " + inst.toString();
            } catch (ObjectIDFormatException ex) {
                // A malformed OID yields a placeholder index and the raw value instead of the
                // instance's full text.
                s = "[?] " + inst.getValue();
            }
        }
        return s;
    }

    /**
     * Returns null for entries that are not tables; otherwise one converter per index object,
     * built from that column's effective syntax and display hint.
     */
    protected ValueConverter[] getIndexValueConverter(MIBObjectType tableEntry) {
        if (!tableEntry.isTable()) {
            return null;
        }
        Vector<MIBObjectType> indexObjects = rep.
            getColumnarObjectsOfTable(tableEntry, true, false);
        // A converter array left on userObject by an earlier call is reused, so the conversion is
        // built once per table entry.
        if (tableEntry.userObject instanceof ValueConverter[]) {
            return (ValueConverter[])tableEntry.userObject;
        }
        ValueConverter[] converter = new ValueConverter[indexObjects.size()];
        for (int i=0; i<converter.length;i++) {
            MIBObjectType obj = indexObjects.elementAt(i);
            MIBTextualConvention tc = rep.getEffectiveSyntax(obj.getSyntax());
            converter[i] = new ValueConverter(obj, tc.getSyntax(), tc.getDisplayHint());
        }
        tableEntry.userObject = converter;
        return converter;
    }

}
