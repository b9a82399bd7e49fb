/*
 * Turns one module parsed by jsmiparser into the MIB model: getMIBModule builds a MIBModule and
 * adds the imports from getImports, then every object that getObjects manages to convert. Each
 * symbol goes through convert, which picks a MIB class from the symbol's jsmiparser kind. For
 * plain OID values it decides from the macro keyword read in the source text. Clauses the parser
 * model does not hold are rebuilt by lexing the source again from the symbol's line. The source
 * lines are split once in the constructor, and both macroType and clauseTokens read them.
 */
package com.taldatec.smiparser;

import com.taldatec.mib.MIBCondGroup;
import com.taldatec.mib.MIBEnum;
import com.taldatec.mib.MIBException;
import com.taldatec.mib.MIBGroup;
import com.taldatec.mib.MIBImport;
import com.taldatec.mib.MIBIndexPart;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBModuleCompliance;
import com.taldatec.mib.MIBModuleIdentity;
import com.taldatec.mib.MIBNotifyType;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRange;
import com.taldatec.mib.MIBSyntax;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.MIBVariation;
import com.taldatec.mib.ObjectID;

import java.io.StringReader;
import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import antlr.TokenStreamException;

import org.jsmiparser.phase.file.antlr.SMILexer;
import org.jsmiparser.smi.SmiDefaultValue;
import org.jsmiparser.smi.SmiImports;
import org.jsmiparser.smi.SmiIndex;
import org.jsmiparser.smi.SmiModule;
import org.jsmiparser.smi.SmiNamedNumber;
import org.jsmiparser.smi.SmiNotificationType;
import org.jsmiparser.smi.SmiObjectType;
import org.jsmiparser.smi.SmiOidMacro;
import org.jsmiparser.smi.SmiOidNode;
import org.jsmiparser.smi.SmiOidValue;
import org.jsmiparser.smi.SmiPrimitiveType;
import org.jsmiparser.smi.SmiRange;
import org.jsmiparser.smi.SmiRow;
import org.jsmiparser.smi.SmiSymbol;
import org.jsmiparser.smi.SmiTable;
import org.jsmiparser.smi.SmiTextualConvention;
import org.jsmiparser.smi.SmiTrapType;
import org.jsmiparser.smi.SmiType;
import org.jsmiparser.smi.SmiVariable;
import org.jsmiparser.smi.SmiVersion;
import org.jsmiparser.util.location.Location;
import org.jsmiparser.util.token.IdToken;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;

/**
 * Converts a module parsed by jsmiparser into the objects of the MIB model.
 */
public class MIBModelConverter {

    private static final LogAdapter logger = LogFactory.getLogger(MIBModelConverter.class);

    /**
     * Matches optional whitespace and then an uppercase keyword that may contain hyphens. It stops
     * at a space, so "OBJECT IDENTIFIER" yields "OBJECT" and "MODULE-IDENTITY" yields itself.
     */
    private static final Pattern KEYWORD = Pattern.compile("\\s*([A-Z][-A-Z]*)");
    /**
     * Module id of the types the parser defines itself; reference() gives such types no module
     * name.
     */
    private static final String HARDCODED_MODULE = "JSMIPARSER_HARDCODED_MIB";

    private final SmiModule module;
    private final String[] lines;

    /**
     * @param module the parsed module.
     * @param sourceText the source text of the module, used to tell the OID macros apart.
     */
    public MIBModelConverter(SmiModule module, String sourceText) {
        this.module = module;
        // The limit -1 keeps trailing empty lines, so lines[n - 1] is line n as the parser's
        // 1-based locations count it, whatever line breaks the text uses.
        this.lines = sourceText.split("\r\n|\r|\n", -1);
    }

    /**
     * Returns the module with its IMPORTS and objects.
     */
    public MIBModule getMIBModule() {
        // Only SmiVersion.V1 gives version 1; every other version is stored as 2.
        MIBModule m = new MIBModule(module.getId(), (module.getVersion() == SmiVersion.V1) ? 1 : 2);
        for (MIBImport i : getImports()) {
            m.addImport(i);
        }
        // Imports are added before objects, and the objects get the ID of this new module; objects
        // that failed to convert are already left out by getObjects.
        for (MIBObject o : getObjects(m.getModuleID())) {
            m.addObject(o);
        }
        return m;
    }

