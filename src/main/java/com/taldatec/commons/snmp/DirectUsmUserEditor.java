/*
 * Builds a form for a USM user that is to be set up through an agent, prefilled from the operating
 * target's user and engine ID. It turns the input into the values such a user needs. Every edit of
 * a text field or change of a protocol combo reruns isValid and passes the result to the
 * overridable statusChanged hook. The getters parse on each call: protocol names become OIDs
 * through UsmUserEditorPanel, and the engine ID comes from hex. Passphrases become keys localized
 * to that engine ID with the session's security protocols, or are taken as hex keys when keysInHex
 * is set.
 */
package com.taldatec.commons.snmp;

import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.ValueConverter;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.function.Function;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.snmp4j.Snmp;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

/**
 * Edits a USM user to be created (or changed) on the agent of a target: its security name,
 * protocols and passphrases (or, with <code>keysInHex</code>, keys), the agent's engine ID, the
 * name of the target for the new user, and whether it joins the operating user's VACM group. The
 * passphrase getters return the keys localized to the engine ID, as the user built from them
 * carries that engine ID. {@link #statusChanged} tells whether the input is complete.
 */
public class DirectUsmUserEditor {

  private Snmp snmp;
  /**
   * Consulted by isValid with the trimmed new target name, and only when that name is not empty; a
   * false answer makes the input invalid.
   */
  private Function<String, Boolean> targetNameCheck;
  /**
   * Fixed at construction; it changes the field labels and makes the passphrase getters parse hex
   * instead of localizing.
   */
  private boolean keysInHex;

  private JPanel panel = new JPanel(new GridBagLayout());
  private JTextField securityNameField = new JTextField(20);
  private JComboBox authProtocolCombo = new JComboBox();
  private JTextField authField = new JTextField(30);
  private JComboBox privProtocolCombo = new JComboBox();
  private JTextField privField = new JTextField(30);
  private JTextField engineIdField = new JTextField(30);
  private JTextField targetNameField = new JTextField(20);
  private JCheckBox copyVacmGroupCheckBox = new JCheckBox("Copy VACM group of the operating user");

