/*
 * Reads MIB texts into Source values and runs jsmiparser over them in one pass. Each source is
 * served from memory under a URL whose path is its index, so problem events and parsed modules can
 * be mapped back to the source they came from. The compiled sources come first in that numbering
 * and the import sources after them, so any index below the number of compiled sources is
 * reported. parse fills three per-source maps that getErrors, hasSyntaxErrors and getModules read
 * afterwards.
 */
package com.taldatec.smiparser;

import com.talvador.smi.SmiError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import antlr.TokenStreamException;
import antlr.TokenStreamRecognitionException;

import org.jsmiparser.parser.SmiDefaultParser;
import org.jsmiparser.phase.file.antlr.SMILexer;
import org.jsmiparser.smi.SmiMib;
import org.jsmiparser.smi.SmiModule;
import org.jsmiparser.util.location.Location;
import org.jsmiparser.util.problem.AbstractProblemEventHandler;
import org.jsmiparser.util.problem.ProblemEvent;
import org.jsmiparser.util.problem.annotations.ProblemSeverity;
import org.jsmiparser.util.token.Token;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;

/**
 * Parses MIB source texts with the jsmiparser library and maps its problems to {@link SmiError}s
 * per source. Sources that are only given to resolve imports are parsed along but report no
 * errors.
 */
public class MIBSourceParser {

    private static final LogAdapter logger = LogFactory.getLogger(MIBSourceParser.class);

    /**
     * Group 1 is the module name, e.g. "IF-MIB DEFINITIONS ::= BEGIN" gives "IF-MIB".
     */
    private static final Pattern MODULE_DEFINITION =
        Pattern.compile("([A-Za-z][-A-Za-z0-9]*)\\s+DEFINITIONS\\s*::=\\s*BEGIN");
    /**
     * Group 1 is the module after FROM, e.g. "FROM SNMPv2-SMI" gives "SNMPv2-SMI"; \b keeps a word
     * that merely ends in FROM from matching.
     */
    private static final Pattern IMPORT_SOURCE = Pattern.compile("\\bFROM\\s+([A-Za-z][-A-Za-z0-9]*)");
    /**
     * An ASN.1 comment runs from "--" to the next "--" or to the end of its line; MULTILINE lets $
     * match at each line end, and . never crosses a line break.
     */
    private static final Pattern COMMENT = Pattern.compile("--.*?(--|$)", Pattern.MULTILINE);
    /** ASN.1 universal tags the parser's grammar does not take; they add nothing to the SMI type. */
    private static final Pattern UNIVERSAL_TAG = Pattern.compile("\\[\\s*UNIVERSAL\\s+\\d+\\s*\\]\\s*IMPLICIT");
    /**
     * Strips position prefixes such as "mib:/0 : " from library messages, because each SmiError
     * message gets its own prefix with the real source name.
     */
    private static final Pattern LOCATION_IN_MESSAGE = Pattern.compile("\\S+:\\d+:\\d+:|mib:/\\d+\\s*:\\s*");

    /**
     * The text of one MIB file (or ZIP entry).
     */
    public static final class Source {
        /**
         * Source keeps Object's equals and hashCode, so the parser's maps only find results when
         * given the very instance passed to parse.
         */
        private final String name;
        private final String text;
        private final long lastModified;
        private final String zipFileName;

        public Source(String name, String text, long lastModified, String zipFileName) {
            this.name = name;
            this.text = text;
            this.lastModified = lastModified;
            this.zipFileName = zipFileName;
        }

        public String getName() {
            return name;
        }

        public String getText() {
            return text;
        }

        public long getLastModified() {
            return lastModified;
        }

        public String getZipFileName() {
            return zipFileName;
        }

        /**
         * The names of the modules defined in this source.
         */
        public List<String> getDefinedModules() {
            // Comments are stripped first so a commented-out definition is not counted; findAll
            // drops duplicates and keeps the order of first appearance.
            return findAll(MODULE_DEFINITION, stripComments(text));
        }

        /**
         * The names of the modules this source imports from.
         */
        public List<String> getImportedModules() {
            return findAll(IMPORT_SOURCE, stripComments(text));
        }
    }

    /**
     * Keyed only by entries of the compiled sources list. The maps are not cleared between runs,
     * so entries from an earlier parse remain unless that source is parsed again.
     */
    private final Map<Source, List<SmiError>> errors = new HashMap<Source, List<SmiError>>();
    private final Map<Source, Boolean> syntaxErrors = new HashMap<Source, Boolean>();
    private final Map<Source, List<SmiModule>> modules = new HashMap<Source, List<SmiModule>>();
    private int maxErrors = Integer.MAX_VALUE;

    /**
     * Reads a MIB source text. MIB files are ASCII; other bytes are kept as ISO-8859-1.
     */
    public static Source read(InputStream in, String name, long lastModified, String zipFileName)
        throws IOException {
        // Reads the whole stream into memory; the stream is not closed here.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        // ISO-8859-1 maps each byte to exactly one char, so any byte sequence decodes without
        // loss.
        return new Source(name, new String(out.toByteArray(), StandardCharsets.ISO_8859_1), lastModified,
                          zipFileName);
    }

