/*
 * Compiles every file in the mibs.dir directory, plus the TEST-TABLE-MIB resource, once for the
 * class into an empty repository and keeps the results. The tests then query the same repository
 * manager, MIBRepository and bridge. They check stored module names and object attributes, a
 * textual convention and table index, and the formatting and parsing of instance OIDs with a
 * string index. They also cover error rows, strictness, and the add-new-only and
 * overwrite-if-newer modes. The error and overwrite tests compile more files, which add or replace
 * modules in that shared repository.
 */
package com.talvador.smibridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.repository.DefaultRepositoryManager;
import com.talvador.smi.CompilationResult;
import com.talvador.smi.SmiCompiler;
import com.talvador.smi.SmiError;

import java.io.File;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * Compiles the standard MIB modules (from the directory of system property mibs.dir) and the
 * test modules through the SmiManagerBridge, as the frame does, into an empty repository.
 */
public class SmiManagerBridgeTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static DefaultRepositoryManager repositoryManager;
    private static MIBRepository mibRepository;
    private static SmiManagerBridge bridge;
    private static List<CompilationResult> results;

    @BeforeClass
    public static void compileStandardModules() throws Exception {
        // Without the property, target/mibs relative to the working directory is used.
        File mibs = new File(System.getProperty("mibs.dir", "target/mibs"));
        List<File> files = new ArrayList<File>(Arrays.asList(mibs.listFiles()));
        files.add(resource("TEST-TABLE-MIB.mib"));
        repositoryManager = new DefaultRepositoryManager();
        // A new folder from the class rule means the repository starts empty on each run.
        repositoryManager.open(folder.newFolder("repository"));
        mibRepository = new MIBRepository(true);
        bridge = new SmiManagerBridge(repositoryManager, mibRepository);
        // Every file is stored and loaded, replacing any stored module of the same name, and is
        // judged in standard strictness; the per-file results feed the later tests.
        results = bridge.compile(files.toArray(new File[0]), null,
                                 SmiCompiler.TargetMode.storeIntoRepositoryAndLoad,
                                 SmiCompiler.OverwriteMode.overwriteAlways, SmiCompiler.Strictness.standard);
    }

    private static File resource(String name) throws URISyntaxException {
        return new File(SmiManagerBridgeTest.class.getResource("/mibs/" + name).toURI());
    }

    /**
     * Matches on the base name of each recorded file, ignoring its directory; a missing entry
     * fails the test with an AssertionError.
     */
    private static CompilationResult result(List<CompilationResult> list, String fileName) {
        for (CompilationResult r : list) {
            if (new File(r.getFileName()).getName().equals(fileName)) {
                return r;
            }
        }
        throw new AssertionError("no result for " + fileName);
    }

    @Test
    public void standardModulesAreStoredAndLoaded() throws Exception {
        List<String> stored = Arrays.asList(repositoryManager.getModuleNames());
        assertTrue(stored.containsAll(Arrays.asList("SNMPv2-SMI", "SNMPv2-TC", "SNMPv2-MIB", "IF-MIB",
                                                    "IANAifType-MIB", "RFC1213-MIB", "TEST-TABLE-MIB")));
        MIBObjectType ifDescr = (MIBObjectType) mibRepository.getObject("IF-MIB", "ifDescr");
        assertEquals("1.3.6.1.2.1.2.2.1.2", ifDescr.getOid().toString());
        // The syntax is reported by its textual-convention name, DisplayString, not by its base
        // type.
        assertEquals("DisplayString", ifDescr.getSyntax().getSyntax());
        assertEquals("read-only", ifDescr.getAccess());
        // The table entry of a column gives the row object, and that entry's parent gives the
        // table.
        assertEquals("ifEntry", mibRepository.getTableEntry(ifDescr).getName());
        assertEquals("ifTable", mibRepository.getParent(mibRepository.getTableEntry(ifDescr)).getName());
        assertTrue(bridge.isModuleLoaded("IF-MIB"));
    }

    @Test
    public void ownTableWithTextualConvention() throws Exception {
        // The test module compiles without errors under standard strictness.
        assertFalse(result(results, "TEST-TABLE-MIB.mib").hasErrors());
        MIBObjectType name = (MIBObjectType) mibRepository.getObject("TEST-TABLE-MIB", "testName");
        // getEffectiveSyntax resolves the convention behind testName to its base type, OCTET
        // STRING; the display hint keeps its quotes.
        MIBTextualConvention tc = mibRepository.getEffectiveSyntax(name.getSyntax());
        assertEquals("OCTET STRING", tc.getSyntax().getSyntax());
        assertEquals("\"32a\"", tc.getDisplayHint());
        MIBObjectType entry = (MIBObjectType) mibRepository.getObject("TEST-TABLE-MIB", "testEntry");
        // The entry is indexed by testName alone.
        assertEquals(Arrays.asList("testName"), Arrays.asList(entry.getIndexPart().getIndexPart()));
        MIBObjectType status = (MIBObjectType) mibRepository.getObject("TEST-TABLE-MIB", "testStatus");
        assertTrue(status.isColumnarObject());
        assertEquals("read-create", status.getAccess());
        // The DEFVAL is kept as text.
        assertEquals("42", ((MIBObjectType) mibRepository.getObject("TEST-TABLE-MIB", "testValue")).getDefaultValue());
    }

    @Test
    public void instanceOidsWithStringIndexRoundTrip() throws Exception {
        bridge.setOidFormat(SmiManagerBridge.OIDFormat.ObjectNameAndDecodedIndex4RoundTrip);
        // The instance is column 2, testValue, under the entry 1.3.6.1.4.1.99999.1.1.1, followed
        // by a string index: length 3, then 97, 98 and 99, the ASCII codes of a, b and c.
        OID instance = new OID("1.3.6.1.4.1.99999.1.1.1.2.3.97.98.99");
        String text = bridge.format(instance, null, false);
        assertEquals("TEST-TABLE-MIB::testValue.\"abc\"", text);
        // Parsing the formatted text yields the original dotted OID.
        assertEquals(instance.toDottedString(), bridge.parse(text));
        // A name given without its module is still resolved. The string index "x" becomes length 1
        // and code 120 under column 3, and the label active becomes 1.
        VariableBinding vb = bridge.parseVariableBinding("testStatus.\"x\" = active");
        assertEquals(new OID("1.3.6.1.4.1.99999.1.1.1.3.1.120"), vb.getOid());
        assertEquals(new Integer32(1), vb.getVariable());
    }

    @Test
    public void errorsAreReportedWithTheirLine() throws Exception {
        // Lenient strictness does not rescue this file: its error keeps it out of the repository.
        CompilationResult broken = bridge.compile(new File[] {resource("TEST-BROKEN-MIB.mib")}, null,
                                                  SmiCompiler.TargetMode.storeIntoRepositoryAndLoad,
                                                  SmiCompiler.OverwriteMode.overwriteAlways,
                                                  SmiCompiler.Strictness.lenient).get(0);
        assertTrue(broken.hasErrors());
        SmiError error = broken.getSmiErrorList().get(0);
        // The row of the first error is reported as its row in the source file.
        assertEquals(14, error.getRow());
        assertFalse(repositoryManager.containsModule("TEST-BROKEN-MIB"));
        // RFC-1215 of the standard set uses symbols it does not import: an error in standard mode,
        // stored leniently
        CompilationResult rfc1215 = result(results, "RFC-1215.mib");
        assertTrue(rfc1215.getSmiErrorList().toString(), rfc1215.hasErrors());
        assertFalse(repositoryManager.containsModule("RFC-1215"));
        File mibs = new File(System.getProperty("mibs.dir", "target/mibs"));
        // Recompiled leniently and only stored, the same file compiles without errors and the
        // module is added to the repository.
        CompilationResult lenient = bridge.compile(new File[] {new File(mibs, "RFC-1215.mib")}, null,
                                                   SmiCompiler.TargetMode.storeIntoRepository,
                                                   SmiCompiler.OverwriteMode.overwriteAlways,
                                                   SmiCompiler.Strictness.lenient).get(0);
        assertFalse(lenient.hasErrors());
        assertTrue(repositoryManager.containsModule("RFC-1215"));
    }

    @Test
    public void newOnlyAndIfNewerKeepExistingModules() throws Exception {
        File changed = folder.newFile("TEST-TABLE-MIB.txt");
        String text = new String(Files.readAllBytes(resource("TEST-TABLE-MIB.mib").toPath()), StandardCharsets.ISO_8859_1);
        // The copy differs only in one description text and has the .txt extension, but it defines
        // the same module that is already stored.
        Files.write(changed.toPath(), text.replace("\"A value.\"", "\"A changed value.\"")
            .getBytes(StandardCharsets.ISO_8859_1));
        CompilationResult kept = bridge.compile(new File[] {changed}, null,
                                                SmiCompiler.TargetMode.storeIntoRepository,
                                                SmiCompiler.OverwriteMode.addNewOnly,
                                                SmiCompiler.Strictness.standard).get(0);
        // addNewOnly leaves the existing module as stored and names it as kept, so the description
        // keeps its old text.
        assertEquals(Arrays.asList("TEST-TABLE-MIB"), kept.getKeptModuleNames());
        assertEquals("A value.", description("testValue"));
        // "newer only": an older source keeps the stored module, a newer one replaces it
        assertTrue(changed.setLastModified(1000L));
        assertEquals(Arrays.asList("TEST-TABLE-MIB"), compileChanged(changed).getKeptModuleNames());
        assertTrue(changed.setLastModified(System.currentTimeMillis() + 60000L));
        assertTrue(compileChanged(changed).getKeptModuleNames().isEmpty());
        assertEquals("A changed value.", description("testValue"));
    }

    /**
     * Only stores, with overwriteIfNewer and standard strictness, and returns the result for the
     * single file.
     */
    private static CompilationResult compileChanged(File file) throws Exception {
        return bridge.compile(new File[] {file}, null, SmiCompiler.TargetMode.storeIntoRepository,
                              SmiCompiler.OverwriteMode.overwriteIfNewer, SmiCompiler.Strictness.standard).get(0);
    }

    private static String description(String objectName) throws Exception {
        // Reads descriptions from the objects stored in the repository manager, not the loaded
        // MIBRepository, so it sees what the last compile stored; it returns null when no object
        // has that name.
        for (com.taldatec.mib.MIBObject o : repositoryManager.getObjects("TEST-TABLE-MIB")) {
            if (o.getName().equals(objectName)) {
                return o.getDescription();
            }
        }
        return null;
    }
}
