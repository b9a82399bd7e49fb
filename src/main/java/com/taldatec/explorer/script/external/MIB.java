package com.taldatec.explorer.script.external;

import com.taldatec.smi.IModule;
import com.taldatec.smi.IObjectID;
import com.taldatec.smi.IRepository;

import java.util.List;
import java.util.Vector;

/**
 * This interface defines the external MIB object that
 * is exposed to scripts.
 */
public interface MIB extends IRepository {

    /**
     * Loads the named module into the MIB repository.
     * @param moduleName The module name, e.g. "RFC1213-MIB".
     * @return If the module could not be loaded, <code>false</code> is returned,
     * otherwise <code>true</code>.
     */
    Boolean loadModule(String moduleName);

    /**
     * Gets the module with the specified name.
     * @param moduleName The module name, e.g. "RFC1213-MIB".
     * @return The module object if found or null otherwise.
     */
    @Override
    IModule getModule(String moduleName);

    /**
     * Gets the modules contained in the repository.
     * @return The modules in the repository as a <code>Vector</code>.
     */
    Vector getModules();

    /**
     * Gets only the module names of this MIB repository as a list.
     * @return List containing the names of the modules in the repository.
     */
    List getModuleNamesInRepository();

    /**
     * Takes a module name, as loadModule and getModule do. It returns nothing, so callers cannot
     * tell from the result whether a module was removed.
     */
    void unloadModule(String moduleName);

    /**
     * Trims the OID specified by var off a leading dot.
     * @param var a String giving the OID with an optional leading dot
     * @return a String containing the OID without a leading dot
     */
    String trimOID(String var);

    /**
     * Gets the ObjectID of the specified OID.
     * @param oid The OID string, e.g. sysDescr.0 or 1.3.6.1.2.1.1.1.0.
     */
    IObjectID makeOID(String oid);
}
