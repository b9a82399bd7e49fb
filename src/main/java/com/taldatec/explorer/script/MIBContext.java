package com.taldatec.explorer.script;

import com.taldatec.explorer.script.external.MIB;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.taldatec.repository.RepositoryManager;
import com.taldatec.smi.IModule;
import com.taldatec.smi.IObjectID;
import com.taldatec.smi.SMIRepository;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;

/**
 * Implementation of the MIB API of the Scripting API.
 *
 */
public class MIBContext
    extends SMIRepository
    implements MIB
{
    private static LogAdapter logger = LogFactory.getLogger("Script.MIB");
    private RepositoryManager repositoryManager;

    /**
     * Creates a MIB context for the given MIB repository and repository
     * manager.
     * @param repMan
     *    the repository manager that provides access to the MIB modules.
     * @param rep
     *    the MIB repository.
     */
    public MIBContext(RepositoryManager repMan, MIBRepository rep) {
        // rep is the field inherited from SMIRepository. All MIB methods here operate on it.
        this.rep = rep;
        this.repositoryManager = repMan;
    }

    @Override
    public Boolean loadModule(String module) {
        // A module already present is not reloaded and reports TRUE right away.
        if (rep.getModule(module) == null) {
            try {
                // Both arrays are fetched before any object is added. An IOException from either
                // call therefore leaves rep unchanged and returns FALSE.
                MIBObject[] objs = repositoryManager.getObjects(module);
                MIBObject[] imps = repositoryManager.getImportedObjects(module);
                for (int i = 0; i < objs.length; i++) {
                    rep.addObject(objs[i]);
                }
                // Imported objects are added too, so definitions the module depends on are
                // available in rep.
                for (int i = 0; i < imps.length; i++) {
                    rep.addObject(imps[i]);
                }
            }
            catch (IOException ex) {
                logger.error("Could not load MIB module '" + module + "': " +
                             ex.getMessage());
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    /**
     * Returns a {@link IModule} instance for a module with the given
     * name if available in the MIB repository; <code>null</code> otherwise.
     *
     * @param name the name of the module.
     * @return a MIB module of the repository.
     */
    @Override
    public IModule getModule(String name) {
        return rep.getModule(name);
    }

    /**
     * Returns all modules of the MIB repository sorted by name.
     *
     * @return a Vector of
     *    {@link com.taldatec.mib.MIBModule} instances.
     */
    @Override
    public Vector getModules() {
        // Modules are added in the order of getModulesSortedByName, so the Vector keeps name
        // order.
        Vector modules = new Vector(rep.moduleCount() + 1);
        for (Enumeration en = rep.getModulesSortedByName();
             en.hasMoreElements(); ) {
            modules.add(en.nextElement());
        }
        return modules;
    }

    /**
     * Returns a list of module names that are available in the
     * repository manager.
     *
     * @return a List of strings representing module names.
     */
    @Override
    public List getModuleNamesInRepository() {
        try {
            String[] names = repositoryManager.getModuleNames();
            // Arrays.asList gives a fixed-size list backed by the array, so add or remove throws
            // UnsupportedOperationException. On an IOException null is returned instead.
            return Arrays.asList(names);
        }
        catch (IOException ex) {
            logger.error("Could not access MIB repository: " + ex.getMessage());
        }
        return null;
    }

    @Override
    public void unloadModule(String module) {
        rep.removeModule(module);
    }

    @Override
    public String trimOID(String oid) {
        ObjectID o = new ObjectID(oid);
        // The OID is resolved against rep before being turned back into a string for trimming.
        o = rep.resolveOID(o);
        return ObjectID.trim(o.toString());
    }

    @Override
    public IObjectID makeOID(String oid) {
        return rep.resolveOID(new ObjectID(oid));
    }
}
