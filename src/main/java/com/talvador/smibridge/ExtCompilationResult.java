/*
 * A compilation result that also carries the parsed SMIRepository. Both constructors pass the file
 * name, module names, errors and, in the second, a ZIP file name to the superclass, and keep the
 * tree unchecked.
 */
package com.talvador.smibridge;

import com.taldatec.smi.SMIRepository;
import com.talvador.smi.CompilationResult;
import com.talvador.smi.SmiError;

import java.util.List;

public class ExtCompilationResult extends CompilationResult {

    private SMIRepository parserTree;

    public ExtCompilationResult(String fileName, List<String> moduleNames, List<SmiError> smiErrorList, SMIRepository parserTree) {
        super(fileName, moduleNames, smiErrorList);
        this.parserTree = parserTree;
    }

    public ExtCompilationResult(String fileName, List<String> moduleNames, List<SmiError> smiErrorList, String zipFileName,SMIRepository parserTree) {
        super(fileName, moduleNames, smiErrorList, zipFileName);
        this.parserTree = parserTree;
    }

    public SMIRepository getParserTree() {
        return parserTree;
    }
}
