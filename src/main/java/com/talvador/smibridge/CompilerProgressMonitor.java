/*
 * Shows Swing progress dialogs for the loading, sorting and compiling phases of a compilation. The
 * first callback of each phase creates that phase's ProgressMonitor directly, and later callbacks
 * queue an update on the event dispatch thread. Each callback returns false once the user cancels
 * that phase's dialog. Starting loading closes the compilation dialog, and starting compilation
 * closes the sorting dialog.
 */
package com.talvador.smibridge;

import com.talvador.smi.CompilationMonitor;

import java.awt.Component;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

public class CompilerProgressMonitor implements CompilationMonitor {

    private Component parentComponent;
    private ProgressMonitor progressMonitorLoading;
    private ProgressMonitor progressMonitorSorting;
    private ProgressMonitor progressMonitorCompilation;

    public CompilerProgressMonitor(Component parentComponent) {
        this.parentComponent = parentComponent;
    }

    public boolean loadingProgress(String message, int progress, int total) {
        if (progressMonitorLoading == null) {
            if (progressMonitorCompilation != null) {
                progressMonitorCompilation.close();
            }
            // The first call's progress becomes the dialog's minimum and total its maximum, so a
            // first call with 0 of 40 gives the range 0 to 40.
            progressMonitorLoading = new ProgressMonitor(parentComponent,
                    "Loading...",
                    message,
                    progress, total);
        } else {
            SwingUtilities.invokeLater(new SwingUpdater(progressMonitorLoading, message, progress));
        }
        // The cancel check runs at once on the calling thread and does not wait for the queued
        // update.
        return !progressMonitorLoading.isCanceled();
    }

    public boolean sortingProgress(String message, int progress, int total) {
        if (progressMonitorSorting == null) {
            progressMonitorSorting = new ProgressMonitor(parentComponent,
                    "Sorting...",
                    message,
                    progress, total);
        } else {
            SwingUtilities.invokeLater(new SwingUpdater(progressMonitorSorting, message, progress));
        }
        return !progressMonitorSorting.isCanceled();
    }

    public boolean compilationProgress(String message, int progress, int total) {
        if (progressMonitorCompilation == null) {
            if (progressMonitorSorting != null) {
                // The sorting dialog is closed here, but its field keeps the reference until
                // close() clears it.
                progressMonitorSorting.close();
            }
            progressMonitorCompilation = new ProgressMonitor(parentComponent,
                    "Compiling...",
                    message,
                    progress, total);
        } else {
            SwingUtilities.invokeLater(new SwingUpdater(progressMonitorCompilation, message, progress));
        }
        return !progressMonitorCompilation.isCanceled();
    }

    /**
     * Nulls each field after closing it, so the next callback of that phase creates a new dialog
     * instead of updating a closed one.
     */
    public void close() {
        if (progressMonitorLoading != null) {
            progressMonitorLoading.close();
            progressMonitorLoading = null;
        }
        if (progressMonitorCompilation != null) {
            progressMonitorCompilation.close();
            progressMonitorCompilation = null;
        }
        if (progressMonitorSorting != null) {
            progressMonitorSorting.close();
            progressMonitorSorting = null;
        }
    }

    /**
     * Captures the monitor, note and progress at call time, so each queued update shows its own
     * callback's values even when later callbacks arrive before it runs.
     */
    private class SwingUpdater implements Runnable {
        private ProgressMonitor progressMonitor;
        private String message;
        private int progress;

        private SwingUpdater(ProgressMonitor progressMonitor, String message, int progress) {
            this.progressMonitor = progressMonitor;
            this.message = message;
            this.progress = progress;
        }

        public void run() {
            progressMonitor.setProgress(progress);
            progressMonitor.setNote(message);
        }
    }

}
