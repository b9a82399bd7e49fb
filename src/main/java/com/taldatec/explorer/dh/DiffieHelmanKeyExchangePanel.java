/*
 * Builds a Swing form that runs SNMPv3 Diffie-Hellman key changes for one USM user on an agent and
 * shows the resulting keys. The constructor builds the components, fills the protocol lists from
 * the session's MPv3 security protocols and wires the listeners. The execute listener is the core.
 * It reads the engine ID from the shared target and derives a row index. It changes the
 * authentication key first, switches the target to that new key, and only then changes the privacy
 * key. The public getters then expose the security name, the selected protocols and the new keys
 * read back from the form fields.
 */
package com.taldatec.explorer.dh;

import com.taldatec.commons.snmp.OctetStringLookup;
import com.taldatec.commons.snmp.UsmUserEditorPanel;
import com.taldatec.commons.snmp.VariableLookup;
import com.taldatec.commons.ui.OctetStringField;
import com.taldatec.explorer.UserConfiguration;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.Operations;
import com.taldatec.snmp.TimeoutException;
import com.taldatec.snmp.UsmException;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.function.BiFunction;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import org.snmp4j.DirectUserTarget;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.security.AuthenticationProtocol;
import org.snmp4j.security.PrivacyProtocol;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.PDUFactory;

/**
 * Holds the form components plus the session, target, PDU factory and protocol registry that the
 * listeners share; a panel serves one target for its whole life, since none of these fields is
 * reassigned after construction.
 */
public class DiffieHelmanKeyExchangePanel {
    private JPanel rootPanel;
    private JButton securityNameButton;
    private OctetStringField securityNameField;
    private JButton authProtocolButton;
    private JComboBox<String> authProtocolBox;
    private JSeparator separator;
    private JLabel newAuthKeyLabel;
    private OctetStringField newAuthKeyField;
    private JButton executeButton;
    private JCheckBox showKeysCheckBox;
    private JButton copyKeysButton;
    private JButton privProtocolButton;
    private JComboBox<String> privProtocolBox;
    private OctetStringField newPrivKeyField;
    private JLabel newPrivKeyLabel;
    /**
     * Session used for the key-change requests and the lookup dialogs; it is also the source of
     * the MPv3 security protocols.
     */
    private Snmp snmp;
    /**
     * Target whose engine ID, user and concrete SNMP target every action reads; inside the execute
     * listener a local variable named target shadows it, so the field is reached through the outer
     * instance there.
     */
    private GenTarget target;
    /**
     * Created in the constructor with the target's context engine ID and context name, so every
     * key-change request carries that context.
     */
    private PDUFactory pduFactory;
    /**
     * Assigned in the constructor from the MPv3 model; the execute listener uses it to map a
     * selected protocol OID to a registered protocol, and skips that key when the lookup returns
     * null.
     */
    private SecurityProtocols securityProtocols;


    /**
     * Returns the same panel as getPanel; the listeners use it as the parent of their message
     * dialogs.
     */
    public JComponent $$$getRootComponent$$$() {
        return rootPanel;
    }

    /**
     * Returns whatever the security name field holds, which the execute listener treats as
     * possibly null.
     */
    public OctetString getSecurityName() {
        return securityNameField.getOctetString();
    }

    public JPanel getPanel() {
        return rootPanel;
    }