    /**
     * Returns the IMPORTS of the module.
     */
    public Vector<MIBImport> getImports() {
        Vector<MIBImport> imports = new Vector<MIBImport>();
        // Adds one MIBImport per FROM group, in source order, with its symbols in order; a module
        // named in two groups gives two imports.
        for (SmiImports imp : module.getImports()) {
            Vector<String> names = new Vector<String>();
            for (IdToken t : imp.getSymbolTokens()) {
                names.add(t.getId());
            }
            imports.add(new MIBImport(imp.getModuleToken().getId(), names));
        }
        return imports;
    }

    /**
     * Returns the names of the modules this module imports from.
     */
    public String[] getImportSources() {
        List<String> sources = new ArrayList<String>();
        // Unlike getImports, a module that appears in several FROM groups is listed once, at its
        // first position.
        for (SmiImports imp : module.getImports()) {
            if (!sources.contains(imp.getModuleToken().getId())) {
                sources.add(imp.getModuleToken().getId());
            }
        }
        return sources.toArray(new String[0]);
    }

    /**
     * Returns the MIB objects of the module in the order of their definition.
     *
     * @param moduleID the ID of the module the objects belong to.
     */
    public List<MIBObject> getObjects(Integer moduleID) {
        List<MIBObject> objects = new ArrayList<MIBObject>();
        // Only kept objects are counted, so sequence IDs run without gaps: symbols A, a row's
        // SEQUENCE type and C give A 0 and C 1.
        int sequence = 0;
        for (SmiSymbol symbol : module.getSymbols()) {
            MIBObject o = null;
            // Any RuntimeException or AssertionError while converting, including the
            // IllegalStateException from clauseTokens, drops just this symbol instead of the whole
            // module.
            try {
                o = convert(symbol, moduleID);
            }
            catch (RuntimeException | AssertionError ex) {
                // unresolved parts of a leniently compiled module leave the object out
                logger.warn("Could not convert " + module.getId() + "::" + symbol.getId() + ": " + ex);
            }
            // A null result means the symbol has no object of its own, such as a row's SEQUENCE
            // type or a symbol of an unhandled kind.
            if (o != null) {
                o.setSequenceID(sequence++);
                objects.add(o);
            }
        }
        return objects;
    }

