/*
 * Builds a Swing form for one SNMPv3 USM user profile and writes the edited values back into it.
 * setUserProfile fills the fields from a profile and remembers it. The Apply button runs apply,
 * which builds a new UsmUser from the fields, checks passphrase lengths, lets the optional update
 * listener verify the result, and only then copies the name, user and principal flag into the
 * remembered profile and reports the update. The protocol combo boxes hold display names, and the
 * static getSecurityProtocolName and getSecurityProtocol translate between those names and
 * protocol OIDs.
 */
package com.taldatec.commons.snmp;

import com.taldatec.commons.ui.UIObjectUpdateListener;
import com.taldatec.snmp.UserProfile;
import com.taldatec.snmp.ValueConverter;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.snmp4j.security.AuthHMAC128SHA224;
import org.snmp4j.security.AuthHMAC192SHA256;
import org.snmp4j.security.AuthHMAC256SHA384;
import org.snmp4j.security.AuthHMAC384SHA512;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.UsmUser;
import org.snmp4j.security.nonstandard.PrivAES192With3DESKeyExtension;
import org.snmp4j.security.nonstandard.PrivAES256With3DESKeyExtension;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

/**
 * Edits a USM user profile: profile name, security name, authentication and privacy protocol and
 * passphrase, localization engine ID (empty for a user whose passphrases are localized to each
 * engine) and whether it is a principal. It lists the targets that use the profile. "Apply"
 * replaces the profile's user after the update listener has verified the edited profile.
 */
public class UsmUserEditorPanel {

  /**
   * Authentication protocols offered, in combo box order after the blank entry;
   * getSecurityProtocol also searches this array for a name.
   */
  private static final OID[] AUTH_PROTOCOLS = {
      AuthMD5.ID, AuthSHA.ID, AuthHMAC128SHA224.ID, AuthHMAC192SHA256.ID, AuthHMAC256SHA384.ID,
      AuthHMAC384SHA512.ID };
  /**
   * Privacy protocols offered the same way, including two from snmp4j's nonstandard package.
   */
  private static final OID[] PRIV_PROTOCOLS = {
      PrivDES.ID, PrivAES128.ID, PrivAES192.ID, PrivAES256.ID,
      PrivAES192With3DESKeyExtension.ID, PrivAES256With3DESKeyExtension.ID };

  /**
   * The profile on show; apply does nothing while it is null and otherwise changes this same
   * object in place.
   */
  private UserProfile profile;
  /**
   * Optional; when it is null, apply skips verification and sends no update notice.
   */
  private UIObjectUpdateListener updateListener;

  private JPanel panel = new JPanel(new GridBagLayout());
  private JTextField nameField = new JTextField(20);
  private JTextField securityNameField = new JTextField(20);
  private JComboBox authProtocolCombo = new JComboBox();
  private JPasswordField authPassphraseField = new JPasswordField(20);
  private JComboBox privProtocolCombo = new JComboBox();
  private JPasswordField privPassphraseField = new JPasswordField(20);
  private JTextField engineIdField = new JTextField(30);
  private JCheckBox principalCheckBox = new JCheckBox("Principal (localized to the local engine)");
  private JLabel targetsLabel = new JLabel();
  private JButton applyButton = new JButton("Apply");

