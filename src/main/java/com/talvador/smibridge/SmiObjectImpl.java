/*
 * Presents one repository MIB object, or a root when the object is null, through the SmiObject
 * interface, computing each answer from the wrapped object and the shared repository at call time.
 * getSmiType maps the object's class and type code to an SmiType. getSyntax turns its syntax into
 * an SmiSyntaxImpl, resolving defined types through the repository and filling BER codes and enum
 * or range elements through toSmiSyntax, berType and elements. getChildren walks the repository
 * tree and builds new wrappers on every call, with the root listing each object that has no
 * parent.
 */
package com.talvador.smibridge;

import com.taldatec.mib.MIBEnum;
import com.taldatec.mib.MIBNotifyType;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRange;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBSyntax;
import com.taldatec.mib.MIBTextualConvention;
import com.talvador.smi.SmiAccess;
import com.talvador.smi.SmiObject;
import com.talvador.smi.SmiSyntax;
import com.talvador.smi.SmiSyntaxElement;
import com.talvador.smi.SmiSyntaxImpl;
import com.talvador.smi.SmiSyntaxType;
import com.talvador.smi.SmiType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.SMIConstants;

/**
 * An {@link SmiObject} view of an object of the MIB repository. The root object has no MIB
 * object; its children are the objects without parent.
 */
class SmiObjectImpl implements SmiObject {

    /**
     * Base type names that toSmiSyntax classes as APPLICATION rather than SIMPLE; each also has
     * its own case in berType.
     */
    private static final List<String> APPLICATION_TYPES = Arrays.asList(
        "IpAddress", "NetworkAddress", "Counter", "Counter32", "Gauge", "Gauge32", "Unsigned32",
        "TimeTicks", "Opaque", "Counter64");
    /** The BER type of SEQUENCE (OF). */
    private static final int BER_SEQUENCE = 0x30;

    private final MIBObject object;
    private final MIBRepository repository;

    SmiObjectImpl(MIBObject object, MIBRepository repository) {
        this.object = object;
        this.repository = repository;
    }

    public String getObjectName() {
        return (object == null) ? null : object.getName();
    }

    public String getModuleName() {
        return (object == null) ? null : repository.getModuleName(object.getModuleID());
    }

    /**
     * The root answers with an empty OID, an object without an OID gives null, and any other OID
     * is rebuilt by parsing the repository OID's string form.
     */
    public OID getOid() {
        if (object == null) {
            return new OID();
        }
        return (object.getOid() == null) ? null : new OID(object.getOid().toString());
    }

    public SmiType getSmiType() {
        if (object == null) {
            return null;
        }
        if (object instanceof MIBObjectType) {
            MIBObjectType ot = (MIBObjectType) object;
            // Order matters: SEQUENCE OF is tested before isTable, so an object with both reports
            // OBJECT_TYPE_TABLE, and isTable alone yields the row entry type.
            if (ot.isSequenceOf()) {
                return SmiType.OBJECT_TYPE_TABLE;
            }
            if (ot.isTable()) {
                return SmiType.OBJECT_TYPE_TABLE_ENTRY;
            }
            return ot.isColumnarObject() ? SmiType.OBJECT_TYPE_COLUMN : SmiType.OBJECT_TYPE_SCALAR;
        }
        // Notification objects split on their type code: TRAP_TYPE gives TRAP_TYPE, any other code
        // NOTIFICATION_TYPE.
        if (object instanceof MIBNotifyType) {
            return (object.getType() == MIBObject.TRAP_TYPE) ? SmiType.TRAP_TYPE : SmiType.NOTIFICATION_TYPE;
        }
        switch (object.getType()) {
            case MIBObject.TEXTUAL_CONVENTION:
                return SmiType.TEXTUAL_CONVENTION;
            case MIBObject.OBJECT_IDENTITY:
                return SmiType.OBJECT_IDENTITY;
            case MIBObject.MODULE_IDENTITY:
                return SmiType.MODULE_IDENTITY;
            case MIBObject.OBJECT_GROUP:
                return SmiType.OBJECT_GROUP;
            case MIBObject.NOTIFICATION_GROUP:
                return SmiType.NOTIFICATION_GROUP;
            case MIBObject.MODULE_COMPLIANCE:
                return SmiType.MODULE_COMPLIANCE;
            case MIBObject.AGENT_CAPABILITIES:
                return SmiType.AGENT_CAPABILITIES;
            // Any type code not listed above falls back to OBJECT_NAME.
            default:
                return SmiType.OBJECT_NAME;
        }
    }

