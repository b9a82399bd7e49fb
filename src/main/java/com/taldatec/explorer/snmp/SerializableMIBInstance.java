/*
 * Converts a snapshot file of MIB values into a list of SNMP4J variable bindings and writes that
 * list to a second file. Each instance holds an object ID, a native Java value and the
 * ValueConverter that turns the value into an SNMP4J Variable, so the whole object can travel
 * through Java serialization. The main method reads a serialized list of these instances, converts
 * each one through its own converter and writes the resulting VariableBinding list with an
 * ObjectOutputStream.
 */
package com.taldatec.explorer.snmp;

import com.taldatec.mib.ObjectID;
import com.taldatec.mib.ObjectIDFormatException;
import com.taldatec.snmp.ValueConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.ArgumentParser;

/**
 * Simple serializable representation of any MIB value (used for snapshots)
 */
public class SerializableMIBInstance implements Serializable
{
    /**
     * The serial version UID.
     */
    static final long serialVersionUID= -4679662995055824125L;

    /**
     * Kept with the value so each instance can later turn its own value into an SNMP4J Variable,
     * as main does through fromNative.
     */
    private ValueConverter valueConverter;
    private Object value;
    private ObjectID oid;

    public SerializableMIBInstance()
    {
        super();
    }

    /**
     * The value parameter is typed Serializable so that the object graph written to a snapshot
     * stays serializable, although the field and setter accept any Object.
     */
    public SerializableMIBInstance(ValueConverter valueConverter, ObjectID oid, Serializable value)
    {
        super();
        this.valueConverter= valueConverter;
        this.value= value;
        this.oid= oid;
    }

    /**
     * @return the valueConverter
     */
    public ValueConverter getValueConverter()
    {
        return valueConverter;
    }

    /**
     * @param valueConverter
     *            the valueConverter to set
     */
    public void setValueConverter(final ValueConverter valueConverter)
    {
        this.valueConverter= valueConverter;
    }

    /**
     * @return the value
     */
    public Object getValue()
    {
        return value;
    }

    /**
     * @param value
     *            the value to set
     */
    public void setValue(final Object value)
    {
        this.value= value;
    }

    /**
     * @return the oid
     */
    public ObjectID getOid()
    {
        return oid;
    }

    /**
     * @param oid
     *            the oid to set
     */
    public void setOid(final ObjectID oid)
    {
        this.oid= oid;
    }

    /**
     * A converter from explorer format to snmp4j.
     * 
     * @param args
     *            arguments
     */
    @SuppressWarnings("unchecked")
    public static void main(final String[] args)
    {

        // The first format string declares the help option h; the second declares two string
        // parameters named in and out, matching the two file names in the usage line.
        final ArgumentParser parser= new ArgumentParser("+h", "-in[s] -out[s]");
        try
        {
            final Map cmdLine= parser.parse(args);
            // Help prints the usage line and exits with status 0 before any file is opened.
            if (cmdLine.containsKey("h"))
            {
                printUsage();
                System.exit(0);
            }

            final String in= (String)ArgumentParser.getValue(cmdLine, "in", 0);
            final String out= (String)ArgumentParser.getValue(cmdLine, "out", 0);

            // The input stream is closed in the finally block below, even when reading or casting
            // the list fails.
            final FileInputStream fin= new FileInputStream(new File(in));
            final List<SerializableMIBInstance> svbs;
            try
            {
                final ObjectInputStream oin= new ObjectInputStream(fin);

                // The whole snapshot is read as one serialized List; the cast is unchecked, so
                // element types are checked again in the loop.
                svbs= (List<SerializableMIBInstance>)oin.readObject();
            }
            finally
            {
                fin.close();
            }
            final List<VariableBinding> result= new ArrayList<VariableBinding>(svbs.size());
            for (final Object element : svbs)
            {
                // Elements of any other runtime type are skipped, so the output list can be
                // shorter than the input list.
                if (element instanceof SerializableMIBInstance)
                {
                    final SerializableMIBInstance svb= (SerializableMIBInstance)element;
                    final ValueConverter vc= svb.getValueConverter();
                    // The stored converter maps the native value to an SNMP4J Variable, and the
                    // object ID is copied into an SNMP4J OID from its int array.
                    final Variable var= vc.fromNative(svb.getValue());
                    result.add(new VariableBinding(new OID(svb.getOid().asIntArray()), var));
                }
            }
            final FileOutputStream fout= new FileOutputStream(new File(out));
            try
            {
                // The converted list is written as one object, so a reader needs only a single
                // readObject call to get every binding back.
                final ObjectOutputStream objOut= new ObjectOutputStream(fout);
                objOut.writeObject(result);
                objOut.flush();
                objOut.close();
            }
            finally
            {
                fout.close();
            }

        }
        catch (final ParseException e)
        {
            // A command line that fails to parse prints the usage line and exits with status 1.
            printUsage();
            System.exit(1);
        }
        catch (final FileNotFoundException e)
        {
            // File, I/O, class and object ID errors print a stack trace, and main then returns
            // without calling System.exit.
            e.printStackTrace();
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }
        catch (final ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (final ObjectIDFormatException e)
        {
            e.printStackTrace();
        }
    }

    private static void printUsage()
    {
        System.out
                .println("java -jar SnapshotConv.jar [-h] <mibexplorer-snaphost-file> <snmp4j-snapshot-file>");

    }
}
