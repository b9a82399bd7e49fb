package com.taldatec.explorer.ber;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener that triggers the analysis of the hex input.
 *
 */
final class PanelActionListener implements ActionListener {

    private BERLogPanel panel;

    PanelActionListener(BERLogPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The event is dropped here, since analyseHexInput takes no arguments.
        panel.analyseHexInput();
    }

}