    /**
     * Only object types and textual conventions carry a syntax; every other object, and the root,
     * yields null.
     */
    public SmiSyntax getSyntax() {
        MIBSyntax syntax = null;
        if (object instanceof MIBObjectType) {
            syntax = ((MIBObjectType) object).getSyntax();
        }
        else if (object instanceof MIBTextualConvention) {
            syntax = ((MIBTextualConvention) object).getSyntax();
        }
        if (syntax == null) {
            return null;
        }
        if (syntax.getType() == MIBSyntax.SEQUENCE_OF) {
            String clause = syntax.getSyntax();
            // Strips the 12-character "SEQUENCE OF " prefix so the clause names the row type, e.g.
            // "SEQUENCE OF IfEntry" becomes "IfEntry"; the result has SEQUENCE type, BER 0x30 and
            // no elements.
            if (clause != null && clause.startsWith("SEQUENCE OF ")) {
                clause = clause.substring(12);
            }
            return new SmiSyntaxImpl(clause, SmiSyntaxType.SEQUENCE, BER_SEQUENCE, null);
        }
        if (syntax.getType() == MIBSyntax.DEFINED_TYPE) {
            // The defined type is resolved to its effective textual convention; the result keeps
            // this syntax's own name and enums or ranges, but takes its BER code and display hint
            // from the convention, with BER 0 when the convention has no syntax.
            MIBTextualConvention tc = repository.getEffectiveSyntax(syntax);
            SmiSyntax resolved = (tc.getSyntax() == null) ? null : toSmiSyntax(tc.getSyntax());
            return new SmiSyntaxImpl(syntax.getSyntax(), SmiSyntaxType.CONVENTION,
                                     (resolved == null) ? 0 : resolved.getSyntax(), elements(syntax),
                                     resolved, tc.getDisplayHint());
        }
        return toSmiSyntax(syntax);
    }

    /**
     * Everything derives from the base name: "Counter32" gives APPLICATION with SYNTAX_COUNTER32,
     * while "INTEGER" gives SIMPLE with SYNTAX_INTEGER.
     */
    private static SmiSyntax toSmiSyntax(MIBSyntax syntax) {
        String name = syntax.getSyntax();
        return new SmiSyntaxImpl(name,
                                 APPLICATION_TYPES.contains(name) ? SmiSyntaxType.APPLICATION : SmiSyntaxType.SIMPLE,
                                 berType(name), elements(syntax));
    }

    /**
     * The BER type of a base type.
     */
    static int berType(String baseType) {
        // Null and any name not listed below, such as a textual convention's own name, give 0.
        if (baseType == null) {
            return 0;
        }
        switch (baseType) {
            case "INTEGER":
            case "Integer32":
                return SMIConstants.SYNTAX_INTEGER;
            case "OCTET STRING":
                return SMIConstants.SYNTAX_OCTET_STRING;
            case "BITS":
                return SMIConstants.SYNTAX_BITS;
            case "OBJECT IDENTIFIER":
                return SMIConstants.SYNTAX_OBJECT_IDENTIFIER;
            case "IpAddress":
            case "NetworkAddress":
                return SMIConstants.SYNTAX_IPADDRESS;
            case "Counter":
            case "Counter32":
                return SMIConstants.SYNTAX_COUNTER32;
            case "Gauge":
            case "Gauge32":
            case "Unsigned32":
                return SMIConstants.SYNTAX_GAUGE32;
            case "TimeTicks":
                return SMIConstants.SYNTAX_TIMETICKS;
            case "Opaque":
                return SMIConstants.SYNTAX_OPAQUE;
            case "Counter64":
                return SMIConstants.SYNTAX_COUNTER64;
            default:
                return 0;
        }
    }

    /**
     * Enumerations take precedence, so a syntax with both enums and ranges returns only the enums;
     * a syntax with neither gives an empty list.
     */
    private static List<SmiSyntaxElement> elements(MIBSyntax syntax) {
        List<SmiSyntaxElement> elements = new ArrayList<SmiSyntaxElement>();
        if (syntax.hasEnums()) {
            for (MIBEnum e : syntax.getEnums()) {
                elements.add(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Enumeration, e.getLabel(),
                                                      e.getLongValue(), null));
            }
        }
        else if (syntax.hasRanges()) {
            for (MIBRange r : syntax.getRanges()) {
                // A single-value range such as (8) gets a null upper bound, while (0..255) stores
                // 0 and 255.
                elements.add(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Range, null, r.getLowerLong(),
                                                      r.isSingleValue() ? null : Long.valueOf(r.getUpperLong())));
            }
        }
        return elements;
    }

    public SmiAccess getAccess() {
        return (object == null) ? null : SmiAccess.fromSmiValue(object.getAccess());
    }

    public String getStatus() {
        return (object == null) ? null : object.getStatus();
    }

    public String getDescription() {
        return (object == null) ? null : object.getDescription();
    }

    public List<SmiObject> getChildren() {
        List<SmiObject> children = new ArrayList<SmiObject>();
        // The root scans every repository object and keeps those whose parent is null; any other
        // object asks the repository only for its direct children.
        if (object == null) {
            for (java.util.Enumeration e = repository.objects(); e.hasMoreElements(); ) {
                MIBObject o = (MIBObject) e.nextElement();
                if (repository.getParent(o) == null) {
                    children.add(new SmiObjectImpl(o, repository));
                }
            }
        }
        else {
            for (Object o : repository.getChildren(object)) {
                children.add(new SmiObjectImpl((MIBObject) o, repository));
            }
        }
        return children;
    }

    /**
     * Returns the wrapped repository object, or null for the root, to code in this package.
     */
    MIBObject getMIBObject() {
        return object;
    }

    public String toString() {
        // The root prints as "root", any other object as module::name, e.g. IF-MIB::ifIndex.
        return (object == null) ? "root" : getModuleName() + "::" + getObjectName();
    }
}
