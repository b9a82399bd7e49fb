/*
 * Makes the dialog that hosts the given panel resizable whenever the panel's component hierarchy
 * changes, such as when the panel is placed into a dialog.
 */
package com.taldatec.explorer;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

final class ResizableDialogListener implements HierarchyListener
{
    private JPanel panel;

    ResizableDialogListener(MIBExplorerFrame explorerFrame, JPanel contentPanel)
    {
        panel = contentPanel;
    }

    public final void hierarchyChanged(HierarchyEvent event)
    {
        Window window;
        // A panel not yet in a window, or held in a window that is not a dialog, is left alone
        // because the instanceof check fails.
        if ((window = SwingUtilities.getWindowAncestor(panel)) instanceof Dialog)
        {
            Dialog dialog = (Dialog) window;
            if (!dialog.isResizable())
            {
                dialog.setResizable(true);
            }
        }

    }
}