    /**
     * Sets the number of errors reported per source at most.
     */
    public void setMaxErrors(int maxErrors) {
        // Zero or a negative value means no limit, e.g. setMaxErrors(0) stores Integer.MAX_VALUE.
        this.maxErrors = (maxErrors <= 0) ? Integer.MAX_VALUE : maxErrors;
    }

    /**
     * Parses the sources together with the import sources.
     *
     * @param sources the sources to compile; their errors are reported.
     * @param importSources sources of imported modules (e.g. from the repository); their errors
     *                      are not reported.
     * @param lenient if <code>true</code>, only syntax errors are reported.
     * @return the parsed MIB, or <code>null</code> if the parser failed.
     */
    public SmiMib parse(List<Source> sources, Collection<Source> importSources, final boolean lenient) {
        final List<Source> all = new ArrayList<Source>(sources);
        all.addAll(importSources);
        // Each compiled source gets fresh, empty results before the run, which replace those of
        // any earlier parse.
        for (Source s : sources) {
            errors.put(s, new ArrayList<SmiError>());
            syntaxErrors.put(s, Boolean.FALSE);
            modules.put(s, new ArrayList<SmiModule>());
        }
        final int reported = sources.size();
        AbstractProblemEventHandler handler = new AbstractProblemEventHandler() {
            public void handle(ProblemEvent event) {
                super.handle(event);
                // Events without a severity or below ERROR are ignored.
                if (event.getSeverity() == null || event.getSeverity().compareTo(ProblemSeverity.ERROR) < 0) {
                    return;
                }
                Location location = event.getLocation();
                // A problem that carries a location counts as a syntax error (kind 1). Others are
                // kind 2, unless the lexer lookup below finds a position.
                boolean syntax = (location != null);
                Object[] args = event.getArguments();
                // A lexer error has no location and two arguments, the first being the source
                // name, so the source is lexed again to find the failing position.
                if (location == null && args != null && args.length == 2 && args[0] instanceof String) {
                    // a lexer error names the source only: find its position by lexing again
                    int index = sourceIndex(new Location((String) args[0]));
                    if (index >= 0 && index < all.size()) {
                        location = lexErrorLocation((String) args[0], all.get(index).getText());
                        syntax = true;
                    }
                }
                // Otherwise the first token argument that has a location gives the position; such
                // problems stay non-syntax errors.
                if (location == null && args != null) {
                    for (Object arg : args) {
                        if (arg instanceof Token && ((Token) arg).getLocation() != null) {
                            location = ((Token) arg).getLocation();
                            break;
                        }
                    }
                }
                int index = sourceIndex(location);
                String message = LOCATION_IN_MESSAGE.matcher(event.getLocalizedMessage()).replaceAll("");
                // Problems without a location resolve to index -1 and are dropped here, as are
                // problems in import sources.
                if (index < 0 || index >= reported) {
                    logger.debug("Problem outside of compiled sources: " + message);
                    return;
                }
                Source source = all.get(index);
                // Syntax errors are kept even when lenient; in lenient mode other errors are only
                // logged.
                if (syntax) {
                    syntaxErrors.put(source, Boolean.TRUE);
                }
                else if (lenient) {
                    logger.warn(source.getName() + ":" + location.getLine() + ": " + message);
                    return;
                }
                List<SmiError> list = errors.get(source);
                // Past the cap no further errors are stored, but the syntax flag above is still
                // set.
                if (list.size() < maxErrors) {
                    int row = location.getLine();
                    int column = location.getColumn();
                    String defective = defectiveText(source.getText(), row, column);
                    // The end column spans the offending token, e.g. an error at 4:10 on
                    // "Counter32" ends at column 19.
                    list.add(new SmiError(moduleAt(source.getText(), row), row, column, row,
                                          column + ((defective == null) ? 0 : defective.length()),
                                          -1, syntax ? 1 : 2,
                                          source.getName() + ":" + row + ":" + column + ": " + message,
                                          message, defective, new String[0]));
                }
            }
        };
        SmiDefaultParser parser = new SmiDefaultParser(handler);
        parser.setFailOnError(false);
        // The URL index is the position in all, which is what sourceIndex reads back.
        List<URL> urls = new ArrayList<URL>(all.size());
        for (int i = 0; i < all.size(); i++) {
            urls.add(sourceURL(i, all.get(i)));
        }
        parser.getFileParserPhase().setInputUrls(urls);
        SmiMib mib;
        try {
            mib = parser.parse();
        }
        catch (RuntimeException | AssertionError ex) {
            // the parser gave up: no module of this run can be used
            logger.error("MIB parser failed: " + ex, ex);
            // A crashed run marks every compiled source as having syntax errors and adds one kind
            // 3 error, even beyond maxErrors; module lists stay empty.
            for (Source s : sources) {
                syntaxErrors.put(s, Boolean.TRUE);
                errors.get(s).add(new SmiError(null, 0, 0, 0, 0, -1, 3, s.getName() + ": MIB parser failed: " + ex,
                                               "MIB parser failed: " + ex, null, new String[0]));
            }
            return null;
        }
        // Modules without an id token are skipped, and modules from import sources are not
        // recorded.
        for (SmiModule module : mib.getModules()) {
            if (module.getIdToken() == null) {
                continue;
            }
            int index = sourceIndex(module.getIdToken().getLocation());
            if (index >= 0 && index < reported) {
                modules.get(all.get(index)).add(module);
            }
        }
        return mib;
    }

