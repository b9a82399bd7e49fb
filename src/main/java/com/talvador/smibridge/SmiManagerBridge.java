/*
 * Compiles MIB files into a repository, loads and unloads modules and looks up objects, and
 * converts between numeric OIDs and textual names. Compiling expands directories depth-first,
 * reads every file or ZIP entry into a parser source while reporting progress, then compiles all
 * sources in one call to a DefaultRepositoryManager. Formatting finds the object whose OID is the
 * longest prefix and decodes the rest as its table index; parsing reverses this and then reads the
 * value by the object's effective syntax. All methods share the repository manager and MIB
 * repository fields, which close clears.
 */
package com.talvador.smibridge;

import com.taldatec.mib.MIBEnum;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBSyntax;
import com.taldatec.mib.IndexStruct;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.ObjectIDFormatException;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.repository.RepositoryManager;
import com.taldatec.smiparser.MIBSourceParser;
import com.taldatec.smiparser.SMI;
import com.talvador.smi.CompilationMonitor;
import com.talvador.smi.CompilationResult;
import com.talvador.smi.NamedInputStream;
import com.talvador.smi.SmiManager;
import com.talvador.smi.SmiModule;
import com.talvador.smi.SmiObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Opaque;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * Joins the MIB compiler and the repository manager with a MIB repository: compiles MIB files
 * into the repository and loads them, looks up MIB objects, and converts OIDs and variable
 * bindings between their numeric and their textual (object name) forms.
 */
public class SmiManagerBridge implements SmiManager {

    /**
     * The textual forms of an OID.
     */
    public enum OIDFormat {
        /** Dotted numbers, e.g. 1.3.6.1.2.1.2.2.1.2.1 */
        Numeric,
        /** Object name and numeric index, e.g. ifDescr.1 */
        ObjectNameAndIndex,
        /** Object name and decoded index, e.g. vacmGroupName.3.public */
        ObjectNameAndDecodedIndex,
        /** Module, object name and quoted index, e.g. SNMP-VIEW-BASED-ACM-MIB::vacmGroupName.3."public" */
        ObjectNameAndDecodedIndex4RoundTrip
    }

