/*
 * Presents one GenTarget in a grid of fields and writes edited values back into that same object.
 * setTarget loads the fields, and updateEnabled switches them on or off by the chosen security
 * index. updateTarget builds a copy from the fields and asks the update listener to verify it
 * against the original. Only then does it copy the values into the edited target and report the
 * update. The security index ties the SECURITY labels, getSecurityIndex and the cases of
 * updateTarget together, and the protocol OID arrays run parallel to the items of their combos.
 */
package com.taldatec.commons.snmp;

import com.taldatec.commons.ui.UIObjectUpdateListener;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.UserProfile;
import com.taldatec.snmp.ValueConverter;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.snmp4j.mp.SnmpConstants;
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
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

/**
 * Edits one target: name, transport and address, the security (community, USM user profile,
 * direct user with localized keys, or certificate), context, engine ID, timeout, retries and MIB
 * set. "Apply" (or {@link #updateTarget()}) writes the fields into the target after the update
 * listener has verified them. The buttons "Discover Engine ID", "Localize Authentication Key"
 * and "Localize Privacy Key" are handed to the action listener.
 */
public class TargetEditorPanel {

  /**
   * Position matters: getSecurityIndex, updateEnabled and updateTarget all refer to these entries
   * by index 0 to 4.
   */
  private static final String[] SECURITY = {
      "SNMPv1", "SNMPv2c", "SNMPv3 /USM", "SNMPv3 /direct", "SNMPv3 /TLS" };
  /**
   * Item i of each protocol combo is the name of entry i here; the null entry at 0 stands for no
   * protocol and is what the getters return for it.
   */
  private static final OID[] AUTH_PROTOCOLS = {
      null, AuthMD5.ID, AuthSHA.ID, AuthHMAC128SHA224.ID, AuthHMAC192SHA256.ID,
      AuthHMAC256SHA384.ID, AuthHMAC384SHA512.ID };
  private static final OID[] PRIV_PROTOCOLS = {
      null, PrivDES.ID, PrivAES128.ID, PrivAES192.ID, PrivAES256.ID };

  private GenTarget target;
  private UIObjectUpdateListener updateListener;

  private JPanel panel = new JPanel(new GridBagLayout());
  private JTextField nameField = new JTextField(20);
  private JComboBox transportCombo = new JComboBox();
  private JTextField addressField = new JTextField(20);
  private JComboBox securityCombo = new JComboBox(SECURITY);
  private JTextField communityField = new JTextField(20);
  private JComboBox userCombo = new JComboBox();
  private JTextField securityNameField = new JTextField(20);
  private JComboBox authProtocolCombo = new JComboBox();
  private JTextField authKeyField = new JTextField(30);
  private JComboBox privProtocolCombo = new JComboBox();
  private JTextField privKeyField = new JTextField(30);
  private JTextField engineIdField = new JTextField(30);
  private JTextField contextField = new JTextField(20);
  private JTextField contextEngineIdField = new JTextField(30);
  /**
   * Timeout ranges from 0 to 3600000 ms in steps of 100 and starts at 1000; retries range from 0
   * to 100.
   */
  private JSpinner timeoutSpinner = new JSpinner(new SpinnerNumberModel(1000, 0, 3600000, 100));
  private JSpinner retriesSpinner = new JSpinner(new SpinnerNumberModel(1, 0, 100, 1));
  private JComboBox mibSetCombo = new JComboBox();
  private JButton applyButton = new JButton("Apply");
  private JButton discoverButton = new JButton("Discover Engine ID");
  private JButton localizeAuthButton = new JButton("Localize Authentication Key");
  private JButton localizePrivButton = new JButton("Localize Privacy Key");

