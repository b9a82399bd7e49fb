/*
 * Shows the frame's help viewer when the target dialog's help button is pressed, and attaches a
 * listener that saves the help state when the viewer closes.
 */
package com.taldatec.explorer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Help button listener
final class TargetHelpListener implements ActionListener
{
    final TargetConfigurationDialog dialog;

    TargetHelpListener(TargetConfigurationDialog dialog)
    {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent event)
    {
        dialog.frame.helpViewer.initAndShowGUI(new TargetHelpWindowListener(this));
    }
}
