/*
 * Shows an engine ID together with a passphrase field and a hex key field, and on
 * checkLocalization turns the input into the key that getLocalizedKey returns. The caller sets the
 * protocols and the engine ID first. With a privacy protocol set, the key is derived for privacy;
 * otherwise it is derived for authentication. Security protocols come from the session's USM when
 * present, else from the global instance.
 */
package com.taldatec.commons.snmp;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.snmp4j.Snmp;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

/**
 * Localizes a passphrase to a key for an authoritative engine ID (RFC 3414 password to key),
 * with the authentication protocol (and, for a privacy key, the privacy protocol) given. The key
 * can also be entered directly in hex.
 */
public class KeyLocalizerPanel {

  private Snmp snmp;
  private OID authProtocol;
  private OID privProtocol;
  private OctetString engineId;
  /**
   * Holds the result of checkLocalization or setLocalizedKey; it stays as it was when
   * checkLocalization finds neither a usable passphrase nor hex text.
   */
  private OctetString localizedKey;

  private JPanel panel = new JPanel(new GridBagLayout());
  private JLabel engineIdLabel = new JLabel();
  private JPasswordField passphraseField = new JPasswordField(24);
  private JTextField keyField = new JTextField(40);

  public KeyLocalizerPanel(Snmp snmp) {
    this.snmp = snmp;
    Insets insets = new Insets(4, 4, 4, 4);
    String[] labels = { "Engine ID:", "Passphrase:", "Localized key (hex):" };
    java.awt.Component[] fields = { engineIdLabel, passphraseField, keyField };
    for (int i = 0; i < labels.length; i++) {
      panel.add(new JLabel(labels[i]), new GridBagConstraints(0, i, 1, 1, 0.0, 0.0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
      panel.add(fields[i], new GridBagConstraints(1, i, 1, 1, 1.0, 0.0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
    }
  }

  public JPanel getPanel() {
    return panel;
  }

  public void setAuthProtocol(OID authProtocol) {
    this.authProtocol = authProtocol;
  }

  public void setPrivProtocol(OID privProtocol) {
    this.privProtocol = privProtocol;
  }

  public void setEngineId(OctetString engineId) {
    this.engineId = engineId;
    engineIdLabel.setText((engineId == null) ? "" : engineId.toHexString());
  }

  public void setLocalizedKey(OctetString key) {
    this.localizedKey = key;
    keyField.setText((key == null) ? "" : key.toHexString());
  }

  public OctetString getLocalizedKey() {
    return localizedKey;
  }

  /**
   * Takes the key: localized from the passphrase when one is entered, else the hex key entered.
   */
  public void checkLocalization() {
    char[] pass = passphraseField.getPassword();
    // A passphrase wins over the hex field, but only with an authentication protocol and a
    // non-empty engine ID; otherwise the method falls back to the hex text.
    if ((pass.length > 0) && (authProtocol != null) && (engineId != null) &&
        (engineId.length() > 0)) {
      SecurityProtocols protocols = ((snmp != null) && (snmp.getUSM() != null)) ?
          snmp.getUSM().getSecurityProtocols() : SecurityProtocols.getInstance();
      OctetString passphrase = new OctetString(new String(pass));
      byte[] key = (privProtocol == null) ?
          protocols.passwordToKey(authProtocol, passphrase, engineId.getValue()) :
          protocols.passwordToKey(privProtocol, authProtocol, passphrase, engineId.getValue());
      // Also writes the new key into the hex field, so a derivation that returns null empties it.
      setLocalizedKey((key == null) ? null : new OctetString(key));
    }
    else if (keyField.getText().trim().length() > 0) {
      // The typed hex is kept as typed; unlike setLocalizedKey this does not rewrite the field,
      // and it stores whatever fromHexString returns, null included.
      localizedKey = com.taldatec.snmp.ValueConverter.fromHexString(keyField.getText());
    }
  }
}
