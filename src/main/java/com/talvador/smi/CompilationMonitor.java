package com.talvador.smi;

/**
 * Receives the progress of a compilation. Each method returns <code>false</code> to cancel the
 * compilation.
 */
public interface CompilationMonitor {

    boolean loadingProgress(String message, int progress, int total);

    boolean sortingProgress(String message, int progress, int total);

    boolean compilationProgress(String message, int progress, int total);
}
