/*
 * Whenever the panel's component hierarchy changes, finds its enclosing window and makes it
 * resizable if it is a fixed-size Dialog.
 */
package com.taldatec.explorer;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

final class MIBExplorerFrame$7
implements HierarchyListener {
    private JPanel panel;

    MIBExplorerFrame$7(MIBExplorerFrame frame, JPanel jPanel) {
        this.panel = jPanel;
    }

    @Override
    public final void hierarchyChanged(HierarchyEvent e) {
        Window w;
        Dialog d;
        // Before the panel is placed in a window, getWindowAncestor returns null, the instanceof
        // test fails and nothing changes.
        if ((w = SwingUtilities.getWindowAncestor(this.panel)) instanceof Dialog && !(d = (Dialog)w).isResizable()) {
            d.setResizable(true);
        }
    }
}
