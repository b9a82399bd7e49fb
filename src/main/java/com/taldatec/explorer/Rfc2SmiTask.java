/*
 * Runs the RFC-to-SMI extraction dialog with the given source and target. If a result comes back,
 * it stores the chosen source path, target path and page-break line count in the configuration.
 */
package com.taldatec.explorer;

import com.taldatec.common.smi.SmiFromRfcExtractor;

final class Rfc2SmiTask implements Runnable
{
    private MIBExplorerFrame frame;
    private String target;
    private String source;

    Rfc2SmiTask(MIBExplorerFrame frame, String source, String target)
    {
        this.frame = frame;
        this.source = source;
        this.target = target;
    }

    public final void run()
    {
        String[] directories;
        if ((directories = SmiFromRfcExtractor.extractGUI(frame, source, target,
                frame.config.getInteger("mibexplorer.tools.rfc2smi.skipLinesAtPageBreak", 5))) != null)
        {
            frame.config.put("mibexplorer.tools.rfc2smi.source.path", directories[0]);
            frame.config.put("mibexplorer.tools.rfc2smi.target.path", directories[1]);
            frame.config.put("mibexplorer.tools.rfc2smi.skipLinesAtPageBreak", directories[2]);
        }

    }
}
