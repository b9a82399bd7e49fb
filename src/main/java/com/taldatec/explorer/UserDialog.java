/*
 * A Swing dialog for creating or editing an SNMPv3 USM user profile. The constructor copies a
 * given UserProfile into text fields and two protocol combo boxes, turning protocol OIDs into
 * combo indexes, and then registers the dialog as item listener so that changing a protocol
 * enables or disables the matching passphrase inputs. Save rejects an empty name or one already
 * present as a key in the shared users Hashtable, turns the combo indexes back into snmp4j
 * protocol OIDs and stores a new UserProfile before disposing the dialog. Callers read the outcome
 * through getUser, which yields the original profile unless Save succeeded.
 */
package com.taldatec.explorer;

import com.taldatec.snmp.UserProfile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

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
 * Implements ItemListener itself so both protocol combo boxes report to the single
 * itemStateChanged method, which tells them apart by event source.
 */
public class UserDialog extends JDialog implements ItemListener {

    JPanel panelMain = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanelSouth = new JPanel();
    JPanel jPanel1 = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel jPanel2 = new JPanel();
    BorderLayout borderLayout3 = new BorderLayout();
    Border border1;
    JPanel jPanelButtons = new JPanel();
    JButton jButtonSave = new JButton();
    FlowLayout flowLayout1 = new FlowLayout();
    JButton jButtonCancel = new JButton();
    JPanel jPanelCenter = new JPanel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel jLabelUser = new JLabel();
    JTextField jTextFieldUser = new JTextField();
    JLabel jLabelAuthProtocol = new JLabel();
    JComboBox jComboBoxAuthProtocol = new JComboBox();
    JLabel jLabelAuthPassphrase = new JLabel();
    JTextField jTextFieldAuthPassphrase = new JTextField();
    JLabel jLabelPrivProtocol = new JLabel();
    JComboBox jComboBoxPrivProtocol = new JComboBox();
    JLabel jLabelPrivPassphrase = new JLabel();
    JTextField jTextFieldPrivPassphrase = new JTextField();

    /**
     * Seeds the form fields and is returned by getUser when the dialog closes without a successful
     * save.
     */
    private UserProfile originalProfile;
    /**
     * Stays null until Save passes both name checks, so a null here means the dialog was cancelled
     * or closed.
     */
    private UserProfile savedProfile = null;
    /**
     * Only keys matter: Save treats any non-null value stored under the typed name as a duplicate.
     */
    private Hashtable existingUsers;
    private Frame parentFrame;
    JLabel jLabelSecName = new JLabel();
    JTextField jTextFieldSecName = new JTextField();

    public UserDialog(UserProfile profile, Hashtable users,
                      Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        this.existingUsers = users;
        this.originalProfile = profile;
        parentFrame = frame;
        // Item order is coupled to the index switches below and in the Save handler, where index 0
        // means a null protocol OID; the "no authentication" and "no privacy" strings are also
        // compared literally in updateAuthEnabled and updatePrivEnabled.
        jComboBoxAuthProtocol.addItem("no authentication");
        jComboBoxAuthProtocol.addItem("MD5");
        jComboBoxAuthProtocol.addItem("SHA");
        jComboBoxPrivProtocol.addItem("no privacy");
        jComboBoxPrivProtocol.addItem("DES");
        jComboBoxPrivProtocol.addItem("AES128");
        jComboBoxPrivProtocol.addItem("AES192");
        jComboBoxPrivProtocol.addItem("AES256");
        // The layout must be built before pack can size the dialog; any exception is only printed
        // and construction continues.
        try {
          jbInit();
          pack();
        }
        catch(Exception e) {
          e.printStackTrace();
        }
        // A null OID selects index 0; an OID matching none of the listed IDs leaves the combo on
        // its first added item, so Save would then write a null protocol.
        if (profile.getUser().getAuthenticationProtocol() == null) {
          jComboBoxAuthProtocol.setSelectedIndex(0);
        }
        else if (profile.getUser().getAuthenticationProtocol().equals(AuthMD5.ID)) {
          jComboBoxAuthProtocol.setSelectedIndex(1);
        }
        else if (profile.getUser().getAuthenticationProtocol().equals(AuthSHA.ID)) {
          jComboBoxAuthProtocol.setSelectedIndex(2);
        }
        if (profile.getUser().getPrivacyProtocol() == null) {
          jComboBoxPrivProtocol.setSelectedIndex(0);
        }
        else if (profile.getUser().getPrivacyProtocol().equals(PrivDES.ID)) {
          jComboBoxPrivProtocol.setSelectedIndex(1);
        }
        else if (profile.getUser().getPrivacyProtocol().equals(PrivAES128.ID)) {
          jComboBoxPrivProtocol.setSelectedIndex(2);
        }
        else if (profile.getUser().getPrivacyProtocol().equals(PrivAES192.ID)) {
          jComboBoxPrivProtocol.setSelectedIndex(3);
        }
        else if (profile.getUser().getPrivacyProtocol().equals(PrivAES256.ID)) {
          jComboBoxPrivProtocol.setSelectedIndex(4);
        }
        jTextFieldUser.setText(profile.getName());
        jTextFieldSecName.setText(profile.getUser().getSecurityName().toString());
        jTextFieldAuthPassphrase.setText(profile.getUser().getAuthenticationPassphrase().toString());
        jTextFieldPrivPassphrase.setText(profile.getUser().getPrivacyPassphrase().toString());
        // Listeners are attached only after the initial selections, so the setSelectedIndex calls
        // above fire no item events; the enabled state is instead set once by the direct call that
        // follows.
        jComboBoxAuthProtocol.addItemListener(this);
        jComboBoxPrivProtocol.addItemListener(this);
        updateAuthEnabled((String)jComboBoxAuthProtocol.getSelectedItem());
    }

