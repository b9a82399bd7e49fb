/*
 * Forwards clicks on the trap panel's Save As button to TrapTabbedPanel, which runs its save flow
 * with a path prompt.
 */
package com.taldatec.explorer.traps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveTrapHistoryListener implements ActionListener {
    private TrapTabbedPanel panel;

    SaveTrapHistoryListener(TrapTabbedPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        panel.saveAsTrapHistory_actionPerformed(e);
    }
}
