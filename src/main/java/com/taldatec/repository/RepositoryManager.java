package com.taldatec.repository;

import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.smiparser.ModuleInfo;

import java.io.IOException;

/**
 * Gives access to the compiled MIB modules stored in the repository.
 */
public interface RepositoryManager {

    /**
     * Returns the names of the modules in the repository, sorted.
     */
    String[] getModuleNames() throws IOException;

    /**
     * Returns name and import sources of each module in the repository, sorted by name.
     */
    ModuleInfo[] getModuleInfos() throws IOException;

    /**
     * Reads a module from the repository.
     *
     * @param moduleName the module name.
     * @param ignoreErrors if <code>true</code>, a missing or unreadable module gives
     *                     <code>null</code> instead of an IOException.
     */
    MIBModule getModule(String moduleName, boolean ignoreErrors) throws IOException;

    /**
     * Returns the objects defined by the given module.
     */
    MIBObject[] getObjects(String moduleName) throws IOException;

    /**
     * Returns the objects the given module imports from other modules of the repository.
     */
    MIBObject[] getImportedObjects(String moduleName) throws IOException;
}
