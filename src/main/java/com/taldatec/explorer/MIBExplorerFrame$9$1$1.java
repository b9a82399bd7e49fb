package com.taldatec.explorer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MIBExplorerFrame$9$1$1
extends WindowAdapter {
    private MIBExplorerFrame$9$1 parentListener;

    MIBExplorerFrame$9$1$1(MIBExplorerFrame$9$1 parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        this.parentListener.dialog.frame.saveHelpState(this.parentListener.dialog.frame.config);
    }
}
