package com.taldatec.commons.mib;

import com.talvador.smi.CompilationResult;
import com.talvador.smi.SmiCompiler;

import java.awt.Component;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Shows the summary of a MIB compilation and lets the user ask for the detailed log.
 */
public class SmiParserResultDialog {

    /**
     * The button the user closed the summary with.
     */
    public enum UserChoice {
        ok,
        details
    }

    private SmiParserResultDialog() {
    }

    /**
     * Shows how many files were compiled, how many failed and how many modules were stored or
     * kept.
     */
    public static UserChoice showDialog(Component parent, List<CompilationResult> results,
                                        SmiCompiler.OverwriteMode overwriteMode) {
        int failed = CompilationResult.getFailedFiles(results).size();
        int modules = 0;
        int kept = 0;
        for (CompilationResult r : results) {
            if (!r.hasErrors()) {
                modules += r.getModuleNames().size() - r.getKeptModuleNames().size();
                kept += r.getKeptModuleNames().size();
            }
        }
        String[] message = {
            results.size() + ((results.size() == 1) ? " file" : " files") + " compiled, " +
                failed + " with errors.",
            modules + " MIB " + ((modules == 1) ? "module" : "modules") + " stored in the MIB repository.",
            (kept > 0) ? kept + " existing " + ((kept == 1) ? "module" : "modules") + " kept (" +
                ((overwriteMode == SmiCompiler.OverwriteMode.addNewOnly) ? "new only" : "not newer") + ")." : ""
        };
        Object[] options = {"OK", "Details..."};
        int choice = JOptionPane.showOptionDialog(parent, message, "MIB Compilation Result",
                                                  JOptionPane.DEFAULT_OPTION,
                                                  (failed > 0) ? JOptionPane.WARNING_MESSAGE :
                                                      JOptionPane.INFORMATION_MESSAGE,
                                                  null, options, options[(failed > 0) ? 1 : 0]);
        return (choice == 1) ? UserChoice.details : UserChoice.ok;
    }
}
