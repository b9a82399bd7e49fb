/*
 * Builds two small modules in memory, a textual-convention module and a module with a scalar and
 * three tables. fill passes each module through Java serialization, adds its objects to a new
 * repository and then calls structureChanged, so every test starts from a freshly filled
 * repository. The tests query it for name and OID lookups, table structure, splitting instance
 * OIDs into object and index, resolving textual conventions, and ObjectID parsing.
 */
package com.taldatec.mib;

import static org.junit.Assert.*;

import com.objectspace.jgl.Pair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * A repository filled as the compiler and the repository manager fill it: modules built
 * object by object, stored to disk (serialized), read back and their objects added.
 */
public class MIBRepositoryTest {

  private MIBRepository rep;

  /**
   * Creates an object type under the module's ID, sets its syntax and access, and adds it to the
   * module; it is returned so row can attach an index clause.
   */
  private static MIBObjectType type(MIBModule m, String name, String oid, MIBSyntax syntax,
                                    String access) {
    MIBObjectType o = new MIBObjectType(new ObjectID(oid), name, m.getModuleID());
    o.setSyntax(syntax);
    o.setAccess(access);
    m.addObject(o);
    return o;
  }

  /**
   * A non-null range marks the syntax size-restricted and adds the range; null leaves it
   * unrestricted.
   */
  private static MIBSyntax syntax(String name, int type, MIBRange range) {
    MIBSyntax s = new MIBSyntax(name, type);
    if (range != null) {
      s.setSizeRestriction(true);
      s.addRange(range);
    }
    return s;
  }

  /**
   * Adds a table (SEQUENCE OF) at oid and its entry at oid.1, both not-accessible, with an INDEX
   * clause of the given column names; implied sets the clause's IMPLIED flag.
   */
  private static void row(MIBModule m, String table, String entry, String oid, boolean implied,
                          String... index) {
    type(m, table, oid, new MIBSyntax("SEQUENCE OF X", MIBSyntax.SEQUENCE_OF), "not-accessible");
    MIBObjectType e = type(m, entry, oid + ".1", new MIBSyntax("X", MIBSyntax.SEQUENCE),
                           "not-accessible");
    MIBIndexPart ip = new MIBIndexPart(MIBIndexPart.INDEX, MIBRepository.buildVector(index));
    ip.setImplied(implied);
    e.setIndexPart(ip);
  }