  /**
   * @param targetNameCheck
   *    tells whether a new target name may be used.
   * @param keysInHex
   *    whether keys are entered in hex instead of passphrases.
   */
  public DirectUsmUserEditor(Snmp snmp, GenTarget operationalTarget,
                             Function<String, Boolean> targetNameCheck, boolean keysInHex) {
    this.snmp = snmp;
    this.targetNameCheck = targetNameCheck;
    this.keysInHex = keysInHex;
    // The empty first entry lets a combo show no protocol; addName leaves out protocols for which
    // UsmUserEditorPanel gives no name.
    authProtocolCombo.addItem("");
    privProtocolCombo.addItem("");
    for (OID oid : SecurityProtocols.getInstance().getSecurityProtocolOIDs(
        SecurityProtocols.SecurityProtocolType.authentication)) {
      addName(authProtocolCombo, oid);
    }
    for (OID oid : SecurityProtocols.getInstance().getSecurityProtocolOIDs(
        SecurityProtocols.SecurityProtocolType.privacy)) {
      addName(privProtocolCombo, oid);
    }
    // Only the operating user's security name and protocols are copied; the passphrase fields
    // start empty.
    if ((operationalTarget.getUser() != null) && (operationalTarget.getUser().getUser() != null)) {
      securityNameField.setText(
          operationalTarget.getUser().getUser().getSecurityName().toString());
      authProtocolCombo.setSelectedItem(UsmUserEditorPanel.getSecurityProtocolName(
          operationalTarget.getUser().getUser().getAuthenticationProtocol()));
      privProtocolCombo.setSelectedItem(UsmUserEditorPanel.getSecurityProtocolName(
          operationalTarget.getUser().getUser().getPrivacyProtocol()));
    }
    if (operationalTarget.getEngineID() != null) {
      engineIdField.setText(operationalTarget.getEngineID().toHexString());
    }
    String kind = (keysInHex) ? " key (hex):" : " passphrase:";
    // labels and fields are parallel arrays of equal length: entry i goes to grid row i, with the
    // label in column 0 and the component in column 1, which alone takes extra width. The empty
    // last label leaves the check box without a caption.
    String[] labels = { "Security name:", "Authentication protocol:", "Authentication" + kind,
        "Privacy protocol:", "Privacy" + kind, "Engine ID (hex):", "New target name:", "" };
    Component[] fields = { securityNameField, authProtocolCombo, authField, privProtocolCombo,
        privField, engineIdField, targetNameField, copyVacmGroupCheckBox };
    Insets insets = new Insets(2, 4, 2, 4);
    for (int i = 0; i < labels.length; i++) {
      panel.add(new JLabel(labels[i]), new GridBagConstraints(0, i, 1, 1, 0.0, 0.0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
      panel.add(fields[i], new GridBagConstraints(1, i, 1, 1, 1.0, 0.0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
    }
    // One listener serves all five text fields, so any keystroke re-evaluates the whole form; the
    // check box gets no listener because isValid does not read it.
    DocumentListener check = new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        statusChanged(isValid());
      }

      public void removeUpdate(DocumentEvent e) {
        statusChanged(isValid());
      }

      public void changedUpdate(DocumentEvent e) {
        statusChanged(isValid());
      }
    };
    for (JTextField f : new JTextField[] { securityNameField, authField, privField, engineIdField,
        targetNameField }) {
      f.getDocument().addDocumentListener(check);
    }
    authProtocolCombo.addActionListener(e -> statusChanged(isValid()));
    privProtocolCombo.addActionListener(e -> statusChanged(isValid()));
  }

  private static void addName(JComboBox combo, OID oid) {
    String name = UsmUserEditorPanel.getSecurityProtocolName(oid);
    if (name != null) {
      combo.addItem(name);
    }
  }

  /**
   * Called whenever the input changes, with whether it is complete and valid.
   */
  public void statusChanged(boolean valid) {
  }

  private boolean isValid() {
    // The checks run in order and the first failure returns false; key derivation happens only in
    // the last two checks.
    if (securityNameField.getText().trim().length() == 0) {
      return false;
    }
    OctetString engineID = getEngineID();
    // An engine ID that does not parse (null) or has fewer than 5 bytes is refused; for example, 8
    // hex digits give 4 bytes and fail.
    if ((engineID == null) || (engineID.length() < 5)) {
      return false;
    }
    String name = getNewTargetName();
    if ((name.length() > 0) && !targetNameCheck.apply(name)) {
      return false;
    }
    // A chosen protocol needs a key; with passphrases this means at least 8 characters and a
    // successful localization. Because getPrivacyProtocolOID is null without authentication, a
    // privacy choice made with no authentication protocol needs no privacy key.
    if ((getAuthenticationProtocolOID() != null) && (getAuthPassphrase() == null)) {
      return false;
    }
    return (getPrivacyProtocolOID() == null) || (getPrivPassphrase() != null);
  }

  public JPanel getPanel() {
    return panel;
  }

  public OctetString getSecurityName() {
    return new OctetString(securityNameField.getText().trim());
  }

  public OID getAuthenticationProtocolOID() {
    return UsmUserEditorPanel.getSecurityProtocol((String) authProtocolCombo.getSelectedItem());
  }

  public OID getPrivacyProtocolOID() {
    // Privacy without authentication is reported as no privacy, so isValid and callers never see a
    // privacy protocol on its own.
    return (getAuthenticationProtocolOID() == null) ? null :
        UsmUserEditorPanel.getSecurityProtocol((String) privProtocolCombo.getSelectedItem());
  }

  public OctetString getEngineID() {
    return ValueConverter.fromHexString(engineIdField.getText());
  }

  private SecurityProtocols protocols() {
    // Prefers the security protocols of the session's USM, so that protocols registered there can
    // localize keys; without a session or a USM, the global instance is used.
    return ((snmp != null) && (snmp.getUSM() != null)) ?
        snmp.getUSM().getSecurityProtocols() : SecurityProtocols.getInstance();
  }

  /**
   * Returns the authentication key localized to the engine ID, or null if it is missing.
   */
  public OctetString getAuthPassphrase() {
    OID auth = getAuthenticationProtocolOID();
    OctetString engineID = getEngineID();
    if ((auth == null) || (engineID == null)) {
      return null;
    }
    // In hex mode the text is taken as the finished key and is not localized; text that does not
    // parse gives whatever fromHexString returns.
    if (keysInHex) {
      return ValueConverter.fromHexString(authField.getText());
    }
    // Passphrases shorter than 8 characters count as missing: "secret1" (7 characters) gives null
    // and keeps the input invalid.
    if (authField.getText().length() < 8) {
      return null;
    }
    // The key is derived for this engine ID with the authentication protocol; a null result from
    // passwordToKey is passed on as null.
    byte[] key = protocols().passwordToKey(auth, new OctetString(authField.getText()),
                                           engineID.getValue());
    return (key == null) ? null : new OctetString(key);
  }

  /**
   * Returns the privacy key localized to the engine ID, or null if it is missing.
   */
  public OctetString getPrivPassphrase() {
    // auth cannot be null once the next check passes, since getPrivacyProtocolOID returns null
    // whenever auth is null.
    OID auth = getAuthenticationProtocolOID();
    OID priv = getPrivacyProtocolOID();
    OctetString engineID = getEngineID();
    if ((priv == null) || (engineID == null)) {
      return null;
    }
    if (keysInHex) {
      return ValueConverter.fromHexString(privField.getText());
    }
    if (privField.getText().length() < 8) {
      return null;
    }
    // This overload takes both protocols, deriving the privacy key with the authentication
    // protocol's password-to-key for use with the privacy protocol.
    byte[] key = protocols().passwordToKey(priv, auth, new OctetString(privField.getText()),
                                           engineID.getValue());
    return (key == null) ? null : new OctetString(key);
  }

  public String getNewTargetName() {
    return targetNameField.getText().trim();
  }

  public boolean isCopyVacmGroup() {
    return copyVacmGroupCheckBox.isSelected();
  }
}
