/*
 * Builds a Swing panel for creating an SNMPv3 USM user or changing one's passwords. The left side
 * shows the chosen operation user's security name, protocols and passphrases, read-only, from a
 * table of UserProfile objects. The right side is the editable target user, seeded from that
 * operation user. Combo indices map to snmp4j protocol OIDs, and item and document listeners
 * recompute a ready flag that is pushed to registered WizardListeners. Callers register listeners,
 * call populateOperationUsers, then read the result through buildTargetProfile, getEngineIdBytes
 * and the other accessors; listeners added after populateOperationUsers miss the first readiness
 * event.
 */
package com.taldatec.explorer;

import com.taldatec.common.WizardEvent;
import com.taldatec.common.WizardListener;
import com.taldatec.commons.ui.OctetStringField;
import com.taldatec.explorer.editors.OctetTextField;
import com.taldatec.snmp.UserProfile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.snmp4j.security.AuthHMAC128SHA224;
import org.snmp4j.security.AuthHMAC192SHA256;
import org.snmp4j.security.AuthHMAC256SHA384;
import org.snmp4j.security.AuthHMAC384SHA512;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.Priv3DES;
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
 * Listens to the documents of the two new-password fields itself, while combo changes arrive
 * through anonymous item listeners; both paths end in setReady.
 */
public class ChangePasswordPanel extends JPanel implements DocumentListener {

    private GridBagLayout operationLayout = new GridBagLayout();
    private JPanel operationPanel = new JPanel();
    private JPanel targetPanel = new JPanel();
    private JLabel operationUserLabel = new JLabel();
    private JComboBox operationUserCombo = new JComboBox();
    private JLabel operationSecurityNameLabel = new JLabel();
    private JTextField operationSecurityNameField = new JTextField();
    private JLabel operationAuthProtocolLabel = new JLabel();
    private JComboBox operationAuthProtocolCombo = new JComboBox();
    private JLabel operationAuthPasswordLabel = new JLabel();
    private JPasswordField operationAuthPasswordField = new JPasswordField();
    private JLabel operationPrivProtocolLabel = new JLabel();
    private JComboBox operationPrivProtocolCombo = new JComboBox();
    private JLabel operationPrivPasswordLabel = new JLabel();
    private JPasswordField operationPrivPasswordField = new JPasswordField();
    /**
     * Names in display order for the operation-user combo; only populateOperationUsers reads it.
     */
    private Vector userNames;
    /**
     * Maps a user name to its UserProfile; setUser, the target-user listener and the getOperation
     * accessors look names up here, and a missing name yields null.
     */
    private Hashtable users;
    /**
     * Last value passed to setReady, returned by isReady without recomputation.
     */
    private boolean ready;
    private TitledBorder operationBorder;
    private GridBagLayout targetLayout = new GridBagLayout();
    private TitledBorder targetBorder;
    private JLabel targetUserLabel = new JLabel();
    private JComboBox targetUserCombo = new JComboBox();
    private JLabel targetSecurityNameLabel = new JLabel();
    private JTextField newSecurityNameField = new JTextField();
    private JComboBox targetAuthProtocolCombo = new JComboBox();
    private JLabel targetAuthProtocolLabel = new JLabel();
    private JLabel targetAuthPasswordLabel = new JLabel();
    private JPasswordField newAuthPasswordField = new JPasswordField();
    private JLabel targetPrivProtocolLabel = new JLabel();
    private JComboBox targetPrivProtocolCombo = new JComboBox();
    private JLabel targetPrivPasswordLabel = new JLabel();
    private JPasswordField newPrivPasswordField = new JPasswordField();
    /**
     * Copy-on-write list: add and remove build a new Vector and swap the reference, so
     * fireWizardEvent can loop over the old one without locking.
     */
    private transient Vector wizardListeners;
    private JLabel engineIdLabel = new JLabel();
    private OctetTextField engineIdField = new OctetTextField();
    /**
     * Zero rows with two columns puts the operation panel on the left and the target panel on the
     * right, which the do-not-modify tooltip's "on the right" refers to.
     */
    private GridLayout targetGridLayout = new GridLayout(0, 2);
    private JCheckBox doNotModifyCheckBox = new JCheckBox();
    private JCheckBox showSecretsCheckBox = new JCheckBox();
    private JCheckBox copyVacmGroupCheckBox = new JCheckBox();

    /**
     * The position of each name is the combo index that getAuthProtocolOid and the index chains in
     * setUser and the target listener map to a protocol ID, so reordering this array changes which
     * protocol is chosen.
     */
    private static final String[] AUTH_PROTOCOL_NAMES =
            { "no authentication", "MD5", "SHA-1", "SHA224", "SHA256", "SHA384", "SHA512" };