    /**
     * Starts from an empty name, security name and passphrases with null protocols, no users
     * table, no owner frame, an empty title and non-modal.
     */
    public UserDialog() {
      this(new UserProfile("", new UsmUser(new OctetString(""), null, new OctetString(""),
                                           null, new OctetString(""))),
           null, null, "", false);
    }

    /**
     * Builds a main panel with a grid form in the center and a south strip holding a thin
     * separator above right-aligned Save and Cancel buttons.
     */
    void jbInit() throws Exception {
        border1 = new EtchedBorder(EtchedBorder.RAISED, Color.white,new Color(142, 142, 142));
        panelMain.setLayout(borderLayout1);
        jPanelSouth.setLayout(borderLayout2);
        jPanel1.setLayout(borderLayout3);
        jPanel2.setBorder(border1);
        // Zero preferred width and 2 pixels of height make the etched panel act as a horizontal
        // rule across the button strip.
        jPanel2.setPreferredSize(new Dimension(0, 2));
        jButtonSave.setText("Save");
        jButtonSave.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            jButtonSave_actionPerformed(e);
          }
        });
        jPanelButtons.setLayout(flowLayout1);
        flowLayout1.setAlignment(FlowLayout.RIGHT);
        flowLayout1.setHgap(10);
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            jButtonCancel_actionPerformed(e);
          }
        });
        jPanelCenter.setLayout(gridBagLayout1);
        jLabelUser.setText("User:");
        jLabelAuthProtocol.setText("Authentication Protocol:");
        jLabelAuthPassphrase.setText("Authentication Passphrase:");
        jLabelPrivProtocol.setText("Privacy Protocol:");
        jLabelPrivPassphrase.setText("Privacy Passphrase:");
        jLabelSecName.setText("Security Name:");
        jTextFieldUser.setColumns(30);
        this.getContentPane().add(panelMain);
        panelMain.add(jPanelSouth, BorderLayout.SOUTH);
        jPanelSouth.add(jPanel1, BorderLayout.CENTER);
        jPanel1.add(jPanel2, BorderLayout.NORTH);
        jPanel1.add(jPanelButtons, BorderLayout.CENTER);
        jPanelButtons.add(jButtonSave, null);
        jPanelButtons.add(jButtonCancel, null);
        panelMain.add(jPanelCenter, BorderLayout.CENTER);
        // Form rows are 0 user, 1 security name, 2 authentication protocol, 4 authentication
        // passphrase, 5 privacy protocol, 6 privacy passphrase; nothing occupies row 3. Column 1
        // has weightx 1.0, so the inputs absorb any extra width.
        jPanelCenter.add(jLabelUser, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        jPanelCenter.add(jLabelAuthProtocol, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        jPanelCenter.add(jComboBoxAuthProtocol, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        jPanelCenter.add(jTextFieldUser, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        jPanelCenter.add(jLabelAuthPassphrase, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        jPanelCenter.add(jTextFieldAuthPassphrase, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        jPanelCenter.add(jLabelPrivProtocol, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        jPanelCenter.add(jComboBoxPrivProtocol, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        jPanelCenter.add(jLabelPrivPassphrase, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        jPanelCenter.add(jTextFieldPrivPassphrase, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        jPanelCenter.add(jLabelSecName, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        jPanelCenter.add(jTextFieldSecName, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
}

    /**
     * Validates the name, builds a fresh UsmUser from the current inputs and closes; on a failed
     * check an error box is shown and the dialog stays open with savedProfile unchanged.
     */
    void jButtonSave_actionPerformed(ActionEvent e) {
      if (jTextFieldUser.getText().length() == 0) {
        JOptionPane.showMessageDialog(this,
                                      new String[] {
                                      "An user name cannot be an empty string!",
                                      "Please enter another user name before saving."},
                                      "Empty User Name", JOptionPane.ERROR_MESSAGE);
        return;
      }
      // Compared exactly as typed, so "admin" and "Admin" count as different names.
      if ( existingUsers.get(jTextFieldUser.getText()) != null) {
        JOptionPane.showMessageDialog(this,
                                      new String[] {
                                      "A user with name '"+jTextFieldUser.getText()+"' already exists!",
                                      "Please enter another user name before saving."},
                                      "Duplicate User Name", JOptionPane.ERROR_MESSAGE);
        return;
      }
      OID authProtocol = null;
      // The default branch covers index 0 and also -1 for no selection, both leaving the protocol
      // null.
      switch (jComboBoxAuthProtocol.getSelectedIndex())  {
        case 1 : authProtocol = AuthMD5.ID; break;
        case 2 : authProtocol = AuthSHA.ID; break;
        default: break;
      }
      OID privProtocol = null;
      switch (jComboBoxPrivProtocol.getSelectedIndex())  {
        case 1 : privProtocol = PrivDES.ID; break;
        case 2 : privProtocol = PrivAES128.ID; break;
        case 3 : privProtocol = PrivAES192.ID; break;
        case 4 : privProtocol = PrivAES256.ID; break;
        default: break;
      }
      // Text from disabled fields is read too, so a passphrase typed before choosing "no
      // authentication" still goes into the UsmUser alongside a null protocol.
      savedProfile = new UserProfile(jTextFieldUser.getText(),
                                     new UsmUser(new OctetString(jTextFieldSecName.getText()),
                                                 authProtocol,
                                                 new OctetString(jTextFieldAuthPassphrase.getText()),
                                                 privProtocol,
                                                 new OctetString(jTextFieldPrivPassphrase.getText())));
      // For a modal dialog, disposing lets the caller's blocking setVisible call return so it can
      // call getUser.
      dispose();
    }

    void jButtonCancel_actionPerformed(ActionEvent e) {
      // Leaves savedProfile null, so getUser returns the original profile untouched.
      dispose();
    }

    /**
     * Never returns null as long as a profile was passed in, because savedProfile is only
     * consulted once Save has set it.
     */
    public UserProfile getUser() {
      if (savedProfile == null) {
        return originalProfile;
      }
      else {
        return savedProfile;
      }
    }

    /**
     * Without authentication the privacy combo and both passphrase fields are disabled, since
     * privacy is offered only together with authentication. With a protocol chosen, the privacy
     * passphrase follows the current privacy selection; for example switching from "no
     * authentication" to "MD5" while "DES" is shown enables the authentication field, the privacy
     * combo and the privacy passphrase.
     */
    private void updateAuthEnabled(String selection) {
      if (selection == null || selection.equals("no authentication")) {
        jTextFieldAuthPassphrase.setEnabled(false);
        jTextFieldPrivPassphrase.setEnabled(false);
        jComboBoxPrivProtocol.setEnabled(false);
      }
      else {
        jTextFieldAuthPassphrase.setEnabled(true);
        jComboBoxPrivProtocol.setEnabled(true);
        updatePrivEnabled((String)jComboBoxPrivProtocol.getSelectedItem());
      }
    }

    /**
     * Touches only the privacy passphrase field and ignores the authentication choice, relying on
     * updateAuthEnabled to disable everything when authentication is off.
     */
    private void updatePrivEnabled(String selection) {
      if (selection.equals("no privacy")) {
        jTextFieldPrivPassphrase.setEnabled(false);
      }
      else {
        jTextFieldPrivPassphrase.setEnabled(true);
      }
    }

    /**
     * A JComboBox change fires a DESELECTED event for the old item and a SELECTED event for the
     * new one; only SELECTED is handled, and getItem then gives the newly chosen label string.
     */
    public void itemStateChanged(ItemEvent e) {
      if (e.getSource().equals(jComboBoxAuthProtocol)) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          updateAuthEnabled((String)e.getItem());
        }
      }
      else if (e.getSource().equals(jComboBoxPrivProtocol)) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          updatePrivEnabled((String)e.getItem());
        }
      }
    }
}