    private MIBObject convert(SmiSymbol symbol, Integer moduleID) {
        // Textual conventions are tested before the general SmiType branch, so their display hint,
        // status, description and reference are kept.
        if (symbol instanceof SmiTextualConvention) {
            SmiTextualConvention tc = (SmiTextualConvention) symbol;
            MIBTextualConvention t = new MIBTextualConvention(tc.getId(), moduleID);
            t.setSyntax(refinedSyntax(tc));
            // Unlike the description and reference, the display hint is stored wrapped in double
            // quotes, e.g. 255a becomes "255a".
            t.setDisplayHint((tc.getDisplayHint() == null) ? null : "\"" + tc.getDisplayHint() + "\"");
            t.setStatus(status(tc.getStatusV2()));
            t.setDescription(unquote(tc.getDescription()));
            t.setReference(unquote(tc.getReference()));
            return t;
        }
        if (symbol instanceof SmiType) {
            SmiType type = (SmiType) symbol;
            if (type.getFields() != null && !type.getFields().isEmpty()) {
                // the SEQUENCE type of a row: its columns are the row's children
                return null;
            }
            // A plain type assignment becomes a textual convention that carries only its syntax.
            MIBTextualConvention t = new MIBTextualConvention(type.getId(), moduleID);
            t.setSyntax(refinedSyntax(type));
            return t;
        }
        if (symbol instanceof SmiTrapType) {
            SmiTrapType trap = (SmiTrapType) symbol;
            SmiOidValue enterprise = trap.getEnterpriseOid();
            ObjectID oid = null;
            // Without a resolved enterprise OID the trap keeps a null OID. Otherwise its OID is
            // the enterprise OID, then 0, then the specific type, so 1.3.6.1.4.1.99 and 3 give
            // 1.3.6.1.4.1.99.0.3.
            if (enterprise != null && enterprise.getOidStr() != null) {
                oid = new ObjectID(enterprise.getOidStr() + ".0." + trap.getSpecificType());
            }
            MIBNotifyType n = new MIBNotifyType(oid, trap.getId(), moduleID);
            // The enterprise is kept by its name as written, even when its OID was not resolved.
            n.setEnterprise(trap.getEnterpriseIdToken().getId());
            for (IdToken t : trap.getVariableTokens()) {
                n.addVariable(t.getId());
            }
            n.setDescription(unquote(trap.getDescription()));
            n.setReference(unquote(trap.getReference()));
            return n;
        }
        if (!(symbol instanceof SmiOidValue)) {
            return null;
        }
        SmiOidValue value = (SmiOidValue) symbol;
        // An unresolved OID stays null rather than failing, so the object is still kept.
        ObjectID oid = (value.getOidStr() == null) ? null : new ObjectID(value.getOidStr());
        if (symbol instanceof SmiNotificationType) {
            SmiNotificationType nt = (SmiNotificationType) symbol;
            MIBNotifyType n = new MIBNotifyType(oid, nt.getId(), moduleID);
            // The OBJECTS of a notification are stored by name as its variables.
            for (IdToken t : nt.getObjectTokens()) {
                n.addVariable(t.getId());
            }
            n.setStatus(status(nt.getStatusV2()));
            n.setDescription(unquote(nt.getDescription()));
            n.setReference(unquote(nt.getReference()));
            return n;
        }
        // OBJECT-TYPE symbols are handled whole by objectType, so what remains are OID macros and
        // OBJECT IDENTIFIER assignments.
        if (symbol instanceof SmiObjectType) {
            return objectType((SmiObjectType) symbol, oid, moduleID);
        }
        // The parser model does not tell which macro defined the value, so the keyword after the
        // name in the source decides. A type without its own class keeps the plain MIBObject
        // class.
        int type = macroType(value);
        MIBObject o;
        switch (type) {
            case MIBObject.MODULE_IDENTITY:
                o = new MIBModuleIdentity(value.getId(), oid, moduleID);
                break;
            case MIBObject.OBJECT_GROUP:
            case MIBObject.NOTIFICATION_GROUP:
                o = new MIBGroup(value.getId(), oid, moduleID);
                break;
            case MIBObject.MODULE_COMPLIANCE:
                o = new MIBModuleCompliance(value.getId(), oid, moduleID);
                break;
            default:
                o = new MIBObject(value.getId(), oid, moduleID);
        }
        o.setType(type);
        // Only OID macros carry a status in the parser's model; an OBJECT IDENTIFIER assignment
        // has none.
        if (symbol instanceof SmiOidMacro) {
            o.setStatus(status(((SmiOidMacro) symbol).getStatus()));
        }
        // Only the four subclasses above need their clauses read again, so only they cost a second
        // lexing of the source.
        if (o.getClass() != MIBObject.class) {
            clauses(clauseTokens(value), o);
        }
        return o;
    }

    /**
     * The tokens of the clauses of a macro, from after its keyword up to "::=". The parser keeps
     * no more than the status of a MODULE-IDENTITY, OBJECT-GROUP, NOTIFICATION-GROUP or
     * MODULE-COMPLIANCE.
     */
    private Deque<String> clauseTokens(SmiOidValue value) {
        // Lexing starts at the symbol's own line (1-based, hence line - 1) and runs to the end of
        // the source, because a definition spans many lines.
        int line = value.getIdToken().getLocation().getLine();
        SMILexer lexer = new SMILexer(new StringReader(
            String.join("\n", Arrays.asList(lines).subList(line - 1, lines.length))));
        Deque<String> tokens = new ArrayDeque<String>();
        try {
            // The first two tokens are discarded as the symbol's name and its macro keyword, which
            // relies on the name being the first token of its line.
            lexer.nextToken();
            lexer.nextToken();
            antlr.Token t = lexer.nextToken();
            // Stopping at "::=" keeps the OID value and the following definitions out; without a
            // "::=" the rest of the source is read.
            while ((t.getType() != antlr.Token.EOF_TYPE) && !"::=".equals(t.getText())) {
                tokens.add(t.getText());
                t = lexer.nextToken();
            }
        }
        catch (TokenStreamException ex) {
            // Wrapped as an unchecked exception so that getObjects drops just this symbol.
            throw new IllegalStateException(ex);
        }
        return tokens;
    }

