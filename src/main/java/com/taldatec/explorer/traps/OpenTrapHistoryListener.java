/*
 * Forwards clicks on the trap panel's Open button to TrapTabbedPanel, which runs its interactive
 * trap history load.
 */
package com.taldatec.explorer.traps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenTrapHistoryListener implements ActionListener {
    private TrapTabbedPanel panel;

    OpenTrapHistoryListener(TrapTabbedPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        panel.openTrapHistory_actionPerformed(e);
    }
}
