package com.taldatec.explorer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MIBExplorerFrame$62$1
extends WindowAdapter {
    private MIBExplorerFrame$62 parentListener;

    MIBExplorerFrame$62$1(MIBExplorerFrame$62 parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        this.parentListener.frame.saveHelpState(this.parentListener.frame.config);
    }
}
