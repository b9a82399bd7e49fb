/*
 * Compiles the task's files with a fresh progress monitor and records the results on the
 * listener's monitor. It then hands the closing of the progress monitor and the summary message to
 * the Swing event thread.
 */
package com.taldatec.explorer;

import com.talvador.smi.SmiCompiler;
import com.talvador.smibridge.CompilerProgressMonitor;

import java.io.IOException;
import java.util.List;

import javax.swing.SwingUtilities;

final class MIBExplorerFrame$CompileTask$1$1 implements Runnable
{
    final MIBExplorerFrame$CompileTask$1 compileListener;

    MIBExplorerFrame$CompileTask$1$1(MIBExplorerFrame$CompileTask$1 compileListener)
    {
        this.compileListener = compileListener;
    }

    public final void run()
    {
        CompilerProgressMonitor monitor = new CompilerProgressMonitor(compileListener.task.parentComponent);

        try
        {
            // The compile is lenient, and its results are stored into the repository and loaded.
            // They are also kept on compileListener.monitor.
            List results = compileListener.task.compiler.compile(compileListener.task.files, monitor,
                    SmiCompiler.TargetMode.storeIntoRepositoryAndLoad,
                    compileListener.task.config, SmiCompiler.Strictness.lenient);
            compileListener.monitor.setCompilationResults(results);
            // The summary goes through invokeLater because it closes and opens Swing components.
            SwingUtilities.invokeLater(new MIBExplorerFrame$CompileTask$1$1$1(this, monitor, results));
        } catch (IOException e)
        {
            // An I/O failure during compilation goes to the frame's error handler, and no summary
            // is shown.
            compileListener.task.frame.handleMIBExplorerException(e);
        }

    }
}
