/*
 * Dialog that checks the export path and then exports MIB modules. Apply first runs the same
 * directory check as ok. Only if the check passes does it start an export with the frame's
 * repository, export panel, observer panel and configuration.
 */
package com.taldatec.explorer;

import com.taldatec.common.ExportThread;
import com.taldatec.common.StandardDialog;

import java.awt.Frame;
import java.io.File;

import javax.swing.JOptionPane;

final class ExportMIBsDialog extends StandardDialog
{
    private MIBExplorerFrame frame;

    ExportMIBsDialog(MIBExplorerFrame explorerFrame, Frame parentFrame, String title, boolean modal, boolean withOk, boolean withApply)
    {
        super(parentFrame, title, true, true, true);
        frame = explorerFrame;
    }

    public final boolean apply()
    {
        if (ok())
        {
            ExportThread exportThread = new ExportThread(frame, frame.requestObserverPanel, frame.config, frame.repositoryManager, frame.exportPanel, frame.getLicenseTitle(), "https://smi-dtd.example/DTD/SMI-XML-DTD.txt");
            // Calling run directly performs the whole export on the calling thread before apply
            // returns.
            exportThread.run();
        }

        return false;
    }

    public final boolean ok()
    {
        // Any path that is not an existing directory, including one that does not exist at all, is
        // rejected with an error message.
        if (!new File(frame.exportPanel.getExportPath()).isDirectory())
        {
            String[] message = new String[]{"The specified path '" + frame.exportPanel.getExportPath() + "'", "is not a directory!"};
            JOptionPane.showMessageDialog(frame.getFrame(), message, "Invalid Export Directory", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else
        {
            return true;
        }
    }
}