  /**
   * Writes the module with ObjectOutputStream and reads it back, so the repository sees only
   * deserialized objects, as when modules are read from disk.
   */
  private static MIBModule stored(MIBModule m) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new ObjectOutputStream(out).writeObject(m);
    return (MIBModule) new ObjectInputStream(new ByteArrayInputStream(out.toByteArray()))
        .readObject();
  }

  @Before
  public void fill() throws Exception {
    MIBModule tc = new MIBModule("TEST-TC");
    MIBTextualConvention ds = new MIBTextualConvention("DisplayString", tc.getModuleID());
    ds.setStatus("current");
    ds.setDisplayHint("255a");
    // DisplayString is OCTET STRING of size 0..255 with hint 255a; ShortName narrows DisplayString
    // to 0..32.
    ds.setSyntax(syntax("OCTET STRING", MIBSyntax.BASE_TYPE, new MIBRange("0", "255")));
    tc.addObject(ds);
    MIBTextualConvention name = new MIBTextualConvention("ShortName", tc.getModuleID());
    name.setSyntax(syntax("DisplayString", MIBSyntax.DEFINED_TYPE, new MIBRange("0", "32")));
    tc.addObject(name);

    MIBModule m = new MIBModule("TEST-MIB");
    m.addImport(new MIBImport("TEST-TC", MIBRepository.buildVector(
        new String[] { "DisplayString", "ShortName" })));
    MIBObject test = new MIBObject("test", new ObjectID("1.3.6.1.4.1.9999"), null);
    m.addObject(test);
    type(m, "testScalar", "1.3.6.1.4.1.9999.1", new MIBSyntax("ShortName", 3), "read-only");
    row(m, "ifTable", "ifEntry", "1.3.6.1.4.1.9999.2", false, "ifIndex");
    type(m, "ifIndex", "1.3.6.1.4.1.9999.2.1.1", new MIBSyntax("Integer32"), "read-only");
    type(m, "ifDescr", "1.3.6.1.4.1.9999.2.1.2", new MIBSyntax("DisplayString", 3),
         "read-only");
    // pEntry's index starts with ifIndex, a column of ifTable, before its own pName and pAddr,
    // which makes ifTable its parent table.
    row(m, "pTable", "pEntry", "1.3.6.1.4.1.9999.3", false, "ifIndex", "pName", "pAddr");
    type(m, "pName", "1.3.6.1.4.1.9999.3.1.1", new MIBSyntax("ShortName", 3), "not-accessible");
    type(m, "pAddr", "1.3.6.1.4.1.9999.3.1.2", new MIBSyntax("IpAddress"), "not-accessible");
    type(m, "pValue", "1.3.6.1.4.1.9999.3.1.3", new MIBSyntax("Integer32"), "read-write");
    // kTable has a single IMPLIED string index kKey, whose length is not encoded in instance OIDs.
    row(m, "kTable", "kEntry", "1.3.6.1.4.1.9999.4", true, "kKey");
    type(m, "kKey", "1.3.6.1.4.1.9999.4.1.1", new MIBSyntax("DisplayString", 3),
         "not-accessible");
    type(m, "kValue", "1.3.6.1.4.1.9999.4.1.2", new MIBSyntax("Integer32"), "read-only");

    rep = new MIBRepository(true);
    // as the frame loads a module: its objects, then the objects it imports
    MIBModule mib = stored(m);
    for (MIBObject o : mib.getObjects()) {
      rep.addObject(o);
    }
    for (MIBObject o : stored(tc).getObjects()) {
      rep.addObject(o);
    }
    // Called once, after the objects of both modules have been added.
    rep.structureChanged();
  }

  @Test
  public void namesAndOIDs() {
    ObjectID descr = new ObjectID("1.3.6.1.4.1.9999.2.1.2");
    assertEquals(descr, rep.getObjectID("ifDescr"));
    assertEquals(descr, rep.getObjectID("TEST-MIB::ifDescr"));
    // A qualified name is checked against its module: ifDescr is only in TEST-MIB, so the TEST-TC
    // qualifier finds nothing.
    assertNull(rep.getObjectID("TEST-TC::ifDescr"));
    // resolveOID keeps the instance suffix, so TEST-MIB::ifDescr.7 gives 1.3.6.1.4.1.9999.2.1.2.7;
    // an unknown name gives null.
    assertEquals(new ObjectID("1.3.6.1.4.1.9999.2.1.2.7"),
                 rep.resolveOID(new ObjectID("TEST-MIB::ifDescr.7")));
    assertNull(rep.resolveOID(new ObjectID("noSuchObject.7")));
    assertEquals("ifDescr", rep.getObjectName(descr));
    // getObjectName matches only an object's own OID, while getPathSuffix and getObjectType also
    // accept instances, giving "ifDescr.7".
    assertNull(rep.getObjectName(new ObjectID("1.3.6.1.4.1.9999.2.1.2.7")));
    assertEquals("ifDescr.7", rep.getPathSuffix(new ObjectID("1.3.6.1.4.1.9999.2.1.2.7")));
    assertEquals("ifDescr", rep.getObjectType(new ObjectID("1.3.6.1.4.1.9999.2.1.2.7")).getName());
    // the modules came along with their objects read from disk
    assertEquals("TEST-MIB", rep.getModuleName(rep.getObject("ifDescr").getModuleID()));
    assertNotNull(rep.getModule("TEST-TC"));
    // Removing TEST-MIB drops its objects but keeps those of TEST-TC.
    rep.removeModule("TEST-MIB");
    assertNull(rep.getObject("ifDescr"));
    assertNotNull(rep.getObject("DisplayString"));
  }

  @Test
  public void tableStructure() {
    MIBObjectType ifEntry = (MIBObjectType) rep.getObject("ifEntry");
    MIBObjectType pEntry = (MIBObjectType) rep.getObject("pEntry");
    assertTrue(((MIBObjectType) rep.getObject("pValue")).isColumnarObject());
    assertFalse(((MIBObjectType) rep.getObject("testScalar")).isColumnarObject());
    assertSame(pEntry, rep.getTableEntry(rep.getObject("pTable")));
    assertSame(pEntry, rep.getTableEntry(rep.getObject("pValue")));
    // With the first flag true the index columns come first, including ifIndex from ifTable, then
    // pValue; with it false only pValue remains.
    Vector cols = rep.getColumnarObjectsOfTable(pEntry, true, true);
    assertEquals("[ifIndex, pName, pAddr, pValue]", cols.toString());
    assertEquals("[pValue]", rep.getColumnarObjectsOfTable(pEntry, false, true).toString());
    // pEntry borrows ifIndex from ifEntry, so ifEntry is its parent; ifEntry borrows nothing and
    // has none.
    assertEquals("[ifEntry]", rep.getParentTables(pEntry).toString());
    assertEquals(0, rep.getParentTables(ifEntry).size());
  }

  @Test
  public void splitInstanceIntoObjectAndIndex() throws Exception {
    // pValue.5."ab".10.1.2.3: integer, length-prefixed string, IP address
    ObjectID inst = new ObjectID("1.3.6.1.4.1.9999.3.1.3.5.2.97.98.10.1.2.3");
    Pair p = rep.getSplittedObjectID(inst);
    assertEquals(new ObjectID("1.3.6.1.4.1.9999.3.1.3"), p.first);
    assertEquals(new ObjectID("5.2.97.98.10.1.2.3"), p.second);
    ObjectID[] index = rep.getIndexObjectIDs(inst);
    assertEquals(3, index.length);
    assertEquals("5", index[0].toString());
    assertEquals("2.97.98", index[1].toString());
    assertEquals("10.1.2.3", index[2].toString());
    IndexStruct[] s = ((MIBObjectType) rep.getObject("pEntry")).getIndexPart().getIndexStruct(rep);
    // pName's maximum length of 32 comes from ShortName's size range.
    assertEquals(32, s[1].maxLength);
    // 5.2.97 declares two string bytes but has one, and 5.0.10.1.2.3.4 has one sub-identifier left
    // after the address, so both give null.
    assertNull("index too short", rep.getIndexObjectIDs(new ObjectID("5.2.97"), s));
    assertNull("index too long", rep.getIndexObjectIDs(new ObjectID("5.0.10.1.2.3.4"), s));
    // IMPLIED string: no length sub-identifier
    index = rep.getIndexObjectIDs(new ObjectID("1.3.6.1.4.1.9999.4.1.2.97.98.99"));
    assertEquals(1, index.length);
    assertEquals("97.98.99", index[0].toString());
    // the object itself has an empty index
    assertEquals(0, ((ObjectID) rep.getSplittedObjectID(
        new ObjectID("1.3.6.1.4.1.9999.4.1.2")).second).size());
    // testScalar is not a table column, so its .0 instance has no index parts and gives null.
    assertNull(rep.getIndexObjectIDs(new ObjectID("1.3.6.1.4.1.9999.1.0")));
  }

  @Test
  public void effectiveSyntaxThroughTextualConventions() {
    // ShortName resolves through DisplayString to OCTET STRING; the name stays ShortName and the
    // hint 255a comes from DisplayString.
    MIBTextualConvention eff =
        rep.getEffectiveSyntax(((MIBObjectType) rep.getObject("testScalar")).getSyntax());
    assertEquals("ShortName", eff.getName());
    assertEquals("OCTET STRING", eff.getSyntax().getSyntax());
    assertEquals("255a", eff.getDisplayHint());
    // the refinement of the outer convention wins
    assertEquals(32, eff.getSyntax().getMaxOfRanges());
    assertEquals("OCTET STRING", rep.resolveTC("DisplayString").getSyntax());
    assertNull(rep.resolveTC("Unknown"));
    MIBSyntax unknown = new MIBSyntax("Unknown", MIBSyntax.DEFINED_TYPE);
    // A defined type that cannot be resolved is returned with its own name rather than as null.
    assertEquals("Unknown", rep.getEffectiveSyntax(unknown).getSyntax().getSyntax());
  }

  @Test
  public void objectIDParseErrors() throws Exception {
    // "x" is not a number and 4294967296 is one past the largest 32-bit unsigned sub-identifier,
    // so both OIDs are invalid; a leading dot is accepted.
    ObjectID bad = new ObjectID("1.3.x.6");
    assertFalse(bad.isValid());
    assertTrue(new ObjectID(".1.3.6").isValid());
    assertFalse(new ObjectID("1.3.4294967296").isValid());
    try {
      // Reading a sub-identifier from an invalid OID throws ObjectIDFormatException.
      bad.getSubIDAsLong(2);
      fail();
    }
    catch (ObjectIDFormatException ex) {
      // expected
    }
    try {
      // Splitting 3.1 throws ObjectIDFormatException instead of returning a pair.
      rep.getSplittedObjectID(new ObjectID("3.1"));
      fail();
    }
    catch (ObjectIDFormatException ex) {
      // expected
    }
    assertTrue(ObjectID.isIdentifier("IF-MIB::ifIndex"));
    assertFalse(ObjectID.isIdentifier("1.3.6"));
    // Sub-identifiers compare as numbers, so 10 sorts after 9, unlike text order.
    assertTrue(new ObjectID("1.3.6.1.10").compareTo(new ObjectID("1.3.6.1.9")) > 0);
    assertTrue(new ObjectID("1.3.6").isRootOf(new ObjectID("1.3.6.1")));
  }
}
