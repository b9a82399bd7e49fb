/*
 * Writes small RFC-style text files into a temporary folder and runs the extractor on each, with
 * that folder as output. Each test checks the list of module names the extractor returns and the
 * .mib file written under each name.
 */
package com.taldatec.common.smi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Two layouts are covered: a module split by a page footer, form feed and running header, and a
 * module whose macro definition has its own BEGIN and END.
 */
public class SmiFromRfcExtractorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void modulesAreExtractedWithoutPageBreaks() throws Exception {
        File rfc = folder.newFile("rfc9999.txt");
        // The lines between the two module parts are a page footer, a form feed and the next
        // page's header; all three must vanish from the extracted text while the lines around them
        // remain.
        Files.write(rfc.toPath(), Arrays.asList(
            "Network Working Group", "",
            "   TEST-RFC-MIB DEFINITIONS ::= BEGIN",
            "   testRoot OBJECT IDENTIFIER ::= { iso 3 }",
            "",
            "Author                       Standards Track                    [Page 2]",
            "\f",
            "RFC 9999                       Test MIB                         June 2000",
            "",
            "   testNext OBJECT IDENTIFIER ::= { testRoot 1 }",
            "   END",
            "Author                       Standards Track                    [Page 3]"),
            StandardCharsets.ISO_8859_1);
        // One module yields a one-element list, and its file in the output directory is named by
        // the module with a .mib suffix.
        assertEquals(Arrays.asList("TEST-RFC-MIB"), SmiFromRfcExtractor.extract(rfc, folder.getRoot(), 5));
        String mib = new String(Files.readAllBytes(new File(folder.getRoot(), "TEST-RFC-MIB.mib").toPath()),
                                StandardCharsets.ISO_8859_1);
        assertTrue(mib.contains("testNext OBJECT IDENTIFIER"));
        assertTrue(mib.trim().endsWith("END"));
        assertFalse(mib.contains("[Page") || mib.contains("RFC 9999") || mib.contains("\f"));
    }

    @Test
    public void macroDefinitionsDoNotEndTheModule() throws Exception {
        File rfc = folder.newFile("rfc9998.txt");
        // The first END closes only the macro body; the module's own END comes after testRoot, so
        // stopping at the first END would leave testRoot out.
        Files.write(rfc.toPath(), Arrays.asList(
            "   TEST-SMI DEFINITIONS ::= BEGIN",
            "   TEST-TYPE MACRO ::=",
            "   BEGIN",
            "       TYPE NOTATION ::= \"SYNTAX\" type(Syntax)",
            "       VALUE NOTATION ::= value(VALUE ObjectName)",
            "   END",
            "   testRoot OBJECT IDENTIFIER ::= { iso 3 }",
            "   END"),
            StandardCharsets.ISO_8859_1);
        assertEquals(Arrays.asList("TEST-SMI"), SmiFromRfcExtractor.extract(rfc, folder.getRoot(), 5));
        String mib = new String(Files.readAllBytes(new File(folder.getRoot(), "TEST-SMI.mib").toPath()),
                                StandardCharsets.ISO_8859_1);
        assertTrue(mib.contains("testRoot OBJECT IDENTIFIER"));
        assertTrue(mib.trim().endsWith("END"));
    }
}
