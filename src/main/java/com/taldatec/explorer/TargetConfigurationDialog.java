/*
 * Target configuration dialog whose init hooks its help button to a listener that opens the
 * frame's help viewer. The frame is kept package-visible so that listener can reach it.
 */
package com.taldatec.explorer;

import com.taldatec.common.StandardDialog;

import java.awt.Frame;

final class TargetConfigurationDialog extends StandardDialog
{
    final MIBExplorerFrame frame;

    TargetConfigurationDialog(MIBExplorerFrame explorerFrame, Frame parentFrame, String title, boolean modal, boolean withOk, boolean withApply,
                               boolean withHelp)
    {
        super(parentFrame, title, true, true, false, true);
        frame = explorerFrame;
    }

    public final void init()
    {
        jButtonHelp.addActionListener(new TargetHelpListener(this));
    }
}
