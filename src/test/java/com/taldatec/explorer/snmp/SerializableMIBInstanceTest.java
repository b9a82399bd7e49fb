/*
 * Writes two MIBInstance values in their long-term serializable form to a file, then runs
 * SerializableMIBInstance.main with that file and an output path. It reads back a list of
 * VariableBinding, which must hold both bindings, equal to the originals and in the order they
 * were written.
 */
package com.taldatec.explorer.snmp;

import static org.junit.Assert.*;

import com.taldatec.explorer.MIBInstance;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

/** The snapshot converter turns a file of serialized instances into SNMP4J variable bindings. */
public class SerializableMIBInstanceTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void convertsSnapshotToVariableBindings() throws Exception {
    VariableBinding descr =
        new VariableBinding(new OID("1.3.6.1.2.1.1.1.0"), new OctetString("agent one"));
    VariableBinding ifNumber = new VariableBinding(new OID("1.3.6.1.2.1.2.1.0"), new Integer32(3));
    // a snapshot stores its instances as the browser's MIBInstance hands them out
    List<SerializableMIBInstance> in = new ArrayList<>();
    in.add(new MIBInstance(descr).getLongTermSerializable());
    in.add(new MIBInstance(ifNumber).getLongTermSerializable());
    File inFile = folder.newFile("snapshot.mxp");
    File outFile = new File(folder.getRoot(), "snapshot.snmp4j");
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(inFile))) {
      out.writeObject(in);
    }

    // The arguments are the input snapshot path, then the output path, which main writes.
    SerializableMIBInstance.main(new String[] { inFile.getPath(), outFile.getPath() });

    List<VariableBinding> vbs;
    try (ObjectInputStream oin = new ObjectInputStream(new FileInputStream(outFile))) {
      vbs = (List<VariableBinding>) oin.readObject();
    }
    assertEquals(2, vbs.size());
    assertEquals(descr, vbs.get(0));
    assertEquals(ifNumber, vbs.get(1));
  }
}
