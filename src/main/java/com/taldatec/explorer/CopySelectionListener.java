/*
 * Action handler that copies the selected entries of the table it was built with to the clipboard,
 * each time the action fires.
 */
package com.taldatec.explorer;

import com.taldatec.common.table.ExtendedListTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Copy listener
final class CopySelectionListener implements ActionListener
{
    private ExtendedListTable table;

    CopySelectionListener(MIBExplorerFrame explorerFrame, ExtendedListTable varTable)
    {
        table = varTable;
    }

    public final void actionPerformed(ActionEvent e)
    {
        table.copySelectionToClipBoard();
    }
}
