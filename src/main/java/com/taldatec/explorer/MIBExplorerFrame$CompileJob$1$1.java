/*
 * Compiles the job's files into the repository and loads them, leniently, while a progress monitor
 * tracks the work. The results go to the listener's result holder. Closing the monitor and showing
 * the summary dialog are both posted to the Swing event thread. On an IOException, the monitor is
 * closed on the event thread and the exception is handed to the frame.
 */
package com.taldatec.explorer;

import com.talvador.smi.CompilationResult;
import com.talvador.smi.SmiCompiler;
import com.talvador.smibridge.CompilerProgressMonitor;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

final class MIBExplorerFrame$CompileJob$1$1
implements Runnable {
    final MIBExplorerFrame$CompileJob$1 compileListener;

    MIBExplorerFrame$CompileJob$1$1(MIBExplorerFrame$CompileJob$1 compileListener) {
        this.compileListener = compileListener;
    }

    @Override
    public final void run() {
        // The monitor is final so the posted runnables can close it once compilation ends.
        final CompilerProgressMonitor progressMonitor = new CompilerProgressMonitor(this.compileListener.job.parentComponent);
        try {
            final List results = this.compileListener.job.compiler.compile(this.compileListener.job.files, progressMonitor, SmiCompiler.TargetMode.storeIntoRepositoryAndLoad, this.compileListener.job.options, SmiCompiler.Strictness.lenient);
            // The results are stored before the summary is queued, so the holder already has them
            // when the dialog appears.
            this.compileListener.resultHolder.setCompilationResults(results);
            SwingUtilities.invokeLater(new Runnable(){
                @Override
                public final void run() {
                    progressMonitor.close();
                    // {0} is the total and {1} the failed count, and the choice follows the total.
                    // For example, 3 results with 1 failure give "1 out of 3 files have errors",
                    // and 1 result with 1 failure gives "1 out of 1 file has errors."
                    JOptionPane.showMessageDialog(compileListener.job.parentComponent, MessageFormat.format("Compilation finished. {1} out of {0} {0,choice,0#files have|1#file has|1<files have} errors.", results.size(), CompilationResult.getFailedFiles(results).size()), "Compilation Finished", JOptionPane.INFORMATION_MESSAGE);
                }
            });
        }
        catch (IOException ex) {
            SwingUtilities.invokeLater(new Runnable(){

                @Override
                public final void run() {
                    progressMonitor.close();
                }
            });
            // The result holder is left unset on this path.
            MIBExplorerFrame.access$18100(this.compileListener.job.frame, ex);
        }
    }
}
