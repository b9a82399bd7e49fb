package com.taldatec.explorer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MIBExplorerFrame$51$1
extends WindowAdapter {
    private MIBExplorerFrame$51 parentListener;

    MIBExplorerFrame$51$1(MIBExplorerFrame$51 parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        this.parentListener.frame.saveHelpState(this.parentListener.frame.config);
    }
}
