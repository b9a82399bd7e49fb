/*
 * Provides a Swing preferences page for editing the server secret that is stored under the
 * "mibexplorer.server.secret" key of the user config file. The constructor places a label, a
 * password field and a show checkbox in one GridBag row, and the checkbox events are routed to
 * hideSecret_itemStateChanged, which switches the field between masked and readable.
 * loadProperties fills the field from the config, and saveProperties writes it back. Both choose
 * between encrypted and plain storage by whether the config has a master key.
 */
package com.taldatec.explorer.cfg;

import com.taldatec.common.PreferencesItem;
import com.taldatec.explorer.TargetConfiguration;
import com.taldatec.util.PropertyEncrypter;
import com.taldatec.util.UserConfigFile;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.snmp4j.smi.OctetString;

public class ServerSettings extends JPanel implements PreferencesItem {
    private GridBagLayout layout = new GridBagLayout();
    private JLabel secretLabel = new JLabel();
    private JPasswordField secretField = new JPasswordField();
    private JCheckBox showSecretCheckBox = new JCheckBox();

    public ServerSettings() {
        try {
            setLayout(layout);
            secretLabel.setText("Server Secret:");
            showSecretCheckBox.setText("Show Secrect");
            showSecretCheckBox.addItemListener(
                    new ItemListener() {
                    	public void itemStateChanged(ItemEvent e) {
                            hideSecret_itemStateChanged(e);
                        }
                    }
            );
            // The label sits in column 0, the field in column 1 and the checkbox in column 2. Only
            // the field has weightx 1.0 and HORIZONTAL fill, so it takes all extra width. weighty
            // 1.0 with NORTH anchors keeps the row at the top of a taller panel.
            add(secretLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
            add(secretField, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 0), 0, 0));
            add(showSecretCheckBox, new GridBagConstraints(2, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        }
        catch (Exception ex) {
            // A layout failure is only printed, and the panel is still returned, possibly
            // incomplete.
            ex.printStackTrace();
        }
    }

    public JPanel getPanel() {
        return this;
    }

    public String getShortTitle() {
        return "Server";
    }

    public String getTitle() {
        return "Server Settings";
    }

    public String getDescription() {
        return "The server secret is used by MIB Explorer monitor server processes to authorize client " +
                "connections. The server process can be configured by using the -accept command line " +
                "option to accept additional clients with other secret(s). " +
                "If the -accept option is not used, clients are authorized by the server's secret only.";
    }

    public String getTooltip() {
        return "";
    }

    /**
     * With a master key the secret is stored encrypted as a hex string; without one it is stored
     * as plain text. loadProperties decrypts only when a master key is set and the stored value contains a '#'.
     */
    public void saveProperties(UserConfigFile cfg) {
        if (cfg.getMasterKey() != null) {
            cfg.put("mibexplorer.server.secret",
                    TargetConfiguration.encryptPassphraseToHexString(
                            new PropertyEncrypter(cfg),
                            cfg,
                            new OctetString(new String(secretField.getPassword())))
            );
        }
        else {
            cfg.put("mibexplorer.server.secret", new String(secretField.getPassword()));
        }
    }

    /**
     * No validation is done, so an empty secret is accepted and saved.
     */
    public boolean isOK() {
        return true;
    }

    public void loadProperties(UserConfigFile cfg) {
        // A missing key gives an empty string, so the contains check never sees null and the field
        // is cleared.
        String secret = cfg.get("mibexplorer.server.secret", "");
        if (cfg.getMasterKey() != null && secret.contains("#")) {
            PropertyEncrypter encrypter = new PropertyEncrypter(cfg);
            // Decryption returns a hex string; OctetString.fromHexString turns it back into the
            // passphrase bytes, and toString makes them text for the field.
            secret = OctetString.fromHexString(TargetConfiguration.decryptPassphraseToHexString(encrypter, cfg, secret)).toString();
        }
        secretField.setText(secret);
    }

    public void hideSecret_itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            // Echo char 0 makes the JPasswordField show the typed characters. Unchecking fires
            // DESELECTED, which restores '*' masking.
            secretField.setEchoChar((char)0);
        }
        else {
            secretField.setEchoChar('*');
        }
    }
}
