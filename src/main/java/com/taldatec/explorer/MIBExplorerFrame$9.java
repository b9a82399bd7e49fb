/*
 * Standard dialog whose init step wires its Help button to open the owning frame's help viewer.
 */
package com.taldatec.explorer;

import com.taldatec.common.StandardDialog;

import java.awt.Frame;

final class MIBExplorerFrame$9
extends StandardDialog {
    /**
     * This field is package-visible so the nested help listener can reach the frame's viewer and
     * config.
     */
    final MIBExplorerFrame frame;

    MIBExplorerFrame$9(MIBExplorerFrame frame, Frame owner, String title, boolean modal, boolean okButton, boolean cancelButton, boolean helpButton) {
        super(owner, title, true, true, false, true);
        this.frame = frame;
    }

    @Override
    public final void init() {
        this.jButtonHelp.addActionListener(new MIBExplorerFrame$9$1(this));
    }
}
