/*
 * Dialog around a Diffie-Hellman kickstart panel. Ok accepts only once the panel has produced
 * kickstart information, and apply copies the panel's result text to the system clipboard.
 */
package com.taldatec.explorer;

import com.taldatec.common.StandardDialog;
import com.taldatec.explorer.dh.DiffieHelmanKickstartPanel;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

/**
 * Class that implement the apply and ok methods.
 */
final class KickstartDialog extends StandardDialog
{
    private DiffieHelmanKickstartPanel panel;

    KickstartDialog(MIBExplorerFrame explorerFrame, Frame parentFrame, String title, boolean modal, boolean withOk, boolean withApply,
                               DiffieHelmanKickstartPanel kickstartPanel)
    {
        super(parentFrame, title, true, true, true);
        panel = kickstartPanel;
    }

    public final boolean ok()
    {
        // Both null and empty kickstart information keep ok from accepting.
        if (panel.getKickstartInfo() != null)
        {
            if (panel.getKickstartInfo().size() > 0)
                return true;
        }
        return false;
    }


    public final boolean apply()
    {
        String result = panel.getResult();
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        StringSelection selection = new StringSelection(result);
        // The same selection object is given as both the clipboard contents and their owner.
        clipboard.setContents(selection, selection);
        return false;
    }
}
