/*
 * Button action that copies the rows currently selected in the given extended list table to the
 * system clipboard.
 */
package com.taldatec.explorer;

import com.taldatec.common.table.ExtendedListTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MIBExplorerFrame$8
implements ActionListener {
    private ExtendedListTable table;

    MIBExplorerFrame$8(MIBExplorerFrame frame, ExtendedListTable extendedListTable) {
        this.table = extendedListTable;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.table.copySelectionToClipBoard();
    }
}
