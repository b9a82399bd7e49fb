package com.talvador.smi;

import com.talvador.smibridge.SmiLookupManager;

/**
 * Compiles MIB modules into the repository and looks up their objects.
 */
public interface SmiManager extends SmiCompiler, SmiLookupManager {

    /**
     * Releases what this manager holds; it must not be used afterwards.
     */
    void close();
}
