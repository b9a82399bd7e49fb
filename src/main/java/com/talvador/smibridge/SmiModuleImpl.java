/*
 * Wraps a MIB repository module so callers see it through the SmiModule interface, answering each
 * query by reading the wrapped module when asked. The repository reference is not read here;
 * getSmiObjects hands it to every SmiObjectImpl it builds so those objects can resolve module
 * names, syntaxes and children.
 */
package com.talvador.smibridge;

import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.talvador.smi.SmiModule;
import com.talvador.smi.SmiObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link SmiModule} view of a module of the MIB repository.
 */
class SmiModuleImpl implements SmiModule {

    private final MIBModule module;
    private final MIBRepository repository;

    SmiModuleImpl(MIBModule module, MIBRepository repository) {
        this.module = module;
        this.repository = repository;
    }

    public String getModuleName() {
        return module.getModuleName();
    }

    public List<String> getImportedModuleNames() {
        List<String> names = new ArrayList<String>();
        // Drops repeated import sources while keeping first-seen order, e.g. sources A, B, A give
        // [A, B].
        for (String s : module.getImportSources()) {
            if (!names.contains(s)) {
                names.add(s);
            }
        }
        return names;
    }

    public List<SmiObject> getSmiObjects() {
        List<SmiObject> objects = new ArrayList<SmiObject>();
        for (MIBObject o : module.getObjects()) {
            objects.add(new SmiObjectImpl(o, repository));
        }
        return objects;
    }

    public String toString() {
        return module.getModuleName();
    }
}
