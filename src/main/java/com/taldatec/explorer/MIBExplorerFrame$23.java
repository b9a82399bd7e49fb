package com.taldatec.explorer;

import com.taldatec.commons.mib.editor.SmiEditorDialog;
import com.talvador.smibridge.SmiManagerBridge;

final class MIBExplorerFrame$23 implements Runnable
{
    private SmiEditorDialog dialog;
    private SmiManagerBridge bridge;

    MIBExplorerFrame$23(MIBExplorerFrame explorerFrame, SmiEditorDialog editorDialog, SmiManagerBridge managerBridge)
    {
        dialog = editorDialog;
        bridge = managerBridge;
    }

    public final void run()
    {
        // The bridge is closed once setVisible returns, which for a modal dialog is after the
        // editor is dismissed.
        dialog.setVisible(true);
        bridge.close();
    }
}
