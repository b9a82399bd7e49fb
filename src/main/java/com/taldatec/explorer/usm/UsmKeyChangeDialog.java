/*
 * Shows a dialog for a USM key change on an operational target and, once confirmed, creates the
 * new user through Operations.addNewUser, returning the resulting target or null. The embedded
 * DirectUsmUserEditor drives the OK button through statusChanged, and the name check rejects any
 * target name already in existingTargetNames.
 */
package com.taldatec.explorer.usm;

import com.taldatec.common.StandardDialog;
import com.taldatec.commons.snmp.DirectUsmUserEditor;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.NewRowException;
import com.taldatec.snmp.Operations;
import com.taldatec.snmp.ReportException;
import com.taldatec.snmp.SetActiveFailedException;
import com.taldatec.snmp.SetAuthException;
import com.taldatec.snmp.SetPrivException;
import com.taldatec.snmp.TimeoutException;
import com.taldatec.snmp.UnderConstructionException;
import com.taldatec.snmp.UserProfile;

import java.awt.Frame;
import java.io.IOException;
import java.util.Set;
import java.util.function.Function;

import javax.swing.JOptionPane;

import org.snmp4j.Snmp;
import org.snmp4j.security.UsmUser;

public class UsmKeyChangeDialog
{
  private Snmp snmp;
  private GenTarget operationalTarget;
  private Set<String> existingTargetNames;

  public UsmKeyChangeDialog(Snmp snmp, GenTarget operationalTarget, Set<String> existingTargetNames)
  {
    this.snmp = snmp;
    this.operationalTarget = operationalTarget;
    this.existingTargetNames = existingTargetNames;
  }

  public GenTarget runUsmKeyChange(Frame owner)
  {
    // Accepts a proposed target name only when it is not among the existing target names.
    final Function<String, Boolean> targetNameCheck = (s) -> !this.existingTargetNames.contains(s);
    final StandardDialog dialog = new StandardDialog(owner, "USM Key Change", true, true);
    // OK starts disabled and is switched on and off by the editor as its input becomes valid or
    // invalid.
    dialog.setOkButtonEnabled(false);
    DirectUsmUserEditor usmUserEditor = new DirectUsmUserEditor(snmp, operationalTarget, targetNameCheck, false) {
      @Override
      public final void statusChanged(boolean valid) {
        dialog.setOkButtonEnabled(valid);
      }
    };
    dialog.setCenterPanel(usmUserEditor.getPanel());
    dialog.setLocationRelativeTo(owner);
    dialog.setVisible(true);
    // Cancelling creates nothing and returns null.
    if (dialog.getResult() == StandardDialog.BUTTON_CANCEL) {
      return null;
    }
    else {
      UsmUser newUser = new UsmUser(usmUserEditor.getSecurityName(),
              usmUserEditor.getAuthenticationProtocolOID(),
              usmUserEditor.getAuthPassphrase(),
              usmUserEditor.getPrivacyProtocolOID(),
              usmUserEditor.getPrivPassphrase(),
              usmUserEditor.getEngineID());
      try {
        // The user profile gets an empty name; the engine ID bytes come from the editor, and
        // whether VACM group membership is copied follows the editor's choice.
        GenTarget newTarget = Operations.addNewUser(snmp, operationalTarget, usmUserEditor.getEngineID().getValue(), new UserProfile("", newUser) , true, true, usmUserEditor.isCopyVacmGroup());
        // The returned target is renamed only when a non-empty name was entered; otherwise it
        // keeps the name addNewUser gave it.
        if (newTarget != null && usmUserEditor.getNewTargetName().length() > 0) {
          newTarget.setName(usmUserEditor.getNewTargetName());
        }
        return newTarget;
      } catch (SetAuthException | SetPrivException | IOException | ReportException |
               SetActiveFailedException | NewRowException | UnderConstructionException | TimeoutException e) {
        // Any of the listed failures is shown in a message box, after which the method falls
        // through to return null.
        JOptionPane.showMessageDialog(owner, "USM Key Change failed, with error: "+e.getMessage(), "USM Key Change Error", JOptionPane.ERROR_MESSAGE);
      }
    }
    return null;
  }
}
