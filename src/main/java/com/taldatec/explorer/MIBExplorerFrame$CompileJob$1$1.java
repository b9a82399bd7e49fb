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
    final MIBExplorerFrame$CompileJob$1 owner;

    MIBExplorerFrame$CompileJob$1$1(MIBExplorerFrame$CompileJob$1 parent) {
        this.owner = parent;
    }

    @Override
    public final void run() {
        final CompilerProgressMonitor progressMonitor = new CompilerProgressMonitor(this.owner.outer.parentComponent);
        try {
            final List results = this.owner.outer.compiler.compile(this.owner.outer.files, progressMonitor, SmiCompiler.TargetMode.storeIntoRepositoryAndLoad, this.owner.outer.options, SmiCompiler.Strictness.lenient);
            this.owner.resultHolder.setCompilationResults(results);
            SwingUtilities.invokeLater(new Runnable(){
                private MIBExplorerFrame$CompileJob$1$1 parentRunnable;
                {
                    this.parentRunnable = MIBExplorerFrame$CompileJob$1$1.this;
                }

                @Override
                public final void run() {
                    progressMonitor.close();
                    JOptionPane.showMessageDialog(this.parentRunnable.owner.outer.parentComponent, MessageFormat.format("Compilation finished. {1} out of {0} {0,choice,0#files have|1#file has|1<files have} errors.", results.size(), CompilationResult.getFailedFiles(results).size()), "Compilation Finished", 1);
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
            MIBExplorerFrame.access$18100(this.owner.outer.frame, ex);
        }
    }
}
