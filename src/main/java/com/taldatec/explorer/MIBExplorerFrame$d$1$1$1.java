/*
 * Runnable run at the end of a compile that closes the progress monitor, reports how many files
 * have errors, and refreshes the frame.
 */
package com.taldatec.explorer;

import com.talvador.smi.CompilationResult;
import com.talvador.smibridge.CompilerProgressMonitor;

import java.text.MessageFormat;
import java.util.List;

import javax.swing.JOptionPane;

  final class MIBExplorerFrame$d$1$1$1 implements Runnable {
    private CompilerProgressMonitor monitor;
    private List results;
    private MIBExplorerFrame$d$1$1 compileRun;
    MIBExplorerFrame$d$1$1$1(MIBExplorerFrame$d$1$1 compileRun, CompilerProgressMonitor monitor, List results) {
        this.compileRun = compileRun;
        this.monitor = monitor;
        this.results = results;
    }

    public final void run() {
        // The monitor is closed first so it doesn't stay up behind the message dialog, which
        // blocks until dismissed.
        this.monitor.close();
        // {0} is the total result count and {1} the failed-file count, and the choice picks the
        // wording from {0}. For example, 3 results with 1 failure gives "1 out of 3 files have
        // errors", and 1 result with 0 failures gives "0 out of 1 file has errors".
        JOptionPane.showMessageDialog(this.compileRun.compileListener.task.parentComponent, MessageFormat.format("Compilation finished. {1} out of {0} {0,choice,0#files have|1#file has|1<files have} errors.", this.results.size(), CompilationResult.getFailedFiles(this.results).size()), "Compilation Finished", JOptionPane.INFORMATION_MESSAGE);
        // This runs only after the user closes the dialog.
        this.compileRun.compileListener.task.frame.refresh();
    }
}