    /**
     * Fills the clauses of a MODULE-IDENTITY, OBJECT-GROUP, NOTIFICATION-GROUP or MODULE-COMPLIANCE
     * from the tokens of its definition.
     */
    private static void clauses(Deque<String> t, MIBObject o) {
        // Holds the GROUP or OBJECT entry read last; a DESCRIPTION, SYNTAX or MIN-ACCESS after it
        // belongs to that entry, not to the compliance itself.
        MIBVariation variation = null;
        // Each keyword consumes its own operands from the deque. Any token that is not a known
        // keyword, such as a stray bracket, falls to the default case and is skipped.
        for (String keyword = t.poll(); keyword != null; keyword = t.poll()) {
            switch (keyword) {
                // These three clauses occur in a MODULE-IDENTITY, so o is cast to that class.
                case "LAST-UPDATED":
                    ((MIBModuleIdentity) o).setLastUpdated(unquote(t.poll()));
                    break;
                case "ORGANIZATION":
                    ((MIBModuleIdentity) o).setOrganization(unquote(t.poll()));
                    break;
                case "CONTACT-INFO":
                    ((MIBModuleIdentity) o).setContactInfo(unquote(t.poll()));
                    break;
                case "REVISION":
                    // A revision reads as a date, the DESCRIPTION keyword and a text, and the
                    // middle poll drops the keyword. REVISION "x" DESCRIPTION "y" adds revision x
                    // with text y.
                    String date = unquote(t.poll());
                    t.poll();
                    ((MIBModuleIdentity) o).addRevision(date, unquote(t.poll()));
                    break;
                case "STATUS":
                    // The status is a bare identifier such as current, so it is stored as it
                    // stands.
                    o.setStatus(t.poll());
                    break;
                case "DESCRIPTION":
                    if (variation != null) {
                        variation.setDescription(unquote(t.poll()));
                    }
                    else {
                        o.setDescription(unquote(t.poll()));
                    }
                    break;
                case "REFERENCE":
                    o.setReference(unquote(t.poll()));
                    break;
                // Both lists name the members of a group.
                case "OBJECTS":
                case "NOTIFICATIONS":
                    for (String name : names(t)) {
                        ((MIBGroup) o).addMember(name);
                    }
                    break;
                case "MODULE":
                    // the module name is left out for the module itself
                    String next = t.peek();
                    // If the next token is another clause keyword, the module name was left out
                    // and null is added. MODULE MANDATORY-GROUPS { a } adds null, while MODULE
                    // OTHER-MIB adds OTHER-MIB.
                    boolean named = (next != null) && !next.matches("MANDATORY-GROUPS|GROUP|OBJECT|MODULE");
                    ((MIBModuleCompliance) o).addModule(named ? t.poll() : null);
                    // A new MODULE ends the previous GROUP or OBJECT entry, so later clauses no
                    // longer go to it.
                    variation = null;
                    break;
                case "MANDATORY-GROUPS":
                    for (String name : names(t)) {
                        ((MIBModuleCompliance) o).addMandatoryGroup(name);
                    }
                    break;
                case "GROUP":
                    // The description is filled in later by a DESCRIPTION clause, through
                    // variation.
                    variation = new MIBCondGroup(t.poll(), null);
                    ((MIBModuleCompliance) o).addVariation(variation);
                    break;
                case "OBJECT":
                    variation = new MIBException(t.poll(), null);
                    ((MIBModuleCompliance) o).addVariation(variation);
                    break;
                case "SYNTAX":
                    // SYNTAX and MIN-ACCESS occur inside an OBJECT refinement, so they go to the
                    // current variation.
                    variation.setSyntax(refinementSyntax(t));
                    break;
                case "MIN-ACCESS":
                    variation.setAccess(t.poll());
                    break;
                default:
            }
        }
    }