    /**
     * Group 1 is an optional module name before "::", group 2 the object name; both start with a
     * letter and may hold letters, digits, '-' and '_'.
     */
    private static final Pattern NAME = Pattern.compile("(?:([A-Za-z][-A-Za-z0-9_]*)::)?([A-Za-z][-A-Za-z0-9_]*)");
    /**
     * Group 1 is the body of a double-quoted string in which a backslash escapes the next
     * character, group 2 the digits of a 'xx'H hex string, group 3 a decimal number;
     * "3.\"public\"" yields the parts 3 and public.
     */
    private static final Pattern INDEX_PART = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"|'([0-9A-Fa-f]*)'[Hh]|(\\d+)");

    private RepositoryManager repositoryManager;
    private MIBRepository repository;
    /**
     * Applies to format only; parse accepts every form whatever this is set to.
     */
    private OIDFormat oidFormat = OIDFormat.ObjectNameAndDecodedIndex;
    /**
     * Handed unchanged to the repository manager's compile call.
     */
    private boolean forwardTokenTree;

    /**
     * @param repositoryManager the repository to compile into and to load from, may be
     *                          <code>null</code> if only OIDs are converted.
     * @param repository the MIB repository with the loaded modules.
     */
    public SmiManagerBridge(RepositoryManager repositoryManager, MIBRepository repository) {
        // If this is not a DefaultRepositoryManager only checkOnly compiles work; listModules and
        // the non-default branch of loadModule call it directly and need it non-null.
        this.repositoryManager = repositoryManager;
        // Null here makes formatOID print numbers and objectOf find nothing, so only numeric OIDs
        // parse.
        this.repository = repository;
    }

    public void setOidFormat(OIDFormat oidFormat) {
        this.oidFormat = oidFormat;
    }

    public OIDFormat getOidFormat() {
        return oidFormat;
    }

    /**
     * Sets whether compilation results carry the compiled modules (as
     * {@link ExtCompilationResult}).
     */
    public void setForwardTokenTree(boolean forwardTokenTree) {
        this.forwardTokenTree = forwardTokenTree;
    }

    public boolean isForwardTokenTree() {
        return forwardTokenTree;
    }

    // ------------------------------------------------------------ compiling

    /**
     * Compiles MIB files. A directory stands for the files below it, a ZIP file for its entries.
     */
    public List<CompilationResult> compile(File[] files, CompilationMonitor monitor, TargetMode targetMode,
                                           OverwriteMode overwriteMode, Strictness strictness) throws IOException {
        // Flattening first makes the progress total count real files, a ZIP file counting as one.
        List<File> all = new ArrayList<File>();
        for (File f : files) {
            addFiles(all, f);
        }
        List<MIBSourceParser.Source> sources = new ArrayList<MIBSourceParser.Source>();
        for (int i = 0; i < all.size(); i++) {
            File f = all.get(i);
            // Progress runs from 0 to size-1; a false answer cancels before anything is compiled
            // and returns an empty list.
            if (monitor != null && !monitor.loadingProgress(f.getName(), i, all.size())) {
                return new ArrayList<CompilationResult>();
            }
            // ZIP files are recognised only by the name suffix, in any case; other files are read
            // as MIB text.
            if (f.getName().toLowerCase().endsWith(".zip")) {
                ZipFile zip = new ZipFile(f);
                try {
                    // Entries are taken in the ZIP's own order; each non-directory entry becomes a
                    // source named by its entry path, with the entry time and the ZIP's path.
                    for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                        if (!e.isDirectory()) {
                            InputStream in = zip.getInputStream(e);
                            try {
                                sources.add(MIBSourceParser.read(in, e.getName(), e.getTime(), f.getPath()));
                            }
                            finally {
                                // Each entry stream is closed before the next is opened; an
                                // IOException ends the whole compile, and the finally blocks still
                                // close the stream and the ZIP.
                                in.close();
                            }
                        }
                    }
                }
                finally {
                    zip.close();
                }
            }
            else {
                InputStream in = new FileInputStream(f);
                try {
                    // Plain files carry their path and modification time and no ZIP name.
                    sources.add(MIBSourceParser.read(in, f.getPath(), f.lastModified(), null));
                }
                finally {
                    in.close();
                }
            }
        }
        // Sources from all files go to the compiler together in one call.
        return compileSources(sources, monitor, targetMode, overwriteMode, strictness);
    }

    /**
     * Compiles MIB texts given as streams (e.g. from an editor); each stream is read and closed.
     */
    public List<CompilationResult> compile(List<NamedInputStream> streams, CompilationMonitor monitor,
                                           TargetMode targetMode, OverwriteMode overwriteMode,
                                           Strictness strictness) throws IOException {
        List<MIBSourceParser.Source> sources = new ArrayList<MIBSourceParser.Source>();
        for (NamedInputStream s : streams) {
            InputStream in = s.getInputStream();
            try {
                // A stream has no file time, so the time of reading is used as its modification
                // time.
                sources.add(MIBSourceParser.read(in, s.getName(), System.currentTimeMillis(), null));
            }
            finally {
                in.close();
            }
        }
        return compileSources(sources, monitor, targetMode, overwriteMode, strictness);
    }

    private List<CompilationResult> compileSources(List<MIBSourceParser.Source> sources, CompilationMonitor monitor,
                                            TargetMode targetMode, OverwriteMode overwriteMode,
                                            Strictness strictness) throws IOException {
        DefaultRepositoryManager manager;
        // Only a DefaultRepositoryManager can compile; with any other manager or none, checkOnly
        // gets a fresh DefaultRepositoryManager and every storing mode fails with IOException.
        if (repositoryManager instanceof DefaultRepositoryManager) {
            manager = (DefaultRepositoryManager) repositoryManager;
        }
        else if (targetMode == TargetMode.checkOnly) {
            manager = new DefaultRepositoryManager();
        }
        else {
            throw new IOException("No MIB repository to compile into");
        }
        // The repository is passed even for checkOnly, where it may be null.
        return manager.compile(sources, repository, monitor, targetMode, overwriteMode, strictness,
                               forwardTokenTree);
    }

    private static void addFiles(List<File> files, File f) {
        // listFiles returns null for a plain file (and on an I/O error), so such a path is added
        // as a file; an empty directory adds nothing.
        File[] children = f.listFiles();
        if (children == null) {
            files.add(f);
            return;
        }
        // listFiles promises no order; sorting by pathname makes the order fixed, e.g. a/x.mib
        // comes before b.mib.
        Arrays.sort(children);
        for (File c : children) {
            addFiles(files, c);
        }
    }

    /**
     * Releases the repositories; the bridge cannot be used afterwards.
     */
    public void close() {
        repositoryManager = null;
        repository = null;
    }

    // ------------------------------------------------------------ lookup

    public String[] listModules() throws IOException {
        // Asks the repository manager, whereas getLoadedModuleNames reads the in-memory MIB
        // repository.
        return repositoryManager.getModuleNames();
    }

    public String[] getLoadedModuleNames() {
        Vector names = repository.getModuleNames();
        return (String[]) names.toArray(new String[names.size()]);
    }

    public boolean loadModule(String moduleName) {
        try {
            // The default manager loads the module into the repository itself; any other manager
            // has the module and its imported objects fetched and added one by one.
            if (repositoryManager instanceof DefaultRepositoryManager) {
                ((DefaultRepositoryManager) repositoryManager).loadModule(repository, moduleName);
            }
            else {
                MIBModule module = repositoryManager.getModule(moduleName, false);
                MIBObject[] imported = repositoryManager.getImportedObjects(moduleName);
                repository.addModule(module);
                for (MIBObject o : imported) {
                    repository.addObject(o);
                }
            }
            // Called once after either path, after the module and imported objects are added; an
            // IOException returns false, other exceptions pass through.
            repository.structureChanged();
            return true;
        }
        catch (IOException ex) {
            return false;
        }
    }

    public boolean unloadModule(String moduleName) {
        // An unknown name returns false and leaves the repository unchanged.
        if (repository.getModule(moduleName) == null) {
            return false;
        }
        repository.removeModule(moduleName);
        repository.structureChanged();
        return true;
    }

    public boolean isModuleLoaded(String moduleName) {
        return repository.getModule(moduleName) != null;
    }

    public SmiObject findSmiObject(OID oid) {
        // Exact OID match only, unlike objectOf, so an instance OID such as that of ifDescr.1
        // gives null.
        MIBObject o = repository.getObject(new ObjectID(oid.toDottedString()));
        return (o == null) ? null : new SmiObjectImpl(o, repository);
    }

    public SmiObject findRootSmiObject() {
        return new SmiObjectImpl(null, repository);
    }

    /**
     * Returns the loaded module of the given name, or else the module defining the object of
     * that name.
     */
    public SmiModule findSmiModule(String moduleName) {
        MIBModule m = repository.getModule(moduleName);
        if (m == null) {
            MIBObject o = repository.getObject(moduleName);
            // Falls back to reading the name as an object name and returns that object's module;
            // null if neither is found.
            m = (o == null) ? null : repository.getModule(o.getModuleID());
        }
        return (m == null) ? null : new SmiModuleImpl(m, repository);
    }

    public SmiObject findSmiObject(String moduleName, String objectName) {
        MIBObject o = repository.getObject(moduleName, objectName);
        return (o == null) ? null : new SmiObjectImpl(o, repository);
    }

    // ------------------------------------------------------------ OID formats

    /**
     * Formats an OID, and a value if requested, in the current {@link OIDFormat}.
     *
     * @param oid the OID (of an object or instance).
     * @param value the value, may be <code>null</code>.
     * @param withValue if <code>true</code>, " = " and the value follow the OID.
     */
    public String format(OID oid, Variable value, boolean withValue) {
        StringBuilder sb = new StringBuilder(formatOID(oid));
        // The value is appended only when requested and non-null.
        if (withValue && value != null) {
            sb.append(" = ").append(formatValue(oid, value));
        }
        return sb.toString();
    }

    private String formatOID(OID oid) {
        // Numbers are used when chosen, when there is no repository, or for an empty OID.
        if (oidFormat == OIDFormat.Numeric || repository == null || oid.size() == 0) {
            return oid.toDottedString();
        }
        ObjectID full = new ObjectID(oid.toDottedString());
        // For 1.3.6.1.2.1.2.2.1.2.1 this finds ifDescr at 1.3.6.1.2.1.2.2.1.2, leaving .1 as the
        // index.
        MIBObject object = objectOf(full);
        if (object == null) {
            return oid.toDottedString();
        }
        StringBuilder sb = new StringBuilder();
        if (oidFormat == OIDFormat.ObjectNameAndDecodedIndex4RoundTrip) {
            String module = repository.getModuleName(object.getModuleID());
            // The module prefix is left out if the repository has no name for the object's module
            // ID.
            if (module != null) {
                sb.append(module).append("::");
            }
        }
        sb.append(object.getName());
        ObjectID index;
        try {
            // The index is the trailing sub-IDs beyond the object's OID: 11 minus 10 leaves one
            // sub-ID, 1, in the example above.
            index = full.getSuffix(full.size() - object.getOid().size());
        }
        catch (ObjectIDFormatException ex) {
            return oid.toDottedString();
        }
        if (index.size() == 0) {
            return sb.toString();
        }
        // ObjectNameAndIndex never decodes; the other formats fall back to the numeric index when
        // the object has no table index structure or the index cannot be split along it.
        IndexStruct[] structs = (oidFormat == OIDFormat.ObjectNameAndIndex) ? null : indexStructs(object);
        ObjectID[] parts = (structs == null) ? null : repository.getIndexObjectIDs(index, structs);
        if (parts == null) {
            return sb.append('.').append(index).toString();
        }
        boolean quote = (oidFormat == OIDFormat.ObjectNameAndDecodedIndex4RoundTrip);
        for (int i = 0; i < parts.length; i++) {
            // Parts and structures are paired by position.
            sb.append('.').append(decodeIndexPart(parts[i], structs[i], quote));
        }
        return sb.toString();
    }

    private static String decodeIndexPart(ObjectID part, IndexStruct struct, boolean quote) {
        if (struct.baseType != IndexStruct.OCTET_STRING) {
            return part.toString();
        }
        // A length sub-ID precedes the string unless the index is IMPLIED or the string has fixed
        // length; e.g. 6.112.117.98.108.105.99 skips the 6 and decodes to public.
        boolean lengthPrefixed = !struct.impliedLength && (struct.minLength != struct.maxLength);
        int start = lengthPrefixed ? 1 : 0;
        StringBuilder text = new StringBuilder();
        for (int i = start; i < part.size(); i++) {
            long c;
            try {
                c = part.getSubIDAsLong(i);
            }
            catch (ObjectIDFormatException ex) {
                return part.toString();
            }
            // One sub-ID outside printable ASCII 0x20 to 0x7e makes the whole part print as
            // numbers, never half text.
            if (c < 0x20 || c > 0x7e) {
                return part.toString();
            }
            // Escaping '"' and '\' matches group 1 of INDEX_PART, so the round-trip form parses
            // back to the same OID.
            if (quote && (c == '"' || c == '\\')) {
                text.append('\\');
            }
            text.append((char) c);
        }
        return quote ? "\"" + text + "\"" : text.toString();
    }

    private String formatValue(OID oid, Variable value) {
        MIBObject object = objectOf(new ObjectID(oid.toDottedString()));
        // Only Integer32 values of object types whose effective syntax has enums get a label: with
        // an enum up = 1, value 1 prints as up(1); a number with no label, and every other value,
        // prints by its toString.
        if (object instanceof MIBObjectType && value instanceof Integer32) {
            MIBSyntax syntax = effectiveSyntax((MIBObjectType) object);
            if (syntax != null && syntax.hasEnums()) {
                for (MIBEnum e : syntax.getEnums()) {
                    if (e.getLongValue() == value.toLong()) {
                        return e.getLabel() + "(" + value + ")";
                    }
                }
            }
        }
        return value.toString();
    }

    /**
     * Parses an OID given as dotted numbers or as object name with index, e.g. "ifDescr.1",
     * "IF-MIB::ifDescr.1" or "vacmGroupName.3.\"public\"".
     *
     * @return the OID as dotted numbers.
     * @throws ParseException if the text names no loaded object or has an invalid index.
     */
    public String parse(String text) throws ParseException {
        return parseOID(text).toString();
    }

    private ObjectID parseOID(String text) throws ParseException {
        // Surrounding blanks and one leading dot are dropped, so ".1.3.6.1" gives 1.3.6.1.
        String s = text.trim();
        if (s.startsWith(".")) {
            s = s.substring(1);
        }
        // Purely numeric text never touches the repository and works without one.
        if (s.matches("\\d+(\\.\\d+)*")) {
            return new ObjectID(s);
        }
        Matcher m = NAME.matcher(s);
        // lookingAt anchors the name at the start only, leaving the rest for the index.
        if (!m.lookingAt() || repository == null) {
            throw new ParseException("Invalid OID '" + text + "'", 0);
        }
        MIBObject object = (m.group(1) != null) ? repository.getObject(m.group(1), m.group(2)) :
            repository.getObject(m.group(2));
        if (object == null || object.getOid() == null) {
            throw new ParseException("Unknown MIB object '" + m.group() + "'", 0);
        }
        String rest = s.substring(m.end());
        if (rest.length() == 0) {
            return new ObjectID(object.getOid().toString());
        }
        // After the name only the end of text or '.' followed by at least one character is
        // accepted.
        if (rest.charAt(0) != '.' || rest.length() == 1) {
            throw new ParseException("Invalid index '" + rest + "'", m.end());
        }
        // Error offsets count from the start of the trimmed text without its leading dot.
        return new ObjectID(object.getOid() + "." + encodeIndex(rest.substring(1), indexStructs(object), m.end() + 1));
    }

    /**
     * Encodes an index given as dot separated numbers, quoted strings and hex strings ('0A'H).
     * A string is preceded by its length unless the index structure says it is IMPLIED or of
     * fixed length.
     */
    private static String encodeIndex(String index, IndexStruct[] structs, int offset) throws ParseException {
        // Two parallel lists: the sub-IDs of each index part and whether the part was written as a
        // string.
        List<long[]> parts = new ArrayList<long[]>();
        List<Boolean> strings = new ArrayList<Boolean>();
        Matcher m = INDEX_PART.matcher(index);
        int pos = 0;
        while (pos < index.length()) {
            // The next part must begin exactly at pos; anything else, such as a blank or a second
            // dot, throws with its position.
            if (!m.find(pos) || m.start() != pos) {
                throw new ParseException("Invalid index '" + index + "'", offset + pos);
            }
            if (m.group(3) != null) {
                parts.add(new long[] {Long.parseLong(m.group(3))});
                strings.add(Boolean.FALSE);
            }
            else {
                // Escapes are removed and the text is taken as ISO-8859-1, so each character up to
                // 0xFF becomes exactly one sub-ID.
                byte[] bytes = (m.group(1) != null) ?
                    m.group(1).replaceAll("\\\\(.)", "$1").getBytes(StandardCharsets.ISO_8859_1) :
                    OctetString.fromHexStringPairs(m.group(2)).getValue();
                long[] sub = new long[bytes.length];
                for (int i = 0; i < bytes.length; i++) {
                    // Masking keeps sub-IDs in 0 to 255, since Java bytes are signed.
                    sub[i] = bytes[i] & 0xff;
                }
                parts.add(sub);
                strings.add(Boolean.TRUE);
            }
            pos = m.end();
            if (pos < index.length()) {
                if (index.charAt(pos) != '.') {
                    throw new ParseException("Invalid index '" + index + "'", offset + pos);
                }
                pos++;
            }
        }
        // the string parts, in order, stand for the string/OID index objects in order
        List<IndexStruct> stringStructs = new ArrayList<IndexStruct>();
        // Numbers consume no structure; string parts are matched in order to the OCTET_STRING
        // structures, so for vacmGroupName.3."public" the string meets the first such structure
        // and, if variable length and not IMPLIED, encodes as 3.6.112.117.98.108.105.99.
        if (structs != null) {
            for (IndexStruct st : structs) {
                if (st != null && (st.baseType == IndexStruct.OCTET_STRING)) {
                    stringStructs.add(st);
                }
            }
        }
        StringBuilder result = new StringBuilder();
        int stringIndex = 0;
        for (int i = 0; i < parts.size(); i++) {
            long[] sub = parts.get(i);
            if (strings.get(i)) {
                // A string beyond the known structures, or with no structures at all, is treated
                // as variable length and gets the length prefix.
                IndexStruct st = (stringIndex < stringStructs.size()) ? stringStructs.get(stringIndex) : null;
                stringIndex++;
                if (st == null || (!st.impliedLength && st.minLength != st.maxLength)) {
                    result.append('.').append(sub.length);
                }
            }
            for (long l : sub) {
                result.append('.').append(l);
            }
        }
        // Drops the leading dot; an index with no parts gives an empty string.
        return (result.length() == 0) ? "" : result.substring(1);
    }

    /**
     * Parses a variable binding "OID = value". The value is read according to the syntax of the
     * object: enum labels, quoted or hex ('..'H) strings, OIDs, IP addresses and numbers.
     */
    public VariableBinding parseVariableBinding(String text) throws ParseException {
        int eq = text.indexOf('=');
        if (eq < 0) {
            // Without '=' the binding carries just the OID.
            return new VariableBinding(new OID(parse(text)));
        }
        // Splits at the first '='; everything after it is the value.
        ObjectID oid = parseOID(text.substring(0, eq));
        String value = text.substring(eq + 1).trim();
        MIBObject object = objectOf(oid);
        // The object is found by longest prefix, so an instance OID uses its column's syntax;
        // objects that are not object types leave the value to be guessed.
        MIBSyntax syntax = (object instanceof MIBObjectType) ? effectiveSyntax((MIBObjectType) object) : null;
        try {
            return new VariableBinding(new OID(oid.toString()), parseValue(value, syntax));
        }
        catch (IllegalArgumentException ex) {
            throw new ParseException("Invalid value '" + value + "': " + ex.getMessage(), eq + 1);
        }
    }

    private Variable parseValue(String value, MIBSyntax syntax) throws ParseException {
        // -1 means no syntax, or none that SMI.smiSyntax maps; then a decimal integer becomes
        // Integer32 and anything else octets.
        int type = (syntax == null) ? -1 : SMI.smiSyntax(syntax.getSyntax());
        if (type == -1) {
            if (value.matches("-?\\d+")) {
                // An integer outside the int range throws NumberFormatException, which the caller
                // turns into a ParseException.
                return new Integer32(Integer.parseInt(value));
            }
            return octets(value);
        }
        // Each SMI type number selects an SNMP4J variable class; numbers without a case are read
        // as octets.
        switch (type) {
            case 0:
            case 8:
                return new Integer32((int) enumValue(value, syntax));
            case 2:
                // OID values use the same name and index grammar as the binding's own OID.
                return new OID(parse(value));
            case 3:
            case 5:
                return new Counter32(Long.parseLong(value));
            case 4:
            case 7:
            case 13:
                return new Gauge32(Long.parseLong(value));
            case 6:
                // parseUnsignedLong lets values up to 2^64-1 fit.
                return new Counter64(Long.parseUnsignedLong(value));
            case 9:
            case 10:
                return new IpAddress(value);
            case 11:
                return new TimeTicks(Long.parseLong(value));
            case 12:
                return bits(value, syntax);
            case 14:
                return new Opaque(octets(value).getValue());
            default:
                return octets(value);
        }
    }

    private static long enumValue(String value, MIBSyntax syntax) {
        String v = value;
        int paren = v.indexOf('(');
        // "label(number)" as printed by formatValue keeps only the number: "up(1)" becomes "1",
        // which no label matches, so it parses as 1; a '(' at position 0 is not treated this way.
        if (paren > 0 && v.endsWith(")")) {
            v = v.substring(paren + 1, v.length() - 1);
        }
        if (syntax.hasEnums()) {
            for (MIBEnum e : syntax.getEnums()) {
                if (e.getLabel().equals(v)) {
                    return e.getLongValue();
                }
            }
        }
        // An unknown label that is not a number throws NumberFormatException.
        return Long.parseLong(v);
    }

    private static OctetString bits(String value, MIBSyntax syntax) {
        String v = value.trim();
        // Only "{...}" is read as a set of bit labels or numbers; anything else is read as octets.
        if (!v.startsWith("{")) {
            return octets(v);
        }
        List<Integer> set = new ArrayList<Integer>();
        for (String label : v.substring(1, v.length() - 1).split("[\\s,]+")) {
            if (label.length() > 0) {
                set.add((int) enumValue(label, syntax));
            }
        }
        int max = -1;
        for (int b : set) {
            max = Math.max(max, b);
        }
        // Bits are numbered from the high bit of the first octet: {0, 9} gives max 9, two octets,
        // 0x80 and 0x40; "{}" leaves max at -1 and yields one zero octet, since -1/8 is 0.
        byte[] bytes = new byte[max / 8 + 1];
        for (int b : set) {
            bytes[b / 8] |= (byte) (0x80 >> (b % 8));
        }
        return new OctetString(bytes);
    }

    private static OctetString octets(String value) {
        String v = value.trim();
        // Quoted text is taken without the quotes and without unescaping.
        if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
            return new OctetString(v.substring(1, v.length() - 1));
        }
        if (v.matches("'[0-9A-Fa-f]*'[Hh]")) {
            return OctetString.fromHexStringPairs(v.substring(1, v.length() - 2));
        }
        // Needs at least two colon-separated pairs, so "0a:ff" is hex while "ff" alone stays text.
        if (v.matches("[0-9A-Fa-f]{2}(:[0-9A-Fa-f]{2})+")) {
            return OctetString.fromHexString(v);
        }
        return new OctetString(v);
    }

    /**
     * The object whose OID is the longest prefix of the given OID.
     */
    private MIBObject objectOf(ObjectID oid) {
        if (repository == null) {
            return null;
        }
        // Tries the longest prefix first down to one sub-ID, so the most specific object wins; an
        // empty OID finds nothing.
        for (int n = oid.size(); n > 0; n--) {
            MIBObject o = repository.getObject(oid.getPrefix(n));
            if (o != null) {
                return o;
            }
        }
        return null;
    }

    private IndexStruct[] indexStructs(MIBObject object) {
        MIBObjectType entry = repository.getTableEntry(object);
        // Null when the object belongs to no table, is itself the entry, or the entry has no INDEX
        // clause; callers then use the plain numeric index.
        if (entry == null || entry == object || !entry.hasIndexPart()) {
            return null;
        }
        try {
            return entry.getIndexPart().getIndexStruct(repository);
        }
        catch (RuntimeException ex) {
            return null;
        }
    }

    private MIBSyntax effectiveSyntax(MIBObjectType object) {
        if (object.getSyntax() == null) {
            return null;
        }
        // Asks the repository for the effective syntax of the declared one, so enum labels and
        // type come from it; when that has no syntax the declared one is used.
        MIBSyntax syntax = repository.getEffectiveSyntax(object.getSyntax()).getSyntax();
        return (syntax == null) ? object.getSyntax() : syntax;
    }
}