  public UsmUserEditorPanel() {
    // The blank first entry stands for no protocol: getSecurityProtocolName maps a null OID to ""
    // and getSecurityProtocol maps "" back to null.
    authProtocolCombo.addItem("");
    for (OID oid : AUTH_PROTOCOLS) {
      authProtocolCombo.addItem(getSecurityProtocolName(oid));
    }
    privProtocolCombo.addItem("");
    for (OID oid : PRIV_PROTOCOLS) {
      privProtocolCombo.addItem(getSecurityProtocolName(oid));
    }
    // Parallel to fields: row i gets label i in column 0 and field i in column 1; the principal
    // check box has an empty label because it carries its own text.
    String[] labels = { "Profile name:", "Security name:", "Authentication protocol:",
        "Authentication passphrase:", "Privacy protocol:", "Privacy passphrase:",
        "Localization engine ID (hex):", "", "Used by targets:" };
    Component[] fields = { nameField, securityNameField, authProtocolCombo, authPassphraseField,
        privProtocolCombo, privPassphraseField, engineIdField, principalCheckBox, targetsLabel };
    Insets insets = new Insets(2, 4, 2, 4);
    for (int i = 0; i < labels.length; i++) {
      panel.add(new JLabel(labels[i]), new GridBagConstraints(0, i, 1, 1, 0.0, 0.0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
      // A horizontal weight of 1.0 lets the field column take any extra width.
      panel.add(fields[i], new GridBagConstraints(1, i, 1, 1, 1.0, 0.0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
    }
    // The Apply button goes in the row after the last field (row 9). Its vertical weight of 1.0
    // absorbs spare height, so with the NORTHWEST anchor the form stays packed at the top.
    panel.add(applyButton, new GridBagConstraints(1, labels.length, 1, 1, 0.0, 1.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
    applyButton.addActionListener(e -> apply());
  }

  /**
   * Returns the display name of an authentication or privacy protocol ("" for none), or null if
   * it is unknown.
   */
  public static String getSecurityProtocolName(OID oid) {
    if (oid == null) {
      return "";
    }
    // Tries the authentication name lookup first and falls back to the privacy lookup when that
    // gives null.
    String name = UserProfile.getAuthProtocol(oid);
    if (name == null) {
      name = UserProfile.getPrivProtocol(oid);
    }
    // A "?" answer from the lookups is turned into null.
    return "?".equals(name) ? null : name;
  }

  /**
   * Returns the protocol of a display name, or null for none or an unknown name.
   */
  public static OID getSecurityProtocol(String name) {
    if ((name == null) || (name.length() == 0)) {
      return null;
    }
    // Handled before the scan, so "SHA" always yields AuthSHA.ID.
    if (name.equals("SHA")) {
      return AuthSHA.ID;
    }
    // Otherwise the first OID in AUTH_PROTOCOLS, then in PRIV_PROTOCOLS, whose display name equals
    // the given name wins.
    for (OID[] oids : new OID[][] { AUTH_PROTOCOLS, PRIV_PROTOCOLS }) {
      for (OID oid : oids) {
        if (name.equals(getSecurityProtocolName(oid))) {
          return oid;
        }
      }
    }
    return null;
  }

  public JPanel getPanel() {
    return panel;
  }

  public void setUpdateListener(UIObjectUpdateListener listener) {
    this.updateListener = listener;
  }

  public void setEnabled(boolean enabled) {
    // Covers every direct child of the panel, so the labels and the Apply button are enabled or
    // disabled too.
    for (Component c : panel.getComponents()) {
      c.setEnabled(enabled);
    }
  }

  public void startUserNameEditing() {
    nameField.requestFocusInWindow();
    // Selecting the whole text lets typing replace the name at once.
    nameField.selectAll();
  }

  /**
   * Shows the profile and the targets that use it; null clears the fields.
   */
  public void setUserProfile(UserProfile profile, Collection<?> usingTargets) {
    // Stored first so that a later apply acts on this profile; the fields below only reflect it.
    this.profile = profile;
    UsmUser user = (profile == null) ? null : profile.getUser();
    nameField.setText((profile == null) ? "" : profile.getName());
    securityNameField.setText((user == null) ? "" : user.getSecurityName().toString());
    // An unknown protocol yields a null name here, and apply reads a null selection as no
    // protocol.
    authProtocolCombo.setSelectedItem(
        getSecurityProtocolName((user == null) ? null : user.getAuthenticationProtocol()));
    authPassphraseField.setText(((user == null) || (user.getAuthenticationPassphrase() == null)) ?
        "" : user.getAuthenticationPassphrase().toString());
    privProtocolCombo.setSelectedItem(
        getSecurityProtocolName((user == null) ? null : user.getPrivacyProtocol()));
    privPassphraseField.setText(((user == null) || (user.getPrivacyPassphrase() == null)) ?
        "" : user.getPrivacyPassphrase().toString());
    // Shown as hex, the form that apply parses back with ValueConverter.fromHexString.
    engineIdField.setText(((user == null) || (user.getLocalizationEngineID() == null)) ?
        "" : user.getLocalizationEngineID().toHexString());
    principalCheckBox.setSelected((profile != null) && profile.isPrincipal());
    targetsLabel.setText((usingTargets == null) ? "" : usingTargets.toString());
  }

  private void apply() {
    if (profile == null) {
      return;
    }
    // Privacy is read only when an authentication protocol is chosen, so a privacy protocol picked
    // without authentication is dropped.
    OID auth = getSecurityProtocol((String) authProtocolCombo.getSelectedItem());
    OID priv = (auth == null) ? null :
        getSecurityProtocol((String) privProtocolCombo.getSelectedItem());
    OctetString authPass = new OctetString(new String(authPassphraseField.getPassword()));
    OctetString privPass = new OctetString(new String(privPassphraseField.getPassword()));
    // Length is checked only for protocols in use. For example, MD5 with the six-character
    // passphrase "abcdef" is rejected and the profile stays unchanged.
    if (((auth != null) && (authPass.length() < 8)) || ((priv != null) && (privPass.length() < 8))) {
      JOptionPane.showMessageDialog(panel, "Passphrases need at least 8 characters.",
                                    "Invalid Passphrase", JOptionPane.ERROR_MESSAGE);
      return;
    }
    OctetString engineID = ValueConverter.fromHexString(engineIdField.getText());
    // An empty engine ID becomes null, which the user constructor below receives as no
    // localization engine.
    if ((engineID != null) && (engineID.length() == 0)) {
      engineID = null;
    }
    // Passphrases are passed only alongside their protocol, and names are trimmed of surrounding
    // spaces.
    UsmUser user = new UsmUser(new OctetString(securityNameField.getText().trim()), auth,
        (auth == null) ? null : authPass, priv, (priv == null) ? null : privPass, engineID,
        UsmUser.LocalizationGrant.any);
    UserProfile edited = new UserProfile(nameField.getText().trim(), user);
    edited.setPrincipal(principalCheckBox.isSelected());
    // The listener sees both the edited copy and the original; a false answer stops before
    // anything in profile changes.
    if ((updateListener != null) &&
        !updateListener.uiObjectVerification(this, edited, profile)) {
      JOptionPane.showMessageDialog(panel, "The profile name is empty or already used.",
                                    "Invalid Profile", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // The kept profile is updated in place only after verification, so holders of this object see
    // the new values before uiObjectUpdated is called.
    profile.setName(edited.getName());
    profile.setUser(user);
    profile.setPrincipal(edited.isPrincipal());
    if (updateListener != null) {
      updateListener.uiObjectUpdated(this, profile);
    }
  }
}
