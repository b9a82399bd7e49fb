package com.taldatec.explorer;

import com.taldatec.mib.IndexStruct;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.snmp.ValueConverter;

import java.util.Vector;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.Variable;

/**
 * The <code>IndexConverter</code> class provides several static
 * utility functions to work with SNMP index components of
 * SNMP table entries.
 *
 * @see IndexStruct
 */
public class IndexConverter
{
    /**
     * Turns one index component into a typed Variable according to baseType. Any exception falls
     * back to the raw OID.
     */
    public static Variable getIndexVariable(IndexStruct indexStruct, ObjectID oidValue)
    {
        try {
            Variable v;
            switch (indexStruct.baseType) {
                case IndexStruct.INTEGER:
                    // Only the last sub-identifier is used, narrowed to int.
                    return new Integer32((int) oidValue.getLastSubID());

                case IndexStruct.IP_ADDRESS:
                    return new IpAddress(oidValue.toString());

                case IndexStruct.OCTET_STRING:

                    if (indexStruct.impliedLength
                        || (indexStruct.minLength == indexStruct.maxLength)) {
                        v = new OctetString(oidValue.asByteArray());
                    }
                    else {
                        ObjectID idValue = oidValue.getSuffix(oidValue.size() - 1);
                        v = new OctetString(idValue.asByteArray());
                    }
                    break;

                case 9:
                    return new TimeTicks(oidValue.getLastSubID());
                case IndexStruct.NETWORK_ADDRESS:
                    String value = oidValue.toString();
                    return new IpAddress(value.substring(value.indexOf(".") + 1)); // NON-NLS
                default:
                    if (indexStruct.impliedLength
                        || (indexStruct.minLength == indexStruct.maxLength)) {
                        v = new OID(oidValue.toString());
                    }
                    else {
                        v = new OID(oidValue.getSuffix(oidValue.size() - 1).toString());
                    }
            }
            return v;
        }
        catch (Exception ex) {
            return new OID(oidValue.toString());
        }
    }

    public static Variable[] getIndexVariables(IndexStruct[] index, ObjectID[] indexValues)
    {
        // If the arrays differ in length, the extra entries of the longer one are ignored.
        int max = Math.min(index.length, indexValues.length);
        Variable[] indexVariables = new Variable[max];
        for (int i = 0; i < max; i++) {
            indexVariables[i] = getIndexVariable(index[i], indexValues[i]);
        }
        return indexVariables;
    }

    /**
     * Gets the index value of a single SNMP index component as a string.
     *
     * @param converter
     *    a <code>ValueConverter</code> holding the converter for the type of
     *    the index component.
     * @param indexStruct
     *    an <code>IndexStruct</code> describing the index component.
     * @param index
     *    the index value.
     *
     * @return
     *    the formatted index value as a <code>String</code>.
     */
    public static String getIndexString(ValueConverter converter, IndexStruct indexStruct,
        ObjectID index)
    {
        Variable indexVariable = getIndexVariable(indexStruct, index);
        Object arg = converter.toNative(indexVariable, true);
        // Shows "?" when the converter yields no value.
        if (arg == null) {
            return "?";
        }
        return arg.toString();
    }

    /**
     * Gets the index value of a multi-level index (multiple <code>IndexStruct</code>s)
     * as a string. Index components are separated by a dot ('.').
     *
     * @param converter
     *    a <code>ValueConverter</code> array holding the converters of the type
     *    of the index components. The i-th entry's <code>ValueConverter</code> has to
     *    match the i-th entry's <code>IndexStruct</code>.
     * @param indexStruct
     *    an <code>IndexStruct</code> array describing the index components.
     * @param index
     *    the index value, i.e. an array with index components. The i-th entry's <code>ObjectID</code>
     *    has to match the i-th entry's <code>IndexStruct</code>.
     * @return
     *    the formatted index value as a <code>String</code>.
     */
    public static String getIndexString(ValueConverter[] converter,
        IndexStruct[] indexStruct, ObjectID[] index)
    {
        StringBuffer indexString = new StringBuffer();
        // Stops at the shortest of the three arrays. Dots go only between appended components, so
        // "1" and "eth0" give "1.eth0".
        for (int i = 0; ((i < indexStruct.length) && (i < index.length))
            && (i < converter.length); i++) {
            indexString.append(getIndexString(converter[i], indexStruct[i], index[i]));
            if (((i + 1) < indexStruct.length) && ((i+1) < index.length)
              && ((i+1) < converter.length)) {
                indexString.append("."); // NON-NLS
            }
        }
        return indexString.toString();
    }

    /**
     * Builds the same converters as the cell renderer's getColumnConverters, but they are not
     * cached on the table.
     */
    public static ValueConverter[] getIndexValueConverter(MIBRepository repository,
        MIBObjectType table)
    {
        if (!table.isTable()) {
            return null;
        }
        Vector columns = repository.getColumnarObjectsOfTable(table, true, false);
        // Converters are indexed in the same order as the columnar objects of the table.
        ValueConverter[] indexStructConverters = new ValueConverter[columns.size()];
        for (int i = 0; i < indexStructConverters.length; i++) {
            MIBObjectType column = (MIBObjectType) columns.elementAt(i);
            MIBTextualConvention tc = repository.getEffectiveSyntax(column.getSyntax());
            indexStructConverters[i] =
                new ValueConverter(column, tc.getSyntax(), tc.getDisplayHint());
        }
        return indexStructConverters;
    }

}
