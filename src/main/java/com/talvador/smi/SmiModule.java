/*
 * Gives a compiled MIB module's name, imported module names and objects.
 */
package com.talvador.smi;

import java.util.List;

/**
 * A compiled MIB module.
 */
public interface SmiModule {

    String getModuleName();

    List<String> getImportedModuleNames();

    List<SmiObject> getSmiObjects();
}
