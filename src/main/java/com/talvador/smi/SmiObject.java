package com.talvador.smi;

import java.util.List;

import org.snmp4j.smi.OID;

/**
 * An object (OID registration) of a compiled MIB module.
 */
public interface SmiObject {

    String getObjectName();

    String getModuleName();

    OID getOid();

    SmiType getSmiType();

    /**
     * The syntax of an OBJECT-TYPE or TEXTUAL-CONVENTION, otherwise <code>null</code>.
     */
    SmiSyntax getSyntax();

    /**
     * The (max-)access of an OBJECT-TYPE, otherwise <code>null</code>.
     */
    SmiAccess getAccess();

    String getStatus();

    String getDescription();

    /**
     * The objects registered directly below this object's OID.
     */
    List<SmiObject> getChildren();
}
