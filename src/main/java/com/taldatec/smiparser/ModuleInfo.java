package com.taldatec.smiparser;

import java.io.Serializable;

/**
 * Name of a MIB module in the repository and the names of the modules it imports from.
 */
public class ModuleInfo implements Serializable, Comparable<ModuleInfo> {

    private static final long serialVersionUID = -2230212860377512380L;

    public String moduleName;
    public String[] importSources;

    public ModuleInfo(String moduleName, String[] importSources) {
        this.moduleName = moduleName;
        this.importSources = (importSources == null) ? new String[0] : importSources;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String[] getImportSources() {
        return importSources;
    }

    public int compareTo(ModuleInfo other) {
        return moduleName.compareTo(other.moduleName);
    }

    public String toString() {
        return moduleName;
    }
}