  public TargetEditorPanel() {
    for (OID oid : AUTH_PROTOCOLS) {
      authProtocolCombo.addItem(UserProfile.getAuthProtocol(oid));
    }
    for (OID oid : PRIV_PROTOCOLS) {
      privProtocolCombo.addItem(UserProfile.getPrivProtocol(oid));
    }
    // Editable, so a MIB set name that is not in the list can be typed; updateTarget stores any
    // non-empty text.
    mibSetCombo.setEditable(true);
    int row = 0;
    row = addRow(row, "Name:", nameField);
    row = addRow(row, "Transport:", transportCombo);
    row = addRow(row, "Address (host/port):", addressField);
    row = addRow(row, "Security:", securityCombo);
    row = addRow(row, "Community:", communityField);
    row = addRow(row, "USM user:", userCombo);
    row = addRow(row, "Security name:", securityNameField);
    row = addRow(row, "Authentication protocol:", authProtocolCombo);
    row = addRow(row, "Authentication key (hex):", authKeyField);
    row = addRow(row, "Privacy protocol:", privProtocolCombo);
    row = addRow(row, "Privacy key (hex):", privKeyField);
    row = addRow(row, "Engine ID (hex):", engineIdField);
    row = addRow(row, "Context:", contextField);
    row = addRow(row, "Context engine ID (hex):", contextEngineIdField);
    row = addRow(row, "Timeout (ms):", timeoutSpinner);
    row = addRow(row, "Retries:", retriesSpinner);
    row = addRow(row, "MIB set:", mibSetCombo);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
    buttons.add(applyButton);
    buttons.add(discoverButton);
    buttons.add(localizeAuthButton);
    buttons.add(localizePrivButton);
    // The button row spans both columns and takes all extra vertical weight, which keeps the field
    // rows packed at the top.
    panel.add(buttons, new GridBagConstraints(0, row, 2, 1, 1.0, 1.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    applyButton.addActionListener(e -> updateTarget());
    securityCombo.addActionListener(e -> updateEnabled());
    // Starts with an empty, disabled form until a target is set.
    setTarget(null);
  }

  private int addRow(int row, String label, Component field) {
    Insets insets = new Insets(2, 4, 2, 4);
    panel.add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
    panel.add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
    return row + 1;
  }

  public JPanel getPanel() {
    return panel;
  }

  public void setUpdateListener(UIObjectUpdateListener listener) {
    this.updateListener = listener;
  }

  /**
   * All three buttons share the same listener, so it must tell them apart by source or action
   * command; Apply is handled here.
   */
  public void addActionListener(ActionListener l) {
    discoverButton.addActionListener(l);
    localizeAuthButton.addActionListener(l);
    localizePrivButton.addActionListener(l);
  }

  public void setTransportList(List<String> transports) {
    transportCombo.removeAllItems();
    for (String t : transports) {
      transportCombo.addItem(t);
    }
  }

  public void setUserList(List<UserProfile> users) {
    // Remembers the selection so that a refresh of the profile list can keep the chosen user; the
    // empty first entry means no profile.
    Object selected = userCombo.getSelectedItem();
    userCombo.removeAllItems();
    userCombo.addItem("");
    for (UserProfile u : users) {
      userCombo.addItem(u);
    }
    if (selected != null) {
      userCombo.setSelectedItem(selected);
    }
  }

  public void setMibSetList(List<String> mibSets) {
    mibSetCombo.removeAllItems();
    mibSetCombo.addItem("");
    for (String s : mibSets) {
      mibSetCombo.addItem(s);
    }
  }

  public GenTarget getTarget() {
    return target;
  }

  /**
   * Shows the target in the fields; null clears and disables them.
   */
  public void setTarget(GenTarget target) {
    this.target = target;
    // The placeholder only supplies default field values; this.target stays null, so updateEnabled
    // disables the form and updateTarget returns null.
    GenTarget t = (target == null) ? new GenTarget("", "UDP", "") : target;
    nameField.setText(t.getName());
    selectIgnoringCase(transportCombo, t.getAddressType());
    addressField.setText(t.getAddressString());
    securityCombo.setSelectedIndex(getSecurityIndex(t));
    communityField.setText((t.getCommunity() == null) ? "" : t.getCommunity().toString());
    UsmUser user = (t.getUser() == null) ? null : t.getUser().getUser();
    // A direct user is not a selectable profile, so for one the combo shows the empty entry.
    userCombo.setSelectedItem((t.isDirectUser() || t.getUser() == null) ? "" : t.getUser());
    securityNameField.setText((user == null) ? "" : user.getSecurityName().toString());
    authProtocolCombo.setSelectedItem(UserProfile.getAuthProtocol(
        (user == null) ? null : user.getAuthenticationProtocol()));
    privProtocolCombo.setSelectedItem(UserProfile.getPrivProtocol(
        (user == null) ? null : user.getPrivacyProtocol()));
    // Keys are shown only for direct users; for a user profile the key fields are cleared.
    setAuthKey(t.isDirectUser() && (user != null) ? user.getAuthenticationPassphrase() : null);
    setPrivKey(t.isDirectUser() && (user != null) ? user.getPrivacyPassphrase() : null);
    setEngineIdFieldContent(t.getEngineID());
    contextField.setText((t.getContext() == null) ? "" : t.getContext().toString());
    contextEngineIdField.setText(hex(t.getContextEngineID()));
    timeoutSpinner.setValue(t.getTimeout());
    retriesSpinner.setValue(t.getRetries());
    mibSetCombo.setSelectedItem((t.getMIBSet() == null) ? "" : t.getMIBSet());
    updateEnabled();
  }

  private static int getSecurityIndex(GenTarget t) {
    // Version 4 is what updateTarget writes for the TLS entry, so either that value or the
    // certified type selects index 4. SNMPv3 splits into direct (3) and USM profile (2), version1
    // gives 0, and any other version shows as SNMPv2c (1).
    if ((t.getVersion() == 4) || (t.getTargetType() == GenTarget.TargetType.certified)) {
      return 4;
    }
    if (t.getVersion() == SnmpConstants.version3) {
      return t.isDirectUser() ? 3 : 2;
    }
    return (t.getVersion() == SnmpConstants.version1) ? 0 : 1;
  }

  private static void selectIgnoringCase(JComboBox combo, String item) {
    // Compares case-insensitively, so an address type "udp" still selects "UDP"; with no match the
    // current selection is kept.
    for (int i = 0; i < combo.getItemCount(); i++) {
      if (combo.getItemAt(i).toString().equalsIgnoreCase(item)) {
        combo.setSelectedIndex(i);
        return;
      }
    }
  }

  private static String hex(OctetString os) {
    return (os == null) ? "" : os.toHexString();
  }

  private void updateEnabled() {
    boolean enabled = (target != null);
    int security = securityCombo.getSelectedIndex();
    // Sets every direct child first, labels and the button row included, then narrows the
    // security-specific fields; the buttons sit in their row's own panel and are switched one by
    // one below.
    for (Component c : panel.getComponents()) {
      c.setEnabled(enabled);
    }
    // Index 0 or 1 (SNMPv1 or v2c) uses a community, 2 a user profile, and 3 the direct user
    // fields and key localization; engine ID discovery applies to indexes 2 to 4.
    communityField.setEnabled(enabled && (security < 2));
    userCombo.setEnabled(enabled && (security == 2));
    boolean direct = enabled && (security == 3);
    securityNameField.setEnabled(direct);
    authProtocolCombo.setEnabled(direct);
    authKeyField.setEnabled(direct);
    privProtocolCombo.setEnabled(direct);
    privKeyField.setEnabled(direct);
    localizeAuthButton.setEnabled(direct);
    localizePrivButton.setEnabled(direct);
    discoverButton.setEnabled(enabled && (security >= 2));
    applyButton.setEnabled(enabled);
  }

  /**
   * Starts editing the target's name (for a new target).
   */
  public void beginTargetNameEditing() {
    nameField.requestFocusInWindow();
    nameField.selectAll();
  }

  public void setEngineIdFieldContent(OctetString engineID) {
    engineIdField.setText(hex(engineID));
  }

  public OctetString getEngineID() {
    OctetString id = ValueConverter.fromHexString(engineIdField.getText());
    // Text that does not parse becomes an empty OctetString, so this getter never returns null.
    return (id == null) ? new OctetString() : id;
  }

  public OID getAuthenticationProtocol() {
    // A combo with no selection reports -1, which Math.max turns into entry 0, no protocol.
    return AUTH_PROTOCOLS[Math.max(0, authProtocolCombo.getSelectedIndex())];
  }

  public OID getPrivacyProtocol() {
    return PRIV_PROTOCOLS[Math.max(0, privProtocolCombo.getSelectedIndex())];
  }

  public OctetString getAuthKey() {
    return ValueConverter.fromHexString(authKeyField.getText());
  }

  public void setAuthKey(OctetString key) {
    authKeyField.setText(hex(key));
  }

  public OctetString getPrivKey() {
    return ValueConverter.fromHexString(privKeyField.getText());
  }

  public void setPrivKey(OctetString key) {
    privKeyField.setText(hex(key));
  }

  /**
   * Writes the fields into the edited target when the update listener accepts them, and returns
   * the target (unchanged when it was refused; null when none is edited).
   */
  public GenTarget updateTarget() {
    if (target == null) {
      return null;
    }
    // Works on a copy so that a refused edit leaves the target as it was.
    GenTarget edited = new GenTarget(target);
    edited.setName(nameField.getText().trim());
    // With no transport selected, as when the list is empty, the old transport type is kept.
    edited.setAddressType((transportCombo.getSelectedItem() == null) ?
        target.getAddressType() : transportCombo.getSelectedItem().toString());
    edited.setAddressString(addressField.getText().trim());
    // The resolved address is cleared; only the address string is taken from the form.
    edited.setAddress(null);
    switch (securityCombo.getSelectedIndex()) {
      case 0:
      case 1:
        edited.setVersion((securityCombo.getSelectedIndex() == 0) ?
            SnmpConstants.version1 : SnmpConstants.version2c);
        edited.setTargetType(GenTarget.TargetType.community);
        edited.setCommunity(new OctetString(communityField.getText()));
        break;
      case 2:
        edited.setVersion(SnmpConstants.version3);
        edited.setTargetType(GenTarget.TargetType.usmUser);
        Object user = userCombo.getSelectedItem();
        edited.setUser((user instanceof UserProfile) ? (UserProfile) user : null);
        break;
      case 3:
        edited.setVersion(SnmpConstants.version3);
        edited.setTargetType(GenTarget.TargetType.usmKey);
        OID auth = getAuthenticationProtocol();
        // Privacy is dropped without authentication, and each key is passed only for a chosen
        // protocol, so an unused key field is ignored; the user is built with the engine ID from
        // the field.
        OID priv = (auth == null) ? null : getPrivacyProtocol();
        edited.setUser(new UserProfile("", new UsmUser(
            new OctetString(securityNameField.getText().trim()), auth,
            (auth == null) ? null : getAuthKey(), priv, (priv == null) ? null : getPrivKey(),
            getEngineID())));
        break;
      // Index 4, SNMPv3 over TLS; version 4 and the certified type are what getSecurityIndex maps
      // back to this entry.
      default:
        edited.setVersion(4);
        edited.setTargetType(GenTarget.TargetType.certified);
        break;
    }
    edited.setEngineID(getEngineID());
    edited.setContext(new OctetString(contextField.getText()));
    OctetString contextEngineID = ValueConverter.fromHexString(contextEngineIdField.getText());
    // An empty or unparsable context engine ID is stored as an empty OctetString rather than null.
    edited.setContextEngineID((contextEngineID == null) ? new OctetString() : contextEngineID);
    edited.setTimeout(((Number) timeoutSpinner.getValue()).intValue());
    edited.setRetries(((Number) retriesSpinner.getValue()).intValue());
    Object mibSet = mibSetCombo.getSelectedItem();
    // An empty MIB set entry is stored as null, which setTarget shows again as the empty entry.
    edited.setMIBSet(((mibSet == null) || (mibSet.toString().length() == 0)) ?
        null : mibSet.toString());
    // The listener sees the edited copy and the unchanged original; without a listener every edit
    // is accepted.
    if ((updateListener != null) &&
        !updateListener.uiObjectVerification(this, edited, target)) {
      JOptionPane.showMessageDialog(panel, "The target needs an address and a unique name.",
                                    "Invalid Target", JOptionPane.ERROR_MESSAGE);
      return target;
    }
    // Copied in place rather than replacing the object, so anyone holding this target sees the new
    // values; the listener is told only after the copy.
    copy(edited, target);
    if (updateListener != null) {
      updateListener.uiObjectUpdated(this, target);
    }
    return target;
  }

  private static void copy(GenTarget from, GenTarget to) {
    to.setName(from.getName());
    to.setAddressType(from.getAddressType());
    to.setAddressString(from.getAddressString());
    // Not taken from the copy, whose address updateTarget already cleared.
    to.setAddress(null);
    to.setVersion(from.getVersion());
    to.setTargetType(from.getTargetType());
    to.setCommunity(from.getCommunity());
    to.setUser(from.getUser());
    to.setEngineID(from.getEngineID());
    to.setContext(from.getContext());
    to.setContextEngineID(from.getContextEngineID());
    to.setTimeout(from.getTimeout());
    to.setRetries(from.getRetries());
    to.setMIBSet(from.getMIBSet());
  }
}
