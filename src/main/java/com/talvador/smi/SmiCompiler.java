package com.talvador.smi;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Compiles SMIv1 and SMIv2 MIB files.
 */
public interface SmiCompiler {

    /**
     * What happens with successfully compiled modules.
     */
    enum TargetMode {
        /** Only check the files; nothing is stored. */
        checkOnly,
        /** Store the compiled modules in the repository. */
        storeIntoRepository,
        /** Store the compiled modules in the repository and load them. */
        storeIntoRepositoryAndLoad
    }

    /**
     * How modules already in the repository are treated.
     */
    enum OverwriteMode {
        overwriteAlways,
        /** Replace a stored module only if its source file is newer. */
        overwriteIfNewer,
        /** Keep stored modules; only modules not yet in the repository are added. */
        addNewOnly
    }

    enum Strictness {
        /** Only syntax errors prevent a module from being stored. */
        lenient,
        /** Any error prevents the modules of a file from being stored. */
        standard
    }

    /**
     * Compiles the given files (each may hold several modules; ZIP files are read entry by entry).
     *
     * @return one result per compiled file.
     */
    List<CompilationResult> compile(File[] files, CompilationMonitor monitor, TargetMode targetMode,
                                    OverwriteMode overwriteMode, Strictness strictness) throws IOException;
}