    /**
     * Returns null for a source that was not in the compiled list of a parse.
     */
    public List<SmiError> getErrors(Source source) {
        return errors.get(source);
    }

    public boolean hasSyntaxErrors(Source source) {
        return Boolean.TRUE.equals(syntaxErrors.get(source));
    }

    /**
     * The modules parsed from the given (compiled) source.
     */
    public List<SmiModule> getModules(Source source) {
        return modules.get(source);
    }

    private static URL sourceURL(int index, final Source source) {
        try {
            // The custom handler serves the text from memory, with universal tags blanked, each
            // time the parser opens the URL; the path "/<index>" identifies the source.
            return new URL("mib", "", -1, "/" + index, new URLStreamHandler() {
                protected URLConnection openConnection(URL u) {
                    return new URLConnection(u) {
                        public void connect() {
                        }

                        public InputStream getInputStream() {
                            return new ByteArrayInputStream(
                                withoutUniversalTags(source.getText()).getBytes(StandardCharsets.ISO_8859_1));
                        }
                    };
                }
            });
        }
        catch (MalformedURLException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Blanks the universal tags out, keeping line breaks so that rows and columns stay the same.
     */
    private static String withoutUniversalTags(String text) {
        Matcher m = UNIVERSAL_TAG.matcher(text);
        StringBuffer sb = new StringBuffer(text.length());
        while (m.find()) {
            // Every non-blank character becomes a space, so lengths and line breaks stay put, e.g.
            // "[UNIVERSAL 2] IMPLICIT" turns into 22 spaces. The replacement holds only spaces, so
            // appendReplacement finds no $ or backslash in it.
            m.appendReplacement(sb, m.group().replaceAll("\\S", " "));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static Location lexErrorLocation(String source, String text) {
        // Lexes the same blanked text the parser saw, so the reported line and column match the
        // parser's view.
        SMILexer lexer = new SMILexer(new ByteArrayInputStream(
            withoutUniversalTags(text).getBytes(StandardCharsets.ISO_8859_1)));
        try {
            while (lexer.nextToken().getType() != antlr.Token.EOF_TYPE) {
                // up to the error
            }
        }
        catch (TokenStreamRecognitionException ex) {
            return new Location(source, ex.recog.getLine(), ex.recog.getColumn());
        }
        catch (TokenStreamException ex) {
            // no position known
        }
        // A clean run to EOF or an exception without a position gives row 0, column 0.
        return new Location(source, 0, 0);
    }

    private static int sourceIndex(Location location) {
        if (location == null || location.getSource() == null) {
            return -1;
        }
        String s = location.getSource();
        // Takes the number after the last slash, e.g. "mib:/12" gives 12; a non-numeric tail or a
        // missing source gives -1.
        int slash = s.lastIndexOf('/');
        try {
            return Integer.parseInt(s.substring(slash + 1));
        }
        catch (NumberFormatException ex) {
            return -1;
        }
    }

    private static String defectiveText(String text, int row, int column) {
        // The -1 limit keeps trailing empty lines, so row numbers match the file for CRLF, CR and
        // LF endings alike.
        String[] lines = text.split("\r\n|\r|\n", -1);
        // Rows and columns are 1-based; a position outside the text yields no defective text.
        if (row < 1 || row > lines.length || column < 1 || column > lines[row - 1].length()) {
            return null;
        }
        Matcher m = Pattern.compile("[^\\s,;{}()]+|\\S").matcher(lines[row - 1]);
        // The search starts at the column and returns a run of non-separator characters or a
        // single separator. For "  x Counter32," at column 5 it returns "Counter32"; a column on
        // blanks moves on to the next token.
        return m.find(column - 1) ? m.group() : null;
    }

    /**
     * Returns the name of the module whose definition starts last before the given row.
     */
    private static String moduleAt(String text, int row) {
        String name = null;
        Matcher m = MODULE_DEFINITION.matcher(text);
        while (m.find()) {
            // Counts '\n' characters before the match to get the definition's 1-based line.
            int line = 1;
            for (int i = 0; i < m.start(); i++) {
                if (text.charAt(i) == '\n') {
                    line++;
                }
            }
            if (line > row && name != null) {
                break;
            }
            name = m.group(1);
        }
        return name;
    }

    private static String stripComments(String text) {
        // Each comment becomes one space so the tokens on either side stay apart.
        return COMMENT.matcher(text).replaceAll(" ");
    }

    private static List<String> findAll(Pattern p, String text) {
        Set<String> result = new LinkedHashSet<String>();
        Matcher m = p.matcher(text);
        while (m.find()) {
            result.add(m.group(1));
        }
        return new ArrayList<String>(result);
    }
}
