/*
 * Closes the compile progress monitor and shows how many compiled files had errors, placing the
 * message over the compile task's parent component.
 */
package com.taldatec.explorer;

import com.talvador.smi.CompilationResult;
import com.talvador.smibridge.CompilerProgressMonitor;

import java.text.MessageFormat;
import java.util.List;

import javax.swing.JOptionPane;

final class MIBExplorerFrame$CompileTask$1$1$1 implements Runnable
{
    private CompilerProgressMonitor monitor;
    private List results;
    private MIBExplorerFrame$CompileTask$1$1 compileRun;

    MIBExplorerFrame$CompileTask$1$1$1(MIBExplorerFrame$CompileTask$1$1 compileRun, CompilerProgressMonitor progressMonitor, List compilationResults)
    {
        this.compileRun = compileRun;
        monitor = progressMonitor;
        results = compilationResults;
    }

    public final void run()
    {
        monitor.close();
        // {0} is the total file count and also picks the noun form; {1} is the failed count. For
        // example, one file with no failures reads "0 out of 1 file has errors."
        JOptionPane.showMessageDialog(compileRun.compileListener.task.parentComponent, MessageFormat.format(
                "Compilation finished. {1} out of {0} {0,choice,0#files have|1#file has|1<files have} errors.",
                results.size(), CompilationResult.getFailedFiles(results).size()
        ), "Compilation Finished", JOptionPane.INFORMATION_MESSAGE);
    }
}
