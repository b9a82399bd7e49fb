/*
 * Shows the SMI editor dialog and closes the manager bridge once setVisible returns, which for a
 * modal dialog is after the editor closes.
 */
package com.taldatec.explorer;

import com.taldatec.commons.mib.editor.SmiEditorDialog;
import com.talvador.smibridge.SmiManagerBridge;

final class SmiEditorLauncher implements Runnable
{
    private SmiEditorDialog dialog;
    private SmiManagerBridge bridge;

    SmiEditorLauncher(MIBExplorerFrame explorerFrame, SmiEditorDialog editorDialog, SmiManagerBridge managerBridge)
    {
        dialog = editorDialog;
        bridge = managerBridge;
    }

    public final void run()
    {
        dialog.setVisible(true);
        bridge.close();
    }
}