    /**
     * The names of a list "{ a, b, ... }".
     */
    private static List<String> names(Deque<String> t) {
        List<String> names = new ArrayList<String>();
        // Discards the opening "{" and then skips commas, so "{ a , b }" gives [a, b]. Reading
        // stops at "}" or when the tokens run out.
        t.poll();
        for (String name = t.poll(); (name != null) && !"}".equals(name); name = t.poll()) {
            if (!",".equals(name)) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * The SYNTAX of an OBJECT refinement: a type, with its named numbers "{ up(1), down(2) }".
     */
    private static MIBSyntax refinementSyntax(Deque<String> t) {
        String name = t.poll();
        // Two-word base types arrive as two tokens and are joined, e.g. OCTET and STRING become
        // "OCTET STRING".
        if ("OCTET".equals(name) || "OBJECT".equals(name)) {
            name += " " + t.poll();
        }
        // A name for which SMI.smiSyntax gives a non-negative result is a base type; any other
        // name refers to a defined type.
        int type = (SMI.smiSyntax(name) >= 0) ? MIBSyntax.BASE_TYPE : MIBSyntax.DEFINED_TYPE;
        MIBSyntax s = new MIBSyntax(name, type);
        if ("{".equals(t.peek())) {
            t.poll();
            // Each named number is a label, "(", a value and ")", and the polls around the MIBEnum
            // skip the brackets, so "{ up(1), down(2) }" yields up=1 and down=2. Size or range
            // refinements are not read here and pass through clauses as unknown tokens.
            for (String label = t.poll(); (label != null) && !"}".equals(label); label = t.poll()) {
                if (!",".equals(label)) {
                    t.poll();
                    s.addEnum(new MIBEnum(label, t.poll()));
                    t.poll();
                }
            }
        }
        return s;
    }

    private MIBObjectType objectType(SmiObjectType ot, ObjectID oid, Integer moduleID) {
        MIBObjectType o = new MIBObjectType(oid, ot.getId(), moduleID);
        o.setStatus(status(ot.getStatus()));
        o.setDescription(unquote(ot.getDescription()));
        // Access may be missing, and so may the status and description above, which are then
        // simply null.
        if (ot.getAccessAll() != null) {
            o.setAccess(ot.getAccessAll().toString());
        }
        if (ot instanceof SmiTable) {
            // A table's syntax names its row's SEQUENCE type, e.g. "SEQUENCE OF IfEntry"; if no
            // row of this module is found, the name part is null.
            SmiRow row = row((SmiTable) ot);
            String rowType = ((row != null) && (row.getType() != null)) ? row.getType().getId() : null;
            o.setSyntax(new MIBSyntax("SEQUENCE OF " + rowType, MIBSyntax.SEQUENCE_OF));
        }
        else if (ot instanceof SmiRow) {
            SmiRow row = (SmiRow) ot;
            o.setSyntax(new MIBSyntax((row.getType() == null) ? null : row.getType().getId(), MIBSyntax.SEQUENCE));
            MIBIndexPart indexPart;
            // AUGMENTS takes the place of an INDEX, and the index part then holds just the
            // augmented row's name.
            if (row.getAugments() != null) {
                Vector<String> augments = new Vector<String>();
                augments.add(row.getAugments().getId());
                indexPart = new MIBIndexPart(MIBIndexPart.AUGMENT, augments);
            }
            else {
                Vector<String> indexes = new Vector<String>();
                boolean implied = false;
                for (SmiIndex index : row.getIndexes()) {
                    indexes.add(index.getColumn().getId());
                    // The part is IMPLIED if any of its indexes is; the flag is kept once for the
                    // whole part, not per index.
                    implied |= index.isImplied();
                }
                indexPart = new MIBIndexPart(MIBIndexPart.INDEX, indexes);
                indexPart.setImplied(implied);
            }
            o.setIndexPart(indexPart);
        }
        else if (ot instanceof SmiVariable) {
            SmiVariable v = (SmiVariable) ot;
            // Scalars and columns also carry units, the column flag and the DEFVAL; a missing
            // DEFVAL gives null.
            o.setSyntax(syntax(v.getType()));
            o.setUnits(unquote(v.getUnits()));
            o.setColumnarObject(v.isColumn());
            o.setDefaultValue(defaultValue(v.getDefaultValue()));
        }
        else if (ot.getType() != null) {
            o.setSyntax(syntax(ot.getType()));
        }
        return o;
    }

    /**
     * The row of a table defined in this module (another module may register the same OID).
     */
    private SmiRow row(SmiTable table) {
        // Looks under sub-identifier 1 of the table's node and takes the first row there whose
        // module is this one.
        SmiOidNode entry = (table.getNode() == null) ? null : table.getNode().findChild(1);
        if (entry != null) {
            for (SmiOidValue v : entry.getValues()) {
                if ((v instanceof SmiRow) && (v.getModule() == module)) {
                    return (SmiRow) v;
                }
            }
        }
        return null;
    }

    /**
     * The syntax of an object: a reference to a named type, or an unnamed refinement of one.
     */
    private static MIBSyntax syntax(SmiType type) {
        if (type == null) {
            return null;
        }
        // A named type is referenced by its name. An unnamed one, such as an inline INTEGER { ...
        // }, is written out with its refinements.
        if (type.getId() != null) {
            return reference(type);
        }
        return refinedSyntax(type);
    }

    /**
     * The syntax a type is defined with: its base type with the type's own enums and ranges.
     */
    private static MIBSyntax refinedSyntax(SmiType type) {
        SmiType base = type.getBaseType();
        MIBSyntax s;
        // Without a base type the syntax is the primitive's SMI name; otherwise it refers to the
        // base type by name.
        if (base == null) {
            s = new MIBSyntax(primitiveName(type.getPrimitiveType()), MIBSyntax.BASE_TYPE);
        }
        else {
            s = reference(base);
        }
        // Named bits take precedence over enum values, and either kind becomes MIBEnum labels with
        // their numbers as strings.
        List<SmiNamedNumber> named = (type.getBitFields() != null) ? type.getBitFields() : type.getEnumValues();
        if (named != null) {
            for (SmiNamedNumber n : named) {
                s.addEnum(new MIBEnum(n.getId(), n.getValue().toString()));
            }
        }
        List<SmiRange> ranges = type.getRangeConstraints();
        // Value ranges win over size constraints, and only size constraints set the
        // size-restriction flag. (SIZE(0..255)) gives one range 0 to 255 with the flag set.
        if (ranges == null && type.getSizeConstraints() != null) {
            ranges = type.getSizeConstraints();
            s.setSizeRestriction(true);
        }
        if (ranges != null) {
            for (SmiRange r : ranges) {
                // A single value such as (4) gives a one-bound range; 1..10 gives a range with
                // both bounds.
                s.addRange(r.isSingle() ? new MIBRange(value(r.getMinValue())) :
                               new MIBRange(value(r.getMinValue()), value(r.getMaxValue())));
            }
        }
        return s;
    }

    private static MIBSyntax reference(SmiType type) {
        String name = type.getId();
        // Base SMI types are referred to without a module.
        if (SMI.smiSyntax(name) >= 0) {
            return new MIBSyntax(name, MIBSyntax.BASE_TYPE);
        }
        MIBSyntax s = new MIBSyntax(name, MIBSyntax.DEFINED_TYPE);
        // Other types record their defining module, except types from the parser's own built-in
        // module.
        if (type.getModule() != null && !HARDCODED_MODULE.equals(type.getModule().getId())) {
            s.setModule(type.getModule().getId());
        }
        return s;
    }

    private static String primitiveName(SmiPrimitiveType p) {
        if (p == null) {
            return null;
        }
        // Maps each primitive to its name in SMI.SMI_SYNTAX by position. ENUM counts as INTEGER
        // because its named numbers are added separately. Any other primitive falls back to its
        // enum constant's name.
        switch (p) {
            case ENUM:
            case INTEGER:
                return SMI.SMI_SYNTAX[0];
            case OCTET_STRING:
                return SMI.SMI_SYNTAX[1];
            case OBJECT_IDENTIFIER:
                return SMI.SMI_SYNTAX[2];
            case INTEGER_32:
                return SMI.SMI_SYNTAX[8];
            case IP_ADDRESS:
                return SMI.SMI_SYNTAX[9];
            case COUNTER_32:
                return SMI.SMI_SYNTAX[5];
            case GAUGE_32:
                return SMI.SMI_SYNTAX[7];
            case UNSIGNED_32:
                return SMI.SMI_SYNTAX[13];
            case TIME_TICKS:
                return SMI.SMI_SYNTAX[11];
            case OPAQUE:
                return SMI.SMI_SYNTAX[14];
            case COUNTER_64:
                return SMI.SMI_SYNTAX[6];
            case BITS:
                return SMI.SMI_SYNTAX[12];
            default:
                return p.toString();
        }
    }

    private static String value(BigInteger v) {
        return (v == null) ? null : v.toString();
    }

    private static String defaultValue(SmiDefaultValue dv) {
        if (dv == null) {
            return null;
        }
        // The first kind of value present wins, in this order: enum label, integer, BITS list, hex
        // string, binary string, quoted string, symbol, OID. If none is present, the result is
        // null.
        if (dv.getEnumValue() != null) {
            return dv.getEnumValue().getId();
        }
        if (dv.getIntegerValue() != null) {
            return dv.getIntegerValue().toString();
        }
        if (dv.getBitsIdTokenList() != null) {
            // A BITS default is written as a list: bits a and b give "{ a, b }", and an empty list
            // gives "{  }".
            StringBuilder b = new StringBuilder("{ ");
            for (int i = 0; i < dv.getBitsIdTokenList().size(); i++) {
                b.append((i > 0) ? ", " : "").append(dv.getBitsIdTokenList().get(i).getId());
            }
            return b.append(" }").toString();
        }
        if (dv.getHexStringToken() != null) {
            // Hex and binary strings get their SMI quoting back, e.g. '0A'H; C strings are wrapped
            // in double quotes.
            return "'" + dv.getHexStringValue() + "'H";
        }
        if (dv.getBinaryStringToken() != null) {
            return "'" + dv.getBinaryStringValue() + "'B";
        }
        if (dv.getQuotedStringToken() != null) {
            return "\"" + dv.getCStringValue() + "\"";
        }
        if (dv.getScopedId() != null && dv.getSymbolValue() != null) {
            return dv.getSymbolValue().getId();
        }
        if (dv.getLastOidComponents() != null && dv.getOidNode() != null) {
            return "{ " + dv.getOidNode().getOidStr() + " }";
        }
        return null;
    }

    /**
     * The type of a plain OID value, from the macro keyword that follows its name in the source.
     */
    private int macroType(SmiOidValue value) {
        Location l = (value.getIdToken() == null) ? null : value.getIdToken().getLocation();
        // A missing location, or one outside the source lines, falls back to OBJECT IDENTIFIER.
        if (l != null && l.getLine() >= 1 && l.getLine() <= lines.length) {
            String line = lines[l.getLine() - 1];
            // Columns are 1-based, so column - 1 plus the name's length points just past the name:
            // a 5-character name in column 1 gives start 5.
            int start = Math.max(0, l.getColumn() - 1) + value.getId().length();
            if (start <= line.length()) {
                Matcher m = KEYWORD.matcher(line.substring(start));
                // When no keyword follows the name on its line, e.g. because it sits on the next
                // line, the keyword is "" and the result is OBJECT IDENTIFIER.
                String keyword = m.lookingAt() ? m.group(1) : "";
                if ("OBJECT".equals(keyword)) {
                    return MIBObject.OBJECT_IDENTIFIER;
                }
                // The index in SMI.ENTRY_TYPES is itself the returned type code, and index 0 is
                // never compared.
                for (int i = 1; i < SMI.ENTRY_TYPES.length; i++) {
                    if (SMI.ENTRY_TYPES[i].equals(keyword)) {
                        return i;
                    }
                }
            }
        }
        return MIBObject.OBJECT_IDENTIFIER;
    }

    private static String status(Object status) {
        // The parser's status values are stored in their toString form.
        return (status == null) ? null : status.toString();
    }

    /**
     * Texts come from the parser with their quotes.
     */
    private static String unquote(String s) {
        // Strips one pair of double quotes only when both ends have one. A lone quote character or
        // unquoted text is returned as is, and null stays null.
        if (s != null && s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }
}
