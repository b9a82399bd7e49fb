/*
 * Preferences panel that lets the user choose a TLS protocol version plus a key store file and a
 * trust store file, each with a password, and stores these in a user config file. loadProperties
 * fills the widgets from the config and falls back to the javax.net.ssl system properties.
 * saveProperties writes the values back and encrypts both passwords when the config has a master
 * key. The getters read the widgets at call time and substitute system properties for empty
 * values. The isOK checks and the Test buttons use those values to try loading the files as JKS
 * key stores.
 */
package com.taldatec.explorer.cfg;

import com.taldatec.common.FilePanel;
import com.taldatec.common.PreferencesItem;
import com.taldatec.commons.ui.OctetStringField;
import com.taldatec.explorer.TargetConfiguration;
import com.taldatec.util.PropertyEncrypter;
import com.taldatec.util.UserConfigFile;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.snmp4j.smi.OctetString;

/**
 * Settings are held only in the Swing widgets, so every getter reflects the current screen
 * contents rather than the last saved config.
 */
public class TransportProtocolSettingsTLS
    extends JPanel implements PreferencesItem, TransportProtocolStoreSettings
{
  private GridBagLayout layout = new GridBagLayout();
  private JLabel keyStoreFileLabel = new JLabel();
  private JLabel trustStoreFileLabel = new JLabel();
  private JLabel tlsVersionLabel = new JLabel();

  private FilePanel keyStorePanel = new FilePanel();
  private JLabel keyStorePasswordLabel = new JLabel();
  private FilePanel trustStorePanel = new FilePanel();
  private JLabel trustStorePasswordLabel = new JLabel();
  private JPasswordField keyStorePasswordField = new JPasswordField();
  private JPasswordField trustStorePasswordField = new JPasswordField();
  private JCheckBox showPasswordCheckBox = new JCheckBox();
  /**
   * The test actions are inner classes; creating them in field initializers captures this panel
   * before the constructor body runs, and they touch it only when clicked.
   */
  private JButton keyStoreTestButton = new JButton(new KeyStoreTestAction());
  private JButton trustStoreTestButton = new JButton(new TrustStoreTestAction());

  /**
   * The first of the three items added in the constructor becomes the selection until
   * loadProperties selects another.
   */
  private JComboBox<String> tlsVersionComboBox = new JComboBox<>();

  public TransportProtocolSettingsTLS() {
    keyStorePanel.setLabelText(null);
    // The FilePanel default path is javax.net.ssl.keyStore, or an empty string when it is unset;
    // the trust store panel below uses javax.net.ssl.trustStore the same way.
    keyStorePanel.setDefaultPath(System.getProperty("javax.net.ssl.keyStore", ""));
    keyStorePanel.setEnabled(true);
    keyStorePanel.setMode(FilePanel.MODE_OPEN);
    keyStorePanel.setPathTextEnabled(true);
    trustStorePanel.setLabelText(null);
    trustStorePanel.setDefaultPath(System.getProperty("javax.net.ssl.trustStore", ""));
    trustStorePanel.setEnabled(true);
    trustStorePanel.setMode(FilePanel.MODE_OPEN);
    trustStorePanel.setPathTextEnabled(true);

    // The combo box is not made editable, so only these three strings can be selected and an
    // unknown stored version cannot replace the selection.
    tlsVersionComboBox.addItem("TLSv1");
    tlsVersionComboBox.addItem("TLSv1.1");
    tlsVersionComboBox.addItem("TLSv1.2");

    // Exceptions from jbInit are printed and dropped, so construction never fails, but the layout
    // may be incomplete.
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Lays out six grid rows: labels in column 0, the version box, file panels and password fields
   * in column 1, and the Test buttons and check box in column 2.
   */
  void jbInit() throws Exception {
    this.setLayout(layout);
    keyStoreFileLabel.setText("Key Store File:");
    tlsVersionLabel.setText("TLS Version:");
    keyStorePasswordLabel.setText("Key Store Password:");
    trustStoreFileLabel.setText("Trust Store File:");
    trustStorePasswordLabel.setText("Trust Store Password:");
    showPasswordCheckBox.setText("Show Password");
    showPasswordCheckBox.addItemListener(new TlsSecretToggleListener(this));
    this.add(tlsVersionLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(10, 10, 10, 10), 0, 0));
    this.add(tlsVersionComboBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(10, 10, 10, 10), 0, 0));
    this.add(keyStoreFileLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(10, 10, 10, 10), 0, 0));
    // Zero insets and weightx 1.0 let the file panel fill its cell and share spare width with the
    // Test button beside it.
    this.add(keyStorePanel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 0, 0), 0, 0));
    this.add(keyStoreTestButton, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0,
                                                        GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
                                                        new Insets(10, 10, 10, 10), 0, 0));
    // weighty 1.0 here and on rows 4 and 5 puts any extra height into the password and check box
    // rows, keeping the file rows compact.
    this.add(keyStorePasswordLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(10, 10, 10, 10), 0, 0));
    this.add(keyStorePasswordField, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0,
        GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
        new Insets(10, 10, 10, 0), 0, 0));
    this.add(trustStoreFileLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(10, 10, 10, 10), 0, 0));
    this.add(trustStorePanel, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 0, 0), 0, 0));
    this.add(trustStoreTestButton, new GridBagConstraints(2, 3, 1, 1, 1.0, 0.0,
        GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
        new Insets(10, 10, 10, 10), 0, 0));
    this.add(trustStorePasswordLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 1.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(10, 10, 10, 10), 0, 0));
    this.add(trustStorePasswordField, new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0,
        GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
        new Insets(10, 10, 10, 0), 0, 0));
    this.add(showPasswordCheckBox, new GridBagConstraints(2, 5, 1, 1, 0.0, 1.0,
        GridBagConstraints.NORTH, GridBagConstraints.NONE,
        new Insets(10, 10, 10, 10), 0, 0));
  }

  final class KeyStoreTestAction extends AbstractAction {

    private TransportProtocolSettingsTLS owner;

    /**
     * Sets the button text to Test and keeps the enclosing panel as the dialog parent.
     */
    public KeyStoreTestAction() {
      super("Test");
      owner = TransportProtocolSettingsTLS.this;
    }

    public final void actionPerformed(ActionEvent e) {
      if (!owner.isOK()) {
        JOptionPane.showMessageDialog(owner, new String[] { "Key store file",
            "'"+owner.getKeyStore()+"'", "could not be loaded!" }, "Key Store Error",
            JOptionPane.ERROR_MESSAGE);
      }
      else {
        JOptionPane.showMessageDialog(owner, new String[] { "Key store file",
            "'"+owner.getKeyStore()+"'", "successfully loaded." }, "Key Store OK",
            JOptionPane.INFORMATION_MESSAGE);
      }

    }
  }

  /**
   * Checks only the trust store and reports its resolved path, which prints as 'null' when neither
   * the panel nor javax.net.ssl.trustStore gives one.
   */
  final class TrustStoreTestAction extends AbstractAction {

    private TransportProtocolSettingsTLS owner;

    public TrustStoreTestAction() {
      super("Test");
      owner = TransportProtocolSettingsTLS.this;
    }

    public final void actionPerformed(ActionEvent e) {
      if (!owner.isOKTrustStore()) {
        JOptionPane.showMessageDialog(owner, new String[] { "Trust store file",
                                      "'"+owner.getTrustStore()+"'", "could not be loaded!" }, "Trust Store Error",
                                      JOptionPane.ERROR_MESSAGE);
      }
      else {
        JOptionPane.showMessageDialog(owner, new String[] { "Trust store file",
                                      "'"+owner.getTrustStore()+"'", "successfully loaded." }, "Trust Store OK",
                                      JOptionPane.INFORMATION_MESSAGE);
      }

    }
  }

  @Override
  public JPanel getPanel() {
    return this;
  }

  public String getShortTitle() {
    return "TLS Security";
  }

  public String getTitle() {
    return "TLS Security Settings";
  }

  public String getDescription() {
    return "The TLS transport mapping (TLSTM) as defined by RFC 5953 uses certificate keys "+
        "for server and client authentication. Thus server (agent) and client (MIB Explorer) "+
        "need certificates (keys) to be able to exchange SNMP messages over TLS "+
        "(SSL v3.1 or later).\n"+
        "Here the Java key store file and the password to access it can be configured. "+
        "By leaving the configuration empty, both values are read from the 'javax.net.ssl.keyStore' "+
        "and 'javax.net.ssl.keyStorePassword' system properties which can be configured on "+
        "the command line with the Java -D option.\n"+
        "\n"+
        "NOTE: The key store password is stored in plain text in your config file if set here!";
  }

  public String getTooltip() {
    return "";
  }

  /**
   * Stores both passwords, both file paths and the selected version under
   * mibexplorer.transport.tls keys. The passwords are encrypted only when the config has a master
   * key; otherwise the raw field text is written, so an empty field becomes an empty string.
   */
  public void saveProperties(UserConfigFile config)
  {
    if (config.getMasterKey() != null) {
      PropertyEncrypter encrypter = new PropertyEncrypter(config);
      // The field text is wrapped as an OctetString and encrypted through TargetConfiguration, and
      // its returned string replaces the clear text in the config.
      String pwd = TargetConfiguration.encryptPassphraseToHexString(encrypter, config,
                   new OctetString(new String(keyStorePasswordField.getPassword())));
      config.put("mibexplorer.transport.tls.keyStore.password", pwd);
    } else {
      config.put("mibexplorer.transport.tls.keyStore.password",
               new String(keyStorePasswordField.getPassword()));
    }
    config.put("mibexplorer.transport.tls.keyStore.file",
               new String(keyStorePanel.getPath()));
    config.put("mibexplorer.transport.tls.trustStore.file",
               trustStorePanel.getPath());
    if (config.getMasterKey() != null) {
      PropertyEncrypter encrypter = new PropertyEncrypter(config);
      String pwd = TargetConfiguration.encryptPassphraseToHexString(encrypter, config,
          new OctetString(new String(trustStorePasswordField.getPassword())));
      config.put("mibexplorer.transport.tls.trustStore.password", pwd);
    } else {
      config.put("mibexplorer.transport.tls.trustStore.password",
                 new String(trustStorePasswordField.getPassword()));
    }
    config.put("mibexplorer.transport.tls.trustStore.file",
               trustStorePanel.getPath());
    config.put("mibexplorer.transport.tls.version", (String)tlsVersionComboBox.getSelectedItem());
  }

  /**
   * Requires both stores to load; if the key store fails, the trust store is not attempted.
   */
  public boolean isOK() {
    return isOKKeyStore() && isOKTrustStore();
  }

  /**
   * Resolves the path and password through the getters and loads the file as JKS. A missing file,
   * a wrong password or a bad format each end in false, not an exception.
   */
  public boolean isOKKeyStore() {
    try {
      KeyStore ks = KeyStore.getInstance("JKS");
      // Null here means the panel is empty and javax.net.ssl.keyStore is unset.
      if (getKeyStore() == null) {
        return false;
      }
      // The stream is closed by try-with-resources even when load throws.
      try (FileInputStream in = new FileInputStream(getKeyStore())) {
        // With an empty field and no javax.net.ssl.keyStorePassword, the password is null and
        // KeyStore.load skips the integrity check.
        ks.load(in, getKeyStorePassword() != null ?
                getKeyStorePassword().toCharArray() : null);
      }
      return true;
    }
    catch (KeyStoreException ke) {
      return false;
    }
    catch (CertificateException ce) {
      return false;
    }
    catch (NoSuchAlgorithmException nse) {
      return false;
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Mirrors isOKKeyStore for the trust store path and password.
   */
  public boolean isOKTrustStore() {
    try {
      KeyStore ks = KeyStore.getInstance("JKS");
      if (getTrustStore() == null) {
        return false;
      }
      try (FileInputStream in = new FileInputStream(getTrustStore())) {
        ks.load(in, getTrustStorePassword() != null ?
                getTrustStorePassword().toCharArray() : null);
      }
      return true;
    }
    catch (KeyStoreException ke) {
      return false;
    }
    catch (CertificateException ce) {
      return false;
    }
    catch (NoSuchAlgorithmException nse) {
      return false;
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Falls back to javax.net.ssl.keyStore for a null or empty path; returns null when that is unset
   * as well.
   */
  public String getKeyStore() {
    String s = keyStorePanel.getPath();
    if ((s == null) || (s.length() == 0)) {
      s = System.getProperty("javax.net.ssl.keyStore");
    }
    return s;
  }

  /**
   * An empty field yields "", which triggers the javax.net.ssl.keyStorePassword fallback; the
   * result is null if that property is unset.
   */
  public String getKeyStorePassword() {
    String s = new String(keyStorePasswordField.getPassword());
    if (s.length() == 0) {
      s = System.getProperty("javax.net.ssl.keyStorePassword");
    }
    return s;
  }

  /**
   * Same fallback rule as getKeyStore, with javax.net.ssl.trustStore.
   */
  public String getTrustStore() {
    String s = trustStorePanel.getPath();
    if ((s == null) || (s.length() == 0)) {
      s = System.getProperty("javax.net.ssl.trustStore");
    }
    return s;
  }

  /**
   * Same fallback rule as getKeyStorePassword, with javax.net.ssl.trustStorePassword.
   */
  public String getTrustStorePassword() {
    String s = new String(trustStorePasswordField.getPassword());
    if (s.length() == 0) {
      s = System.getProperty("javax.net.ssl.trustStorePassword");
    }
    return s;
  }

  public String getTlsVersion() {
    return (String)tlsVersionComboBox.getSelectedItem();
  }

  /**
   * Restores the version, then each store's password and path. For a missing key, the default is
   * the matching system property, or an empty string when that is unset.
   */
  public void loadProperties(UserConfigFile config)
  {
    // TLSv1.2 is chosen when the key is absent; an unrecognised stored string leaves the current
    // selection as it was.
    tlsVersionComboBox.setSelectedItem(config.get("mibexplorer.transport.tls.version", "TLSv1.2"));
    String encSec = config.get("mibexplorer.transport.tls.keyStore.password",
                               System.getProperty("javax.net.ssl.keyStorePassword", ""));
    // Decryption is attempted only with a master key and a value containing '#'; any other value,
    // such as clear text saved without a master key, goes into the field unchanged.
    if (config.getMasterKey() != null && encSec.contains("#")) {
      PropertyEncrypter encrypter = new PropertyEncrypter(config);
      // The decrypted passphrase arrives as hex, is parsed into an OctetString and set as the
      // field text in its string form.
      String hex = TargetConfiguration.decryptPassphraseToHexString(encrypter, config, encSec);
      keyStorePasswordField.setText(OctetString.fromHexString(hex).toString());
    } else {
      // Same key and default as encSec, so this sets the field to that value.
      keyStorePasswordField.setText(config.get("mibexplorer.transport.tls.keyStore.password",
                                 System.getProperty("javax.net.ssl.keyStorePassword", "")));
    }
    // A fresh config shows the javax.net.ssl.keyStore path because that is the default.
    keyStorePanel.setPath(config.get("mibexplorer.transport.tls.keyStore.file",
                                          System.getProperty("javax.net.ssl.keyStore", "")));
    encSec =  config.get("mibexplorer.transport.tls.trustStore.password",
        System.getProperty("javax.net.ssl.trustStorePassword", ""));
    if (config.getMasterKey() != null && encSec.contains("#")) {
      PropertyEncrypter encrypter = new PropertyEncrypter(config);
      String hex = TargetConfiguration.decryptPassphraseToHexString(encrypter, config, encSec);
      trustStorePasswordField.setText(OctetString.fromHexString(hex).toString());
    } else {
      trustStorePasswordField.setText(config.get("mibexplorer.transport.tls.trustStore.password",
                                 System.getProperty("javax.net.ssl.trustStorePassword", "")));
    }
    trustStorePanel.setPath(config.get("mibexplorer.transport.tls.trustStore.file",
                                       System.getProperty("javax.net.ssl.trustStore", "")));
  }

  /**
   * Both password fields get the same flag, true while the check box is selected, so they are
   * shown or hidden together.
   */
  public void hideSecret_itemStateChanged(ItemEvent e) {
    OctetStringField.showSecrets(keyStorePasswordField, (e.getStateChange() == ItemEvent.SELECTED));
    OctetStringField.showSecrets(trustStorePasswordField, (e.getStateChange() == ItemEvent.SELECTED));
  }
}
