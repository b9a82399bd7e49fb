package com.talvador.smibridge;

import com.talvador.smi.SmiModule;
import com.talvador.smi.SmiObject;

import java.io.IOException;

import org.snmp4j.smi.OID;

/**
 * The find methods report absence by returning null rather than throwing, so callers must check
 * each result. Only the two listing methods declare IOException; loadModule and unloadModule
 * report failure through their boolean result instead, and findSmiObject is overloaded for lookup
 * by OID and by module plus object name.
 */
public interface SmiLookupManager {

    /**
     * List names of available modules in local repository.
     *
     * @return a String array of module names
     * @throws IOException if an error occurs listing the modules
     */
    String[] listModules() throws IOException;

    /**
     * List names of currently loaded modules.
     *
     * @return a String array of loaded modules
     * @throws IOException if an error occurs listing the modules
     */
    String[] getLoadedModuleNames() throws IOException;

    /**
     * Loads the specified module.
     *
     * @param moduleName the name of the module to load from the local repository
     * @return <code>true</code> if no errors occurred during module load
     */
    boolean loadModule(String moduleName);

    /**
     * Unloads the specified module from memory.
     *
     * @param moduleName name of the module to unload
     * @return <code>true</code> if this module was loaded and has successfully been unloaded
     */
    boolean unloadModule(String moduleName);

    /**
     * Checks whether the specified module is currently loaded.
     *
     * @param moduleName the name of the module to check for
     * @return <code>true</code> if the specified module is loaded
     */
    boolean isModuleLoaded(String moduleName);

    /**
     * Retrieve the SMI object matching the specified OID.
     *
     * @param oid the OID
     * @return the SMI object matching OID or <code>null</code> is no such object is
     * found.
     */
    SmiObject findSmiObject(OID oid);

    /**
     * Retrieve the SMI root object.
     *
     * @return the SMI root object.
     */
    SmiObject findRootSmiObject();

    /**
     * Retrieve the SMI module with the specified name.
     *
     * @param moduleName the name of the module to retrieve.
     * @return the SMI module with the specified name or <code>null</code> if module
     * is not found
     */
    SmiModule findSmiModule(String moduleName);

    /**
     * Retrieve the SMI object of specified object within the specified module.
     *
     * @param moduleName the name of the module to search for the object.
     * @param objectName the name of the object to search for.
     * @return the SMI object with specified module and object name or
     * <code>null</code> if no such object can be found.
     */
    SmiObject findSmiObject(String moduleName, String objectName);

}