    /**
     * The call to $$$setupUI$$$ must come before any listener or field access, because every
     * component field is null until it runs.
     */
    public DiffieHelmanKeyExchangePanel(Snmp session, GenTarget target) {
        this.snmp = session;
        this.target = target;
        pduFactory = new DefaultPDUFactory();
        ((DefaultPDUFactory)pduFactory).setContextEngineID(target.getContextEngineID());
        ((DefaultPDUFactory)pduFactory).setContextName(target.getContext());
        $$$setupUI$$$();
        executeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                try {
                    // Disabling the button blocks a second exchange while this one runs. Only the
                    // early-exit and failure paths enable it again, so after a successful change
                    // it stays disabled.
                    executeButton.setEnabled(false);
                    byte[] engineID = DiffieHelmanKeyExchangePanel.this.target.getEngineID().getValue();
                    // A null engine ID value is reported as a failed engine ID discovery, and no
                    // request is sent.
                    if (null == engineID) {
                        JOptionPane.showMessageDialog($$$getRootComponent$$$(), "Timeout on engine ID discovery.", "Timeout", JOptionPane.WARNING_MESSAGE);
                        executeButton.setEnabled(true);
                        return;
                    }
                    OctetString securityName = getSecurityName();
                    if (securityName == null) {
                        JOptionPane.showMessageDialog($$$getRootComponent$$$(), "No security name selected", "Key Change Not Run", JOptionPane.ERROR_MESSAGE);
                        executeButton.setEnabled(true);
                        return;
                    }
                    // Clearing both key fields first means the final success check sees only keys
                    // produced by this run, never keys left over from an earlier one.
                    newAuthKeyField.setOctetString(null);
                    newPrivKeyField.setOctetString(null);
                    // The index OID is derived once from the engine ID and security name and then
                    // passed to both exchanges, so both act on the same user row.
                    OID securityNameOid = Operations.getRowIndex(engineID, securityName);

                    String authProtocol = (String) authProtocolBox.getSelectedItem();
                    OID authProtocolOID = UserConfiguration.getSecurityProtocol(authProtocol);
                    AuthenticationProtocol authenticationProtocol = securityProtocols.getAuthenticationProtocol(authProtocolOID);
                    // If the selected name maps to an OID that the session has no registered
                    // authentication protocol for, the authentication exchange is skipped and the
                    // field stays null.
                    if (authenticationProtocol != null) {
                        OctetString newAuthKey = Operations.diffieHellmanKeyChange(snmp, DiffieHelmanKeyExchangePanel.this.target.getTarget(snmp),
                                                                                   pduFactory, engineID, securityName,
                                                                                   Operations.usmUserDHUserAuthKeyChange, authProtocolOID,
                                                                                   securityNameOid);
                        // A null result from the exchange leaves the field empty, and the later
                        // checks treat that as "authentication key not changed".
                        if (newAuthKey != null) {
                            newAuthKeyField.setOctetString(newAuthKey);
                        }
                    }
                    // This target object is fetched again and, when an authentication key was
                    // obtained, given that key. The privacy exchange below then sends its request
                    // with the new authentication key and not the old one.
                    DirectUserTarget target = (DirectUserTarget) DiffieHelmanKeyExchangePanel.this.target.getTarget(snmp);
                    // The field was cleared above, so it is non-null here only if the
                    // authentication exchange just returned a key.
                    if (newAuthKeyField.getOctetString() != null) {
                        target.setAuthenticationKey(newAuthKeyField.getOctetString());
                    }
                    String privProtocol = (String) privProtocolBox.getSelectedItem();
                    OID privProtocolOID = UserConfiguration.getSecurityProtocol(privProtocol);
                    PrivacyProtocol privacyProtocol = securityProtocols.getPrivacyProtocol(privProtocolOID);
                    // The privacy exchange runs whether or not the authentication change
                    // succeeded; it needs only a registered privacy protocol for the selected
                    // name.
                    if (privacyProtocol != null) {
                        OctetString newPrivKey = Operations.diffieHellmanKeyChange(snmp, target,
                                                                                   pduFactory, engineID, securityName,
                                                                                   Operations.usmUserDHUserPrivKeyChange, privProtocolOID,
                                                                                   securityNameOid);
                        if (newPrivKey != null) {
                            newPrivKeyField.setOctetString(newPrivKey);
                        }
                    }
                    // Both fields null means neither exchange produced a key. The user gets a
                    // warning and the button is enabled again for another try.
                    if (newAuthKeyField.getOctetString() == null &&
                        newPrivKeyField.getOctetString() == null) {
                        JOptionPane.showMessageDialog($$$getRootComponent$$$(), "None of the keys changed for user "+getSecurityName()+".", "Key Changed Failed", JOptionPane.WARNING_MESSAGE);
                        executeButton.setEnabled(true);
                    }
                    else {
                        // The text depends on which keys changed: auth only gives "Authentication
                        // key changed successfully.", both give "Authentication & privacy key
                        // changed successfully.", and privacy only gives "Privacy key changed
                        // successfully."
                        JOptionPane.showMessageDialog($$$getRootComponent$$$(),
(newAuthKeyField.getOctetString() != null ? "Authentication " +
 (newPrivKeyField.getOctetString() != null ? "& privacy " : "")
: "Privacy ")+"key changed successfully.",
                            "Key Changed", JOptionPane.INFORMATION_MESSAGE);
                    }
                }
                catch (TimeoutException | IOException | UsmException e) {
                    // If the privacy exchange throws after the authentication change succeeded,
                    // the new authentication key stays in its field, but only this error dialog is
                    // shown.
                    JOptionPane.showMessageDialog($$$getRootComponent$$$(), "Key changed failed: "+e.getMessage(), "Key Change Error", JOptionPane.ERROR_MESSAGE);
                    executeButton.setEnabled(true);
                }
            }
        });
        // Starts with the target user's own security name; the lookup button can replace it.
        securityNameField.setOctetString(target.getUser().getUser().getSecurityName());
        // The cast assumes the session's dispatcher has an MPv3 model registered; its protocol
        // registry drives both combo boxes and the execute listener.
        MPv3 mpv3 = (MPv3) session.getMessageDispatcher().getMessageProcessingModel(MessageProcessingModel.MPv3);
        securityProtocols = mpv3.getSecurityProtocols();
        // Only registered authentication protocols that UserConfiguration can name are offered;
        // OIDs without a name are left out of the box.
        for (OID protocolOid : securityProtocols.getSecurityProtocolOIDs(SecurityProtocols.SecurityProtocolType.authentication)) {
            String protocolName = UserConfiguration.getSecurityProtocolName(protocolOid);
            if (protocolName != null) {
                authProtocolBox.addItem(protocolName);
            }
        }
        for (OID protocolOid : securityProtocols.getSecurityProtocolOIDs(SecurityProtocols.SecurityProtocolType.privacy)) {
            String protocolName = UserConfiguration.getSecurityProtocolName(protocolOid);
            if (protocolName != null) {
                privProtocolBox.addItem(protocolName);
            }
        }
        // Preselects the target user's current protocol. JComboBox ignores a non-editable
        // selection that is not in its list, so an unnamed or unregistered protocol leaves the
        // default first item selected.
        authProtocolBox.setSelectedItem(UserConfiguration.getSecurityProtocolName(target.getUser().getUser().getAuthenticationProtocol()));
        // New keys start hidden and read-only. The fields only display keys produced by the
        // exchange and cannot be edited by hand.
        newAuthKeyField.setHidePassword(true);
        newAuthKeyField.getOctetStringTextField().setEditable(false);
        newAuthKeyField.setToolTipText("After successful key change, this field contains the new authentication key.");
        privProtocolBox.setSelectedItem(UserConfiguration.getSecurityProtocolName(target.getUser().getUser().getPrivacyProtocol()));
        newPrivKeyField.setHidePassword(true);
        newPrivKeyField.getOctetStringTextField().setEditable(false);
        newPrivKeyField.setToolTipText("After successful key change, this field contains the new privacy key - if a privacy protocol was selected.");
        showKeysCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Both key fields follow the one checkbox, so they are always both shown or both
                // hidden.
                newAuthKeyField.setHidePassword(!showKeysCheckBox.isSelected());
                newPrivKeyField.setHidePassword(!showKeysCheckBox.isSelected());
            }
        });
        copyKeysButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Builds one line such as
                // "secName=<hex>,authProtocol=<name>,privProtocol=<name>,authKey=<hex>,privKey=<hex>".
                // A key that was not changed becomes an empty value after its "=", and the
                // protocol entries are the selected display names, not OIDs.
                String keys = "secName=" + securityNameField.getOctetString().toHexString() +
                    ",authProtocol=" + authProtocolBox.getSelectedItem() +
                    ",privProtocol=" + privProtocolBox.getSelectedItem() +
                    ",authKey=" + (newAuthKeyField.getOctetString() != null ? newAuthKeyField.getOctetString().toHexString() : "") +
                    ",privKey=" + (newPrivKeyField.getOctetString() != null ? newPrivKeyField.getOctetString().toHexString() : "");
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                StringSelection selection = new StringSelection(keys);
                // The selection is passed as both contents and clipboard owner, which
                // StringSelection supports.
                clipboard.setContents(selection, selection);
            }
        });
        // Lookup actions
        securityNameButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Offers values of the usmUserSecurityName column for selection; each row's first
                // variable binding is cast to an OctetString.
                OctetStringLookup octetStringLookup = new OctetStringLookup(session, DiffieHelmanKeyExchangePanel.this.target,
                    new OID[]{Operations.usmUserSecurityName},
                    new BiFunction<OID, VariableBinding[], OctetString> () {
                      @Override
                      public OctetString apply(OID oid, VariableBinding[] variableBindings) {
                          try {
                              return (OctetString) variableBindings[0].getVariable();
                          } catch (RuntimeException ex) {
                              return null;
                          }
                      }
                    }, 100);
                // The field changes only when the user confirms with OK and a non-null item is
                // selected. Cancel or an empty selection keeps the current name.
                if (JOptionPane.showConfirmDialog(getPanel(), octetStringLookup.getPanel(), "Select Security Name", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null) == JOptionPane.OK_OPTION) {
                    OctetString securityName = octetStringLookup.getSelectedItem();
                    if (securityName != null) {
                        securityNameField.setOctetString(securityName);
                    }
                }
            }
        });
        authProtocolButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Reads the usmUserAuthProtocol column and turns each OID into a protocol name
                // through UsmUserEditorPanel, so the choice can be matched against the names in
                // the combo box.
                VariableLookup<String> authProtocolLookup = new VariableLookup<>(session, DiffieHelmanKeyExchangePanel.this.target,
                    new OID[]{Operations.usmUserAuthProtocol}, new BiFunction<OID, VariableBinding[], String>() {
                    @Override
                    public String apply(OID oid, VariableBinding[] variableBindings) {
                        try {
                            // A binding whose variable is not an OID, or an empty binding array,
                            // throws here and yields a null name for that row.
                            return UsmUserEditorPanel.getSecurityProtocolName((OID) variableBindings[0].getVariable());
                        } catch (RuntimeException ex) {
                            return null;
                        }
                    }
                }, 100);
                if (JOptionPane.showConfirmDialog(getPanel(), authProtocolLookup.getPanel(), "Select Authentication Protocol", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null) == JOptionPane.OK_OPTION) {
                    String authProtocolName = authProtocolLookup.getSelectedItem();
                    if (authProtocolName != null) {
                        // The name is selected only if it exists in the box; a name the box was
                        // not filled with leaves the selection unchanged.
                        authProtocolBox.setSelectedItem(authProtocolName);
                    }
                }
            }
        });
        privProtocolButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Same lookup pattern as for authentication, here over the usmUserPrivProtocol
                // column.
                VariableLookup<String> privProtocolLookup = new VariableLookup<>(session, DiffieHelmanKeyExchangePanel.this.target,
                    new OID[]{Operations.usmUserPrivProtocol}, new BiFunction<OID, VariableBinding[], String>() {
                    @Override
                    public String apply(OID oid, VariableBinding[] variableBindings) {
                        try {
                            return UsmUserEditorPanel.getSecurityProtocolName((OID) variableBindings[0].getVariable());
                        } catch (RuntimeException ex) {
                            return null;
                        }
                    }
                }, 100);
                if (JOptionPane.showConfirmDialog(getPanel(), privProtocolLookup.getPanel(), "Select Privacy Protocol", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null) == JOptionPane.OK_OPTION) {
                    String privProtocolName = privProtocolLookup.getSelectedItem();
                    if (privProtocolName != null) {
                        // As with authentication, only a name already in the privacy box can
                        // become the selection.
                        privProtocolBox.setSelectedItem(privProtocolName);
                    }
                }
            }
        });
    }

    // Builds the form's components and grid layout.
    private void $$$setupUI$$$() {
        // A single constraints variable is reused, and each component gets a fresh
        // GridBagConstraints so settings from one cell do not carry over into the next.
        GridBagConstraints gbc;
        rootPanel = new JPanel();
        rootPanel.setLayout(new GridBagLayout());
        // Grid rows used: 0 to 2 hold the name and protocol rows, 3 the separator, 4 the execute
        // button, 5 a vertical spacer, 6 and 7 the new keys, and 8 the checkbox and copy button.
        securityNameButton = new JButton();
        securityNameButton.setHorizontalAlignment(SwingConstants.LEADING);
        securityNameButton.setHorizontalTextPosition(SwingConstants.TRAILING);
        securityNameButton.setText("Security Name:");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10, 5, 10, 5);
        rootPanel.add(securityNameButton, gbc);
        // The empty spacer in column 1 keeps a gap between the label buttons in column 0 and the
        // fields, which start at column 2.
        final JPanel spacer1 = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        rootPanel.add(spacer1, gbc);
        // The vertically filled spacer in row 5 separates the execute button from the key rows
        // below it.
        final JPanel spacer2 = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.fill = GridBagConstraints.VERTICAL;
        rootPanel.add(spacer2, gbc);
        authProtocolButton = new JButton();
        authProtocolButton.setHorizontalAlignment(SwingConstants.LEADING);
        authProtocolButton.setText("Authentication Protocol:");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10, 5, 10, 5);
        rootPanel.add(authProtocolButton, gbc);
        // The protocol boxes start empty and are filled by the constructor after this method
        // returns.
        authProtocolBox = new JComboBox<>();
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(10, 10, 10, 10);
        rootPanel.add(authProtocolBox, gbc);
        separator = new JSeparator();
        separator.setAlignmentX(Component.CENTER_ALIGNMENT);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 4;
        gbc.weightx = 1.0;
        // Gridwidth 4 spans all columns.
        gbc.fill = GridBagConstraints.BOTH;
        rootPanel.add(separator, gbc);
        newAuthKeyLabel = new JLabel();
        newAuthKeyLabel.setText("New Auth Key:");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 6;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10, 10, 10, 10);
        rootPanel.add(newAuthKeyLabel, gbc);
        newAuthKeyField = new OctetStringField();
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 6;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(10, 10, 10, 10);
        rootPanel.add(newAuthKeyField, gbc);
        // The execute button spans columns 2 and 3 and has no fill, so it keeps its natural width,
        // centred in its cell.
        executeButton = new JButton();
        executeButton.setText("Execute Diffie Hellman Key Change");
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 4;
        gbc.gridwidth = 2;
        gbc.insets = new Insets(10, 10, 10, 10);
        rootPanel.add(executeButton, gbc);
        showKeysCheckBox = new JCheckBox();
        showKeysCheckBox.setLabel("Show Keys");
        showKeysCheckBox.setText("Show Keys");
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 8;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10, 10, 10, 10);
        rootPanel.add(showKeysCheckBox, gbc);
        copyKeysButton = new JButton();
        copyKeysButton.setText("Copy Keys to Clipboard");
        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 8;
        // EAST right-aligns the copy button in the last column.
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(10, 10, 10, 10);
        rootPanel.add(copyKeysButton, gbc);
        // The security name field gets weightx 1.0 like the protocol boxes, so the field column
        // takes all extra width when the panel grows.
        securityNameField = new OctetStringField();
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(10, 10, 10, 10);
        rootPanel.add(securityNameField, gbc);
        privProtocolButton = new JButton();
        privProtocolButton.setHorizontalAlignment(SwingConstants.LEFT);
        privProtocolButton.setHorizontalTextPosition(SwingConstants.LEADING);
        privProtocolButton.setText("Privacy Protocol:");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10, 5, 10, 5);
        rootPanel.add(privProtocolButton, gbc);
        privProtocolBox = new JComboBox<>();
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 2;
        gbc.gridwidth = 2;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(10, 10, 10, 10);
        rootPanel.add(privProtocolBox, gbc);
        newPrivKeyLabel = new JLabel();
        newPrivKeyLabel.setText("New Priv Key:");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 7;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10, 10, 10, 10);
        rootPanel.add(newPrivKeyLabel, gbc);
        newPrivKeyField = new OctetStringField();
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 7;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(10, 10, 10, 10);
        rootPanel.add(newPrivKeyField, gbc);
    }

    /**
     * Returns null both when the field is empty and when it holds a zero-length value, so callers
     * see a single "no new key" case.
     */
    public OctetString getNewAuthKey() {
        if (newAuthKeyField.getOctetString() == null || newAuthKeyField.getOctetString().length() == 0) {
            return null;
        }
        return newAuthKeyField.getOctetString();
    }

    /**
     * Maps the selected display name back to an OID through UserConfiguration, the reverse of the
     * naming used to fill the box.
     */
    public OID getAuthProtocol() {
        return UserConfiguration.getSecurityProtocol((String) authProtocolBox.getSelectedItem());
    }

    public OID getPrivProtocol() {
        return UserConfiguration.getSecurityProtocol((String) privProtocolBox.getSelectedItem());
    }

    /**
     * Same rule as getNewAuthKey: a null or zero-length privacy key is reported as null.
     */
    public OctetString getNewPrivKey() {
        if (newPrivKeyField.getOctetString() == null || newPrivKeyField.getOctetString().length() == 0) {
            return null;
        }
        return newPrivKeyField.getOctetString();
    }
}
