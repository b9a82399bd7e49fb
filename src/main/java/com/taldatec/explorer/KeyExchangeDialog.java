/*
 * Dialog that turns keys from a Diffie-Hellman key exchange panel into a USM user. Ok adds a new
 * target that copies the current target with a user built from the new keys; apply replaces the
 * user of the current target. Both return false until the panel holds a new authentication key,
 * and both refresh the frame's target list after a change.
 */
package com.taldatec.explorer;

import com.taldatec.common.StandardDialog;
import com.taldatec.common.StringInputPanel;
import com.taldatec.explorer.dh.DiffieHelmanKeyExchangePanel;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.UserProfile;

import java.awt.Frame;

import org.snmp4j.security.UsmUser;

/**
 * Class that implement the apply and ok methods.
 */
final class KeyExchangeDialog extends StandardDialog
{
    private DiffieHelmanKeyExchangePanel panel;
    private MIBExplorerFrame frame;

    KeyExchangeDialog(MIBExplorerFrame explorerFrame, Frame parentFrame, String title, boolean modal, boolean withOk, boolean withApply,
                           DiffieHelmanKeyExchangePanel keyExchangePanel)
    {
        super(parentFrame, title, true, true, true);
        frame = explorerFrame;
        panel = keyExchangePanel;
    }

    public final boolean ok()
    {
        if (panel.getNewAuthKey() != null)
        {
            // The suggested name joins the current target name and the security name, so target
            // "router" with user "admin" gives "router|admin", made unique by the target
            // configuration.
            StringInputPanel nameInputPanel =
                    new StringInputPanel("Target Name: ",
                            frame.targetConfiguration.createUniqueTargetName(frame.genTarget.getName()+"|"+panel.getSecurityName()));
            StandardDialog dialog = new StandardDialog(frame, "New Target Name", true, true);
            dialog.setCenterPanel(nameInputPanel);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // If the name prompt is not confirmed with OK, no target is added and false is
            // returned.
            if (dialog.getResult() == StandardDialog.BUTTON_OK)
            {
                UsmUser user = new UsmUser(panel.getSecurityName(),
                        panel.getAuthProtocol(),
                        panel.getNewAuthKey(),
                        panel.getPrivProtocol(),
                        panel.getNewPrivKey(),
                        frame.genTarget.getEngineID());
                GenTarget target = new GenTarget(frame.genTarget);
                // The typed name goes through the uniqueness check again, since the user may have
                // changed it to a name already in use.
                target.setName(frame.targetConfiguration.
                        createUniqueTargetName(nameInputPanel.getTextValue()));
                UserProfile newUser = new UserProfile("", user);
                target.setUser(newUser);
                target.setDirectUser(true);
                frame.targetConfiguration.addTarget(target);
                frame.refreshTargets();
                return true;
            }
        }
        return false;
    }


    public final boolean apply()
    {
        // Runs only when the panel's user is the current target's user. The existing user's keys
        // are then localized to the current target's engine ID.
        if ((panel.getNewAuthKey() != null) && (frame.isCurrentTargetUser(panel)))
        {
            UsmUser user =
                    frame.genTarget.getUser().getUser().localizeUser(frame.genTarget.getEngineID(),
                            panel.getNewAuthKey(), panel.getNewPrivKey(),
                            frame.snmp.getUSM().getSecurityProtocols());
            UserProfile newUser = new UserProfile("", user);
            frame.genTarget.setUser(newUser);
            frame.genTarget.setDirectUser(true);
            frame.targetConfiguration.updateTarget(frame.genTarget);
            frame.refreshTargets();
            return true;
        }
        return false;
    }
}
