package com.talvador.smi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The result of compiling one file: the modules it holds and the errors found in it.
 */
public class CompilationResult {

    private final String fileName;
    private final List<String> moduleNames;
    private final List<SmiError> smiErrorList;
    private String zipFileName;
    private final List<String> keptModuleNames = new ArrayList<String>();

    public CompilationResult(String fileName, List<String> moduleNames, List<SmiError> smiErrorList) {
        this.fileName = fileName;
        this.moduleNames = (moduleNames == null) ? new ArrayList<String>() : moduleNames;
        this.smiErrorList = (smiErrorList == null) ? new ArrayList<SmiError>() : smiErrorList;
    }

    public CompilationResult(String fileName, List<String> moduleNames, List<SmiError> smiErrorList,
                             String zipFileName) {
        this(fileName, moduleNames, smiErrorList);
        this.zipFileName = zipFileName;
    }

    /**
     * Returns the results that have errors.
     */
    public static List<CompilationResult> getFailedFiles(List<? extends CompilationResult> results) {
        List<CompilationResult> failed = new ArrayList<CompilationResult>();
        for (CompilationResult r : results) {
            if (r.hasErrors()) {
                failed.add(r);
            }
        }
        return failed;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The name of the ZIP file the file was read from, or <code>null</code>.
     */
    public String getZipFileName() {
        return zipFileName;
    }

    public List<String> getModuleNames() {
        return moduleNames;
    }

    public List<SmiError> getSmiErrorList() {
        return Collections.unmodifiableList(smiErrorList);
    }

    public boolean hasErrors() {
        return !smiErrorList.isEmpty();
    }

    /**
     * The modules of this file that were not stored because the repository already holds them
     * and the overwrite mode keeps them.
     */
    public List<String> getKeptModuleNames() {
        return keptModuleNames;
    }

    public void addKeptModuleName(String moduleName) {
        keptModuleNames.add(moduleName);
    }

    public String toString() {
        return "CompilationResult{" +
                "fileName='" + fileName + '\'' +
                (zipFileName != null ? ", zipFileName='" + zipFileName + '\'' : "") +
                ", moduleNames=" + moduleNames +
                ", keptModuleNames=" + keptModuleNames +
                ", smiErrorList=" + smiErrorList +
                '}';
    }
}
