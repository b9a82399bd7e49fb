/*
 * Gives scripts access to MIB modules and SMI objects: listing, loading and unloading modules, and
 * finding objects by OID, module or identifier. Each call goes through the single bridge created
 * from the repository manager and MIB repository at construction. Only makeOID adds behaviour of
 * its own: it turns a parse failure into a logged null.
 */
package com.taldatec.explorer.script;

import com.taldatec.explorer.script.external.SmiManager;
import com.taldatec.mib.MIBRepository;
import com.taldatec.repository.DefaultRepositoryManager;
import com.talvador.smi.SmiModule;
import com.talvador.smi.SmiObject;
import com.talvador.smibridge.SmiManagerBridge;

import java.io.IOException;
import java.text.ParseException;

import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.smi.OID;

/**The <code>SmiContext</code> implements the {@link SmiManager}
 * interface using a {@link SmiManagerBridge} instance.
 *
 */
public class SmiContext implements SmiManager
{

    private static LogAdapter log = LogFactory.getLogger("Script.MIB");
    private SmiManagerBridge bridge;

    /**
     * The bridge is created once here, and every other method forwards to this same instance.
     */
    public SmiContext(DefaultRepositoryManager repMan,
                      MIBRepository rep)
    {
        bridge = new SmiManagerBridge(repMan, rep);
    }

    public String[] listModules() throws IOException
    {
        return bridge.listModules();
    }

    public String[] getLoadedModuleNames()
    {
        return bridge.getLoadedModuleNames();
    }

    public boolean loadModule(String name)
    {
        return bridge.loadModule(name);
    }

    public boolean unloadModule(String name)
    {
        return bridge.unloadModule(name);
    }

    public boolean isModuleLoaded(String name)
    {
        return bridge.isModuleLoaded(name);
    }

    public SmiObject findSmiObject(OID oid)
    {
        return bridge.findSmiObject(oid);
    }

    public SmiObject findRootSmiObject()
    {
        return bridge.findRootSmiObject();
    }

    public SmiModule findSmiModule(String module)
    {
        return bridge.findSmiModule(module);
    }

    public SmiObject findSmiObject(String module, String identifier)
    {
        return bridge.findSmiObject(module, identifier);
    }

    /**
     * Text the bridge cannot parse is logged with its message and yields null, so callers must
     * check for null instead of catching an exception.
     */
    public OID makeOID(String oidString)
    {
        try {
            return new OID(bridge.parse(oidString));
        } catch (ParseException pex) {
            log.error("Exception while parsing '"+oidString+"': "+
                    pex.getMessage());
        }
        return null;
    }
}
