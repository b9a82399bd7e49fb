/*
 * Builds a small repository in a temporary folder holding one module with an import, a root node
 * and a read-only counter scalar. It then runs the export thread synchronously over an export
 * panel that names modules, and checks the files written to the export directory and the message
 * left in the status bar. Each test gets fresh folders from the rule, so nothing carries over
 * between tests.
 */
package com.taldatec.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

import com.taldatec.mib.MIBImport;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBSyntax;
import com.taldatec.mib.ObjectID;
import com.taldatec.repository.DefaultRepositoryManager;

/**
 * Exports a module of the MIB repository as the export dialog does: the module
 * names of the repository listed in an export panel, exported by an export
 * thread into a directory.
 */
public class ExportThreadTest {

  /**
   * System identifier handed to the export thread; the first test reads it back from the written
   * document type declaration, so both uses must share this constant.
   */
  private static final String DTD = "https://mibtools.example/DTD/SMI-XML-DTD.txt";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Opens a new repository in its own subfolder and stores a single module, so the export has
   * exactly one module whose name, import, node OID, access, syntax and description can each be
   * checked.
   */
  private DefaultRepositoryManager repository() throws Exception {
    DefaultRepositoryManager rm = new DefaultRepositoryManager();
    rm.open(tmp.newFolder("repository"));
    MIBModule module = new MIBModule("TEST-MIB", 2);
    module.addImport(new MIBImport("SNMPv2-SMI", new Vector(Arrays.asList("enterprises"))));
    module.addObject(new MIBObject(new ObjectID("1.3.6.1.4.1.99999"), "testMIB"));
    MIBObjectType scalar =
        new MIBObjectType(new ObjectID("1.3.6.1.4.1.99999.1"), "testCounter", module.getModuleID());
    scalar.setSyntax(new MIBSyntax("Counter32"));
    scalar.setAccess("read-only");
    scalar.setDescription("Counts the tests.");
    module.addObject(scalar);
    rm.storeModule(module, "", "TEST-MIB.txt", 0L);
    return rm;
  }

  /**
   * Returns the first child element called name whose attribute equals value, or null when none
   * matches; value is the receiver of equals, so it must not be null.
   */
  private static Element child(Element parent, String name, String attribute, String value) {
    for (Object o : parent.elements(name)) {
      if (value.equals(((Element) o).attributeValue(attribute))) {
        return (Element) o;
      }
    }
    return null;
  }

  @Test
  public void exportsModuleAsXmlNamingTheSmiDtd() throws Exception {
    DefaultRepositoryManager rm = repository();
    File dir = tmp.newFolder("export");
    ExportPanel panel = new ExportPanel(new Vector(Arrays.asList(rm.getModuleNames())),
                                        ExportPanel.FORMAT_XML, "_");
    panel.setExportPath(dir.getPath());
    StatusBarPanel status = new StatusBarPanel();

    // run() is called directly instead of start(), so the export completes on the test thread
    // before any assertion reads the directory or the status bar.
    new ExportThread(null, status, null, rm, panel, "MIB Explorer Test", DTD).run();

    File xml = new File(dir, "TEST-MIB.xml");
    assertTrue(xml.isFile());
    // With FORMAT_XML alone only the XML form lands in the export directory, not the module's
    // stored source file name.
    assertFalse(new File(dir, "TEST-MIB.txt").exists());
    SAXReader reader = new SAXReader();
    // Answers every external entity, the DTD included, from an in-memory reader, so parsing needs
    // no network access while the declared system identifier is still kept on the document type.
    reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
    Document doc = reader.read(xml);
    assertEquals(DTD, doc.getDocType().getSystemID());
    Element smi = doc.getRootElement();
    assertEquals("TEST-MIB", smi.element("module").attributeValue("name"));
    assertNotNull(child(smi.element("imports"), "import", "name", "enterprises"));
    Element node = child(smi.element("nodes"), "node", "name", "testCounter");
    assertEquals("1.3.6.1.4.1.99999.1", node.attributeValue("oid"));
    assertEquals("read-only", node.attributeValue("access"));
    assertEquals("Counter32", node.elementText("syntax"));
    assertEquals("Counts the tests.", node.elementText("description"));
    assertEquals("Exported 1 of 1 MIB modules to " + dir.getPath(), status.getMessage());
  }

  @Test
  public void reportsModulesMissingFromTheRepository() throws Exception {
    DefaultRepositoryManager rm = repository();
    File dir = tmp.newFolder("export");
    // The OR-combined flags request both formats; GONE-MIB is named in the panel but never stored,
    // so it counts toward the total yet yields no file, giving 1 of 2.
    ExportPanel panel = new ExportPanel(new Vector(Arrays.asList("TEST-MIB", "GONE-MIB")),
                                        ExportPanel.FORMAT_XML | ExportPanel.FORMAT_OIDS, "_");
    panel.setExportPath(dir.getPath());
    StatusBarPanel status = new StatusBarPanel();

    new ExportThread(null, status, null, rm, panel, "MIB Explorer Test", DTD).run();

    assertEquals("Exported 1 of 2 MIB modules to " + dir.getPath(), status.getMessage());
    assertFalse(new File(dir, "GONE-MIB.xml").exists());
    assertTrue(new File(dir, "TEST-MIB.oid").isFile());
  }
}
