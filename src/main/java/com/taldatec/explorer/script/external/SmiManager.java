package com.taldatec.explorer.script.external;

import com.talvador.smi.SmiModule;
import com.talvador.smi.SmiObject;

import java.io.IOException;

import org.snmp4j.smi.OID;

/**
 * Simple manager to control MIB modules.
 */
public interface SmiManager {

    /**
     * Gets a list of source files for the available MIB modules.
     * @return
     * an array of strings containing the source file names of the MIB modules.
     */
    String[] listModules() throws IOException;

    /**
     * Gets an array of MIB modules that have been loaded.
     * @return
     * an array of strings containing the MIB module names.
     */
    String[] getLoadedModuleNames();

    /**
     * Loads a MIB module.
     * @param sourceFile
     * a String with the MIB module source file name.
     * @return
     * true if the MIB was loaded or already loaded, false otherwise.
     */
    boolean loadModule(String sourceFile);

    /**
     * Unload a MIB module.
     * @param moduleName
     * a String with the MIB module name (not a file name, not a full path).
     * @return
     * true if the MIB module was loaded and unloaded, false otherwise.
     */
    boolean unloadModule(String moduleName);

    /**
     * Checks if the specified MIB module is loaded.
     * @param moduleName
     * a String with the MIB module name.
     * @return
     * true if the MIB has been loaded, false otherwise.
     */
    boolean isModuleLoaded(String moduleName);

    /**
     * Looks up the object for an already parsed OID. makeOID turns a string into such an OID.
     */
    SmiObject findSmiObject(OID oid);

    /**
     * Gets the object at the root of the tree.
     */
    SmiObject findRootSmiObject();

    /**
     * Takes an object name, not a module name, and returns a module.
     */
    SmiModule findSmiModule(String objectName);

    /**
     * Looks up an object by its module and name. These are the two parts of a form like
     * SNMPv2-MIB::sysName.
     */
    SmiObject findSmiObject(String module, String name);

    /**
     * Gets the ObjectID of the specified OID.
     * @param oid The OID string, e.g. <code>sysDescr.0</code> or <code>1.3.6.1.2.1.1.1.0</code> or
     * <code>SNMPv2-MIB::sysName.0</code>.
     */
    OID makeOID(String oid);

}