    /**
     * Positions 0 to 7 match the cases in getPrivProtocolOid; the index chains in setUser and the
     * target listener only assign positions 0 to 5.
     */
    private static final String[] PRIV_PROTOCOL_NAMES =
            { "no privacy", "DES", "3DES", "AES128", "AES192", "AES256", "AES192-KeyExt3DES", "AES256-KeyExt3DES"};

    public ChangePasswordPanel(Hashtable users, Vector userNames) {
        this.users = users;
        this.userNames = userNames;
        // Both auth combos start with every name; setUser later rebuilds the target list from the
        // operation user's protocol.
        for (int i=0; i<AUTH_PROTOCOL_NAMES.length; i++) {
            operationAuthProtocolCombo.addItem(AUTH_PROTOCOL_NAMES[i]);
            targetAuthProtocolCombo.addItem(AUTH_PROTOCOL_NAMES[i]);
        }
        for (int i=0; i<PRIV_PROTOCOL_NAMES.length; i++) {
            operationPrivProtocolCombo.addItem(PRIV_PROTOCOL_NAMES[i]);
            targetPrivProtocolCombo.addItem(PRIV_PROTOCOL_NAMES[i]);
        }
        try {
            showSecretsCheckBox.setText("Show Secrets");
            // The listener forwards to showSecret_itemStateChanged, so toggling reveals or hides
            // all four password fields together.
            showSecretsCheckBox.addItemListener(new ShowSecretsListener(this));
            copyVacmGroupCheckBox.setText("Copy VACM group for new user from operation user");
            copyVacmGroupCheckBox.setToolTipText("Copy VACM group from operation user to be able to use new user (has no effect if user is modified only)");
            // Starts selected, so isCopyVacmGroup reports true until the user clears it.
            copyVacmGroupCheckBox.setSelected(true);
            final EtchedBorder etchedBorder1 = new EtchedBorder(EtchedBorder.RAISED, Color.white,
                    new Color(148, 145, 140));
            operationBorder = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, Color.white,
                    new Color(148, 145, 140)), "User for Operation");
            final EtchedBorder etchedBorder = new EtchedBorder(EtchedBorder.RAISED, Color.white,
                    new Color(148, 145, 140));
            targetBorder = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, Color.white,
                    new Color(148, 145, 140)), "User to be Created or Modified");
            operationUserCombo.setMaximumSize(new Dimension(140, 21));
            operationUserLabel.setToolTipText("Select user that should be used to perform this operation");
            operationUserLabel.setText("User:");
            operationPanel.setLayout(operationLayout);
            operationSecurityNameLabel.setText("Security Name:");
            operationAuthProtocolLabel.setText("Authentication Protocol:");
            operationAuthPasswordLabel.setText("Authentication Password:");
            // The operation-side fields are both disabled and non-editable; they only display the
            // selected profile and are never read to build the target.
            operationAuthPasswordField.setEnabled(false);
            operationAuthPasswordField.setEditable(false);
            operationAuthProtocolCombo.setEnabled(false);
            operationSecurityNameField.setEnabled(false);
            operationSecurityNameField.setEditable(false);
            operationPrivProtocolLabel.setText("Privacy Protocol:");
            operationPrivProtocolCombo.setEnabled(false);
            operationPrivPasswordLabel.setText("Privacy Password:");
            operationPrivPasswordField.setEnabled(false);
            operationPrivPasswordField.setEditable(false);
            // Only SELECTED events load a profile; the DESELECTED event for the previous item is
            // ignored, so each change calls setUser once.
            operationUserCombo.addItemListener(new java.awt.event.ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == e.SELECTED) {
                        setUser(e.getItem().toString());
                    }
                }
            });
            operationPanel.setBorder(operationBorder);
            targetPanel.setLayout(targetLayout);
            targetPanel.setBorder(targetBorder);
            targetUserLabel.setText("User:");
            targetUserCombo.setToolTipText("Enter new user name; must be same as old user for password change");
            // Editable, so the selected item may be a typed name with no entry in users;
            // getTargetUserName and buildTargetProfile return that text as the new user name.
            targetUserCombo.setEditable(true);
            // Selecting a name that has a profile reloads the target protocols and passphrases
            // from that profile, overriding what setUser copied from the operation user.
            targetUserCombo.addItemListener(new java.awt.event.ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == e.SELECTED) {
                        String user = (String)e.getItem();
                        targetUserCombo.setToolTipText(user);
                        // A typed name with no profile leaves every target field as it was and
                        // does not recompute readiness.
                        UserProfile up = (UserProfile)users.get(user);
                        if (up != null) {
                            // The security name comes from the operation side's field, not from
                            // the selected profile.
                            newSecurityNameField.setText(operationSecurityNameField.getText());
                            // Each matched auth protocol selects its index and enables the
                            // password field, while no protocol selects index 0 and disables it; a
                            // protocol that matches none of the IDs leaves the combo and field
                            // untouched.
                            if (up.getUser().getAuthenticationProtocol() == null) {
                                targetAuthProtocolCombo.setSelectedIndex(0);
                                newAuthPasswordField.setEnabled(false);
                            }
                            else if (up.getUser().getAuthenticationProtocol().equals(AuthMD5.ID)) {
                                targetAuthProtocolCombo.setSelectedIndex(1);
                                newAuthPasswordField.setEnabled(true);
                            }
                            else if (up.getUser().getAuthenticationProtocol().equals(AuthSHA.ID)) {
                                targetAuthProtocolCombo.setSelectedIndex(2);
                                newAuthPasswordField.setEnabled(true);
                            }
                            else if (up.getUser().getAuthenticationProtocol().equals(AuthHMAC128SHA224.ID)) {
                                targetAuthProtocolCombo.setSelectedIndex(3);
                                newAuthPasswordField.setEnabled(true);
                            }
                            else if (up.getUser().getAuthenticationProtocol().equals(AuthHMAC192SHA256.ID)) {
                                targetAuthProtocolCombo.setSelectedIndex(4);
                                newAuthPasswordField.setEnabled(true);
                            }
                            else if (up.getUser().getAuthenticationProtocol().equals(AuthHMAC256SHA384.ID)) {
                                targetAuthProtocolCombo.setSelectedIndex(5);
                                newAuthPasswordField.setEnabled(true);
                            }
                            else if (up.getUser().getAuthenticationProtocol().equals(AuthHMAC384SHA512.ID)) {
                                targetAuthProtocolCombo.setSelectedIndex(6);
                                newAuthPasswordField.setEnabled(true);
                            }
                            // Same mapping for privacy, covering indices 0 to 5; a protocol
                            // outside those IDs leaves the combo and field as they were.
                            if (up.getUser().getPrivacyProtocol() == null) {
                                targetPrivProtocolCombo.setSelectedIndex(0);
                                newPrivPasswordField.setEnabled(false);
                            }
                            else if (up.getUser().getPrivacyProtocol().equals(PrivDES.ID)) {
                                targetPrivProtocolCombo.setSelectedIndex(1);
                                newPrivPasswordField.setEnabled(true);
                            }
                            else if (up.getUser().getPrivacyProtocol().equals(Priv3DES.ID)) {
                                targetPrivProtocolCombo.setSelectedIndex(2);
                                newPrivPasswordField.setEnabled(true);
                            }
                            else if (up.getUser().getPrivacyProtocol().equals(PrivAES128.ID)) {
                                targetPrivProtocolCombo.setSelectedIndex(3);
                                newPrivPasswordField.setEnabled(true);
                            }
                            else if (up.getUser().getPrivacyProtocol().equals(PrivAES192.ID)) {
                                targetPrivProtocolCombo.setSelectedIndex(4);
                                newPrivPasswordField.setEnabled(true);
                            }
                            else if (up.getUser().getPrivacyProtocol().equals(PrivAES256.ID)) {
                                targetPrivProtocolCombo.setSelectedIndex(5);
                                newPrivPasswordField.setEnabled(true);
                            }
                            // Passphrases are copied after the protocols because selecting index 0
                            // in a protocol combo clears its password field through the combo
                            // listeners below.
                            if (up.getUser().getAuthenticationPassphrase() != null) {
                                newAuthPasswordField.setText(up.getUser().getAuthenticationPassphrase().toString());
                            }
                            else {
                                newAuthPasswordField.setText("");
                            }
                            if (up.getUser().getPrivacyPassphrase() != null) {
                                newPrivPasswordField.setText(up.getUser().getPrivacyPassphrase().toString());
                            }
                            else {
                                newPrivPasswordField.setText("");
                            }
                            // Readiness is recomputed once after all fields are set, not per
                            // field.
                            updateReadyState();
                        }
                    }
                }
            });
            targetSecurityNameLabel.setToolTipText("");
            targetSecurityNameLabel.setText("Security Name:");
            targetAuthProtocolLabel.setText("Authentication Protocol:");
            targetAuthPasswordLabel.setToolTipText("Empty value does not change authentication password");
            targetAuthPasswordLabel.setText("Authentication Password:");
            newAuthPasswordField.setToolTipText("");
            targetPrivProtocolLabel.setText("Privacy Protocol:");
            targetPrivPasswordLabel.setToolTipText("Empty value does not change privacy password");
            targetPrivPasswordLabel.setText("Privacy Password:");
            newPrivPasswordField.setToolTipText("");
            // Switching to "no privacy" disables and empties the password, so a later readiness
            // check sees an empty field paired with a null OID and counts that pair as valid.
            targetPrivProtocolCombo.addItemListener(new java.awt.event.ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == e.SELECTED) {
                        if (targetPrivProtocolCombo.getSelectedIndex() == 0) {
                            newPrivPasswordField.setEnabled(false);
                            newPrivPasswordField.setText("");
                        }
                        else {
                            newPrivPasswordField.setEnabled(true);
                        }
                        updateReadyState();
                    }
                }
            });
            // Same rule for authentication: index 0 empties the field; any other index only
            // enables it and keeps the current text.
            targetAuthProtocolCombo.addItemListener(new java.awt.event.ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == e.SELECTED) {
                        if (targetAuthProtocolCombo.getSelectedIndex() == 0) {
                            newAuthPasswordField.setEnabled(false);
                            newAuthPasswordField.setText("");
                        }
                        else {
                            newAuthPasswordField.setEnabled(true);
                        }
                        updateReadyState();
                    }
                }
            });
            engineIdLabel.setText("Engine ID:");
            engineIdField.setToolTipText("Empty by default - Can be set to create/modify SNMPv3 user in proxy agents");
            doNotModifyCheckBox.setToolTipText("If this user is the same as on the right it will be modified by default to reflect changes on agent");
            doNotModifyCheckBox.setText("Do not modify operational user");
            doNotModifyCheckBox.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                }
            });
            // Operation panel grid: column 0 holds labels anchored west and column 1 holds the
            // fields, which take all extra width (weightx 1.0), on rows 0 to 5.
            operationPanel.add(operationUserLabel, new GridBagConstraints(0,
                    0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(10, 10, 5, 10), 0, 0));
            operationPanel.add(operationUserCombo, new GridBagConstraints(1, 0,
                    1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 10), 0, 0));
            operationPanel.add(operationSecurityNameLabel,
                    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(5, 10, 10, 10), 0, 0));
            operationPanel.add(operationSecurityNameField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(5, 10, 10, 10), 0, 0));
            operationPanel.add(operationAuthProtocolLabel,
                    new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(10, 10, 5, 10), 0, 0));
            operationPanel.add(operationAuthProtocolCombo, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(10, 10, 5, 10), 0, 0));
            operationPanel.add(operationAuthPasswordLabel,
                    new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(5, 10, 5, 10), 0, 0));
            operationPanel.add(operationAuthPasswordField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(5, 10, 5, 10), 0, 0));
            operationPanel.add(operationPrivProtocolLabel,
                    new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(10, 10, 0, 10), 0, 0));
            operationPanel.add(operationPrivProtocolCombo, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(10, 10, 5, 10), 0, 0));
            operationPanel.add(operationPrivPasswordLabel,
                    new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(5, 10, 5, 10), 0, 0));
            operationPanel.add(operationPrivPasswordField, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(5, 10, 5, 10), 0, 0));
            // The checkbox spans both columns on row 6, below the fields.
            operationPanel.add(doNotModifyCheckBox, new GridBagConstraints(0,
                    6, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
            // The two user panels fill the centre and the show-secrets box sits along the bottom
            // edge.
            setLayout(new BorderLayout());
            JPanel centerPanel = new JPanel(targetGridLayout);
            centerPanel.add(operationPanel, null);
            centerPanel.add(targetPanel, null);
            add(centerPanel, BorderLayout.CENTER);
            add(showSecretsCheckBox, BorderLayout.SOUTH);
            // Target panel grid starts at column 1 and row 1, with labels in column 1 and fields
            // in column 2 on rows 1 to 7.
            targetPanel.add(targetUserLabel, new GridBagConstraints(1, 1, 1, 1,
                    0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(10, 10, 5, 10), 0, 0));
            targetPanel.add(targetUserCombo, new GridBagConstraints(2, 1, 1, 1,
                    1.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 10), 0, 0));
            targetPanel.add(targetSecurityNameLabel,
                    new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(5, 10, 10, 10), 0, 0));
            targetPanel.add(newSecurityNameField, new GridBagConstraints(2, 2,
                    1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 0, 0));
            targetPanel.add(targetAuthProtocolCombo, new GridBagConstraints(2, 3, 1, 1, 1.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(10, 10, 5, 10), 0, 0));
            targetPanel.add(targetAuthProtocolLabel,
                    new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(10, 10, 0, 10), 0, 0));
            targetPanel.add(targetAuthPasswordLabel,
                    new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(5, 10, 10, 10), 0, 0));
            targetPanel.add(newAuthPasswordField, new GridBagConstraints(2, 4, 1, 1, 1.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(5, 10, 10, 10), 0, 0));
            targetPanel.add(targetPrivProtocolLabel,
                    new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(10, 10, 0, 10), 0, 0));
            targetPanel.add(targetPrivProtocolCombo,
                    new GridBagConstraints(2, 5, 1, 1, 1.0, 0.0,
                            GridBagConstraints.CENTER,
                            GridBagConstraints.HORIZONTAL,
                            new Insets(10, 10, 5, 10), 0, 0));
            targetPanel.add(targetPrivPasswordLabel,
                    new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(5, 10, 10, 10), 0, 0));
            targetPanel.add(newPrivPasswordField, new GridBagConstraints(2, 6, 1, 1, 1.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(5, 10, 10, 10), 0, 0));
            targetPanel.add(engineIdLabel, new GridBagConstraints(1, 7, 1, 1,
                    0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
            targetPanel.add(engineIdField, new GridBagConstraints(2, 7, 1, 1, 1.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(10, 10, 10, 10), 0, 0));
            // The VACM checkbox spans both target columns on the last row, 8.
            targetPanel.add(copyVacmGroupCheckBox, new GridBagConstraints(1, 8, 2, 1, 1.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(10, 10, 10, 10), 0, 0));
        }
        catch (Exception e) {
            // Any setup exception is printed and construction goes on, leaving the panel partly
            // laid out.
            e.printStackTrace();
        }
        // Attached outside the try block, so the two new-password fields are watched even if setup
        // failed; the operation fields are not watched because they are read-only.
        newAuthPasswordField.getDocument().addDocumentListener(this);
        newPrivPasswordField.getDocument().addDocumentListener(this);
    }

    /**
     * Fills the operation combo in userNames order and selects the first name, whose item event
     * calls setUser; an empty list leaves nothing selected and no profile loaded.
     */
    final void populateOperationUsers() {
        for (int i=0; i<userNames.size(); i++) {
            operationUserCombo.addItem(userNames.elementAt(i));
        }
        if (userNames.size() > 0) {
            operationUserCombo.setSelectedIndex(0);
        }
    }

    /**
     * Target auth choices depend on the operation user: index 0 leaves only "no authentication",
     * while any other index restores the full list. Either way each item keeps its position from
     * AUTH_PROTOCOL_NAMES, so getAuthProtocolOid still maps indices correctly.
     */
    private void updateAuthProtocols(int index) {
        targetAuthProtocolCombo.removeAllItems();
        targetAuthProtocolCombo.addItem(AUTH_PROTOCOL_NAMES[0]);
        if (index > 0) {
            for (int i=1; i<AUTH_PROTOCOL_NAMES.length; i++) {
                targetAuthProtocolCombo.addItem(AUTH_PROTOCOL_NAMES[i]);
            }
        }

    }

    /**
     * Same rule for privacy: an operation user without privacy can only give the target "no
     * privacy", otherwise all eight names return in array order.
     */
    private void updatePrivProtocols(int index) {
        targetPrivProtocolCombo.removeAllItems();
        targetPrivProtocolCombo.addItem(PRIV_PROTOCOL_NAMES[0]);
        if (index > 0) {
            for (int i=1; i<PRIV_PROTOCOL_NAMES.length; i++) {
                targetPrivProtocolCombo.addItem(PRIV_PROTOCOL_NAMES[i]);
            }
        }

    }

    /**
     * Builds the panel with no user table and no name list; populateOperationUsers, setUser and
     * the getOperation accessors dereference those fields, so they need the two-argument
     * constructor.
     */
    @SuppressWarnings("unused")
    public ChangePasswordPanel() {
        this(null, null);
    }

    /**
     * Loads the named profile into the operation side, then seeds the target side from it so the
     * default action keeps the same protocols and passphrases. An unknown name only updates the
     * tooltip and returns, leaving every field showing the previous user.
     */
    protected void setUser(String user) {
        operationUserCombo.setToolTipText(user);
        UserProfile up = (UserProfile)users.get(user);
        if (up == null) {
            return;
        }
        operationSecurityNameField.setText(up.getUser().getSecurityName().toString());
        operationSecurityNameField.setToolTipText(up.getUser().getSecurityName().toString());
        // The target security name starts as a copy of the operation user's and can then be
        // edited.
        newSecurityNameField.setText(operationSecurityNameField.getText());
        // For each protocol, the operation combo shows it, the target list is rebuilt for that
        // index, and the target combo selects the same index. For example, an SHA-1 user gives
        // operation index 2, a full target list and target index 2 with the password field
        // enabled.
        if (up.getUser().getAuthenticationProtocol() == null) {
            // Rebuilding the target combo empties it, and adding the first item selects it, which
            // runs the target auth listener and clears the new password; the text is refilled only
            // at the end of this method.
            operationAuthProtocolCombo.setSelectedIndex(0); updateAuthProtocols(0);
            targetAuthProtocolCombo.setSelectedIndex(0);
            newAuthPasswordField.setEnabled(false);
        }
        else if (up.getUser().getAuthenticationProtocol().equals(AuthMD5.ID)) {
            operationAuthProtocolCombo.setSelectedIndex(1); updateAuthProtocols(1);
            targetAuthProtocolCombo.setSelectedIndex(1);
            newAuthPasswordField.setEnabled(true);
        }
        else if (up.getUser().getAuthenticationProtocol().equals(AuthSHA.ID)) {
            operationAuthProtocolCombo.setSelectedIndex(2); updateAuthProtocols(2);
            targetAuthProtocolCombo.setSelectedIndex(2);
            newAuthPasswordField.setEnabled(true);
        }
        else if (up.getUser().getAuthenticationProtocol().equals(AuthHMAC128SHA224.ID)) {
            operationAuthProtocolCombo.setSelectedIndex(3); updateAuthProtocols(3);
            targetAuthProtocolCombo.setSelectedIndex(3);
            newAuthPasswordField.setEnabled(true);
        }
        else if (up.getUser().getAuthenticationProtocol().equals(AuthHMAC192SHA256.ID)) {
            operationAuthProtocolCombo.setSelectedIndex(4); updateAuthProtocols(4);
            targetAuthProtocolCombo.setSelectedIndex(4);
            newAuthPasswordField.setEnabled(true);
        }
        else if (up.getUser().getAuthenticationProtocol().equals(AuthHMAC256SHA384.ID)) {
            operationAuthProtocolCombo.setSelectedIndex(5); updateAuthProtocols(5);
            targetAuthProtocolCombo.setSelectedIndex(5);
            newAuthPasswordField.setEnabled(true);
        }
        else if (up.getUser().getAuthenticationProtocol().equals(AuthHMAC384SHA512.ID)) {
            operationAuthProtocolCombo.setSelectedIndex(6); updateAuthProtocols(6);
            targetAuthProtocolCombo.setSelectedIndex(6);
            newAuthPasswordField.setEnabled(true);
        }
        // Privacy follows the same pattern; an AES256 user gives index 5 on both sides and enables
        // the new privacy password.
        if (up.getUser().getPrivacyProtocol() == null) {
            operationPrivProtocolCombo.setSelectedIndex(0); updatePrivProtocols(0);
            targetPrivProtocolCombo.setSelectedIndex(0);
            newPrivPasswordField.setEnabled(false);
        }
        else if (up.getUser().getPrivacyProtocol().equals(PrivDES.ID)) {
            operationPrivProtocolCombo.setSelectedIndex(1); updatePrivProtocols(1);
            targetPrivProtocolCombo.setSelectedIndex(1);
            newPrivPasswordField.setEnabled(true);
        }
        else if (up.getUser().getPrivacyProtocol().equals(Priv3DES.ID)) {
            operationPrivProtocolCombo.setSelectedIndex(2); updatePrivProtocols(2);
            targetPrivProtocolCombo.setSelectedIndex(2);
            newPrivPasswordField.setEnabled(true);
        }
        else if (up.getUser().getPrivacyProtocol().equals(PrivAES128.ID)) {
            operationPrivProtocolCombo.setSelectedIndex(3); updatePrivProtocols(3);
            targetPrivProtocolCombo.setSelectedIndex(3);
            newPrivPasswordField.setEnabled(true);
        }
        else if (up.getUser().getPrivacyProtocol().equals(PrivAES192.ID)) {
            operationPrivProtocolCombo.setSelectedIndex(4); updatePrivProtocols(4);
            targetPrivProtocolCombo.setSelectedIndex(4);
            newPrivPasswordField.setEnabled(true);
        }
        else if (up.getUser().getPrivacyProtocol().equals(PrivAES256.ID)) {
            operationPrivProtocolCombo.setSelectedIndex(5); updatePrivProtocols(5);
            targetPrivProtocolCombo.setSelectedIndex(5);
            newPrivPasswordField.setEnabled(true);
        }
        // A missing passphrase is shown as an empty field, which later counts as a valid match for
        // a null protocol in isPasswordValid.
        if (up.getUser().getAuthenticationPassphrase() != null) {
            operationAuthPasswordField.setText(up.getUser().getAuthenticationPassphrase().toString());
            operationAuthPasswordField.setToolTipText(null);
        }
        else {
            operationAuthPasswordField.setText("");
            operationAuthPasswordField.setToolTipText(null);
        }
        if (up.getUser().getPrivacyPassphrase() != null) {
            operationPrivPasswordField.setText(up.getUser().getPrivacyPassphrase().toString());
            operationPrivPasswordField.setToolTipText(null);
        }
        else {
            operationPrivPasswordField.setText("");
            operationPrivPasswordField.setToolTipText(null);
        }
        // The target list is reset to just this user, so by default the operation modifies the
        // same user; adding it as the first item selects it and runs the target-user listener.
        targetUserCombo.removeAllItems();
        targetUserCombo.addItem(user);
        // Copying the passphrases last undoes any clearing done by the combo listeners above, so
        // the target starts with the operation user's secrets.
        newAuthPasswordField.setText(operationAuthPasswordField.getText());
        newPrivPasswordField.setText(operationPrivPasswordField.getText());
        // Recomputed only after both password fields are final, so the event reflects the finished
        // state.
        updateReadyState();
    }

    /**
     * Ready only when both the auth pair and the privacy pair are consistent.
     */
    private void updateReadyState() {
        setReady(isPasswordValid(true) && isPasswordValid(false));
    }

    /**
     * A pair is valid when a protocol is chosen and its password is non-empty, or when no protocol
     * is chosen and the password is empty. For example, SHA-1 with "secret" is valid, SHA-1 with
     * an empty field is not, and "no authentication" with an empty field is valid.
     */
    private boolean isPasswordValid(boolean auth) {
        //noinspection SimplifiableIfStatement
        if (auth) {
            return (getAuthProtocolOid() != null && newAuthPasswordField.getText() != null && newAuthPasswordField.getText().length() > 0) ||
                    (getAuthProtocolOid() == null && (newAuthPasswordField.getText() == null ||
                            newAuthPasswordField.getText().length() == 0));
        }
        return (getPrivProtocolOid() != null && newPrivPasswordField.getText() != null && newPrivPasswordField.getText().length() > 0) ||
                (getPrivProtocolOid() == null && (newPrivPasswordField.getText() == null ||
                        newPrivPasswordField.getText().length() == 0));
    }

    /**
     * Stores the flag and notifies listeners every time, even if the value is unchanged; the event
     * carries this panel as its source and the new flag.
     */
    public void setReady(boolean ready) {
        this.ready = ready;
        fireWizardEvent(new WizardEvent(this, ready, false));
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Returns null when the combo has no selection.
     */
    final String getOperationUserName() {
        return (String)operationUserCombo.getSelectedItem();
    }

    /**
     * Looks up the selected name's profile and returns its UsmUser; this needs a selected name
     * that exists in users.
     */
    final UsmUser getOperationUser() {
        return ((UserProfile)users.get(getOperationUserName())).getUser();
    }

    /**
     * Returns the profile for the selected name, or null if the name is missing from users.
     */
    final UserProfile getOperationProfile() {
        return (UserProfile)users.get(getOperationUserName());
    }

    /**
     * Runs on every text insertion into a watched field. It checks the edited field's own protocol
     * for the new text, plus the consistency of the other pair, and sends the result straight to
     * setReady.
     */
    public void insertUpdate(DocumentEvent e) {
        boolean ok;
        // getLength is the inserted length, so normal typing or pasting takes this branch and
        // requires a protocol to be selected.
        if (e.getLength() > 0) {
            // For the auth field, readiness needs an auth protocol and a valid privacy pair. For
            // example, MD5 with "no privacy" and an empty privacy field becomes ready on the first
            // typed character.
            if (e.getDocument().equals(newAuthPasswordField.getDocument())) {
                ok = getAuthProtocolOid() != null && isPasswordValid(false);
            }
            else {
                ok = getPrivProtocolOid() != null && isPasswordValid(true);
            }
        }
        else {
            // A zero-length insert counts as an empty field, so it is acceptable only if the
            // field's protocol is "none".
            if (e.getDocument().equals(newAuthPasswordField.getDocument())) {
                ok = getAuthProtocolOid() == null && isPasswordValid(false);
            }
            else {
                ok = getPrivProtocolOid() == null && isPasswordValid(true);
            }
        }
        setReady(ok);
    }

    /**
     * Runs after text is removed and checks the document's remaining length, not the removed
     * length, to decide whether the field still holds a password.
     */
    public void removeUpdate(DocumentEvent e) {
        boolean ok;
        // While text remains, the field's protocol must be set. For example, deleting the last
        // character under SHA-1 leaves length 0 and takes the else branch, where a non-null OID
        // makes the result false.
        if (e.getDocument().getLength() > 0) {
            if (e.getDocument().equals(newAuthPasswordField.getDocument())) {
                ok = getAuthProtocolOid() != null && isPasswordValid(false);
            }
            else {
                ok = getPrivProtocolOid() != null && isPasswordValid(true);
            }
        }
        else {
            // An emptied field is acceptable only when its protocol is "none", and the other pair
            // must still be valid.
            if (e.getDocument().equals(newAuthPasswordField.getDocument())) {
                ok = getAuthProtocolOid() == null && isPasswordValid(false);
            }
            else {
                ok = getPrivProtocolOid() == null && isPasswordValid(true);
            }
        }
        setReady(ok);
    }

    private OID getPrivProtocolOid() {
        // Indices 1 to 7 map to a protocol ID. Any other index, including -1 when nothing is
        // selected, returns null, and the readiness checks treat null as no privacy.
        switch (targetPrivProtocolCombo.getSelectedIndex()) {
            case 0:
                return null;
            case 1:
                return PrivDES.ID;
            case 2:
                return Priv3DES.ID;
            case 3:
                return PrivAES128.ID;
            case 4:
                return PrivAES192.ID;
            case 5:
                return PrivAES256.ID;
            case 6:
                return PrivAES192With3DESKeyExtension.ID;
            case 7:
                return PrivAES256With3DESKeyExtension.ID;
        }
        return null;
    }

    /**
     * Indices 1 to 6 follow AUTH_PROTOCOL_NAMES; index 0, and -1 when nothing is selected, give
     * null, which the rest of the panel treats as no authentication.
     */
    private OID getAuthProtocolOid() {
        switch (targetAuthProtocolCombo.getSelectedIndex()) {
            case 0:
                return null;
            case 1:
                return AuthMD5.ID;
            case 2:
                return AuthSHA.ID;
            case 3:
                return AuthHMAC128SHA224.ID;
            case 4:
                return AuthHMAC192SHA256.ID;
            case 5:
                return AuthHMAC256SHA384.ID;
            case 6:
                return AuthHMAC384SHA512.ID;
        }
        return null;
    }

    /**
     * Attribute changes do not alter the password text, so readiness is left as it is.
     */
    public void changedUpdate(DocumentEvent e) {
    }

    /**
     * The raw field text, which may be empty or differ from the operation user's name.
     */
    public String getNewSecurityName() {
        return newSecurityNameField.getText();
    }

    /**
     * True unless the do-not-modify box is ticked.
     */
    final boolean shouldModifyOperationUser() {
        //noinspection SimplifiableIfStatement
        if (!doNotModifyCheckBox.isSelected()) {
            return true;
        }
        return false;
    }

    /**
     * Reflects the checkbox, which starts selected.
     */
    public boolean isCopyVacmGroup() {
        return copyVacmGroupCheckBox.isSelected();
    }

    /**
     * Objects.toString turns a missing selection into null instead of the string "null".
     */
    final String getTargetUserName() {
        return Objects.toString(targetUserCombo.getSelectedItem(), null);
    }

    /**
     * Builds the target profile from the current field values: the target combo's item as profile
     * name, the new security name, and each protocol OID from the combo index with its password.
     * Empty passwords are still wrapped in an OctetString even when the matching OID is null.
     */
    final UserProfile buildTargetProfile() {
        return new UserProfile((String)targetUserCombo.getSelectedItem(),
                new UsmUser(new OctetString(newSecurityNameField.getText()),
                        getAuthProtocolOid(),
                        new OctetString(newAuthPasswordField.getText()),
                        getPrivProtocolOid(),
                        new OctetString(newPrivPasswordField.getText())));
    }

    /**
     * Blank or whitespace-only input means no engine ID, so null is returned; for example, "   "
     * trims to length 0.
     */
    final byte[] getEngineIdBytes() {
        if (engineIdField.getText().trim().length() == 0) {
            return null;
        }
        // Parsing is delegated to OctetTextField; if it gives null, this returns null as well, the
        // same as blank input.
        OctetString engineId = OctetTextField.getOctetString(engineIdField.getText());
        if (engineId == null) {
            return null;
        }
        return engineId.getValue();
    }

    /**
     * Passes whether the box is now selected to OctetStringField.showSecrets for each of the four
     * password fields, operation and target alike.
     */
    public void showSecret_itemStateChanged(ItemEvent e) {
        boolean show = e.getStateChange() == e.SELECTED;
        OctetStringField.showSecrets(newPrivPasswordField, show);
        OctetStringField.showSecrets(newAuthPasswordField, show);
        OctetStringField.showSecrets(operationAuthPasswordField, show);
        OctetStringField.showSecrets(operationPrivPasswordField, show);
    }

    /**
     * Removes by replacing the list with a copy that lacks the listener, so an event loop already
     * in progress keeps its own snapshot.
     */
    public synchronized void removeWizardListener(WizardListener l) {
        if ((wizardListeners != null) && wizardListeners.contains(l)) {
            Vector v = (Vector)wizardListeners.clone();
            v.removeElement(l);
            wizardListeners = v;
        }
    }

    /**
     * Adds a listener at most once, copying the current list (or starting one of capacity 2) and
     * publishing the copy only when something was added.
     */
    final synchronized void addWizardListener(WizardListener l) {
        Vector v = wizardListeners == null ? new Vector(2) : (Vector)wizardListeners.clone();
        if (!v.contains(l)) {
            v.addElement(l);
            wizardListeners = v;
        }
    }

    /**
     * Reads the list reference once and loops over that snapshot, so listeners added or removed
     * during dispatch take effect from the next event.
     */
    private void fireWizardEvent(WizardEvent event) {
        if (wizardListeners != null) {
            Vector listeners = wizardListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                WizardListener wl = (WizardListener)listeners.elementAt(i);
                wl.updateWizardState(event);
            }
        }
    }

    /**
     * Asks each registered listener to pack, using the same snapshot loop as fireWizardEvent.
     */
    @SuppressWarnings("unused")
    protected void firePack() {
        if (wizardListeners != null) {
            Vector listeners = wizardListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                WizardListener wl = (WizardListener)listeners.elementAt(i);
                wl.pack();
            }
        }
    }

    /**
     * Item listener for the show-secrets box that forwards each event to the panel it was built
     * with.
     */
    final class ShowSecretsListener implements java.awt.event.ItemListener {
        private ChangePasswordPanel panel;

        ShowSecretsListener(ChangePasswordPanel panel) {
            this.panel = panel;
        }

        public final void itemStateChanged(ItemEvent e) {
            panel.showSecret_itemStateChanged(e);
        }
    }

}
