/*
 * Listens for kickstart mode changes from the Diffie-Hellman panel and keeps the dialog's OK
 * button enabled only while the mode is run.
 */
package com.taldatec.explorer;

import com.taldatec.common.StandardDialog;
import com.taldatec.explorer.dh.DiffieHelmanKickstartPanel;

/**
 * This class implements DiffieHellman kickstart status handling.
 */
final class KickstartOkEnabler implements DiffieHelmanKickstartPanel.KickstartModeListener
{

    private StandardDialog dialog;

    KickstartOkEnabler(MIBExplorerFrame explorerFrame, StandardDialog dialog)
    {
        this.dialog = dialog;
    }

    public final void kickstartModeEvent(DiffieHelmanKickstartPanel.KickstartMode kickstartMode)
    {
        switch (kickstartMode)
        {
            case run:
                dialog.setOkButtonEnabled(true);
                break;
            // Every other mode disables OK, so the button turns off again once the run mode ends.
            default:
                dialog.setOkButtonEnabled(false);
                break;
        }
    }
}
