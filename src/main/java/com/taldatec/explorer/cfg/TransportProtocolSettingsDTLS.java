/*
 * Preferences panel that lets the user choose a DTLS protocol version plus a key store file and a
 * trust store file, each with a password, and stores these in a user config file. loadProperties
 * fills the widgets from the config and falls back to the matching javax.net.ssl system
 * properties. saveProperties writes the values back and encrypts both passwords when the config
 * has a master key. The getters read the widgets at call time and substitute the system properties
 * for empty values. The isOK checks and the two Test buttons use those resolved values to try
 * loading each file as a JKS key store.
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
 * All settings live in the Swing widgets themselves and nothing is cached, so every getter
 * reflects what is on screen at the moment it is called.
 */
public class TransportProtocolSettingsDTLS
    extends JPanel implements PreferencesItem, TransportProtocolStoreSettings
{
  private GridBagLayout layout = new GridBagLayout();
  private JLabel keyStoreFileLabel = new JLabel();
  private JLabel trustStoreFileLabel = new JLabel();
  private JLabel dtlsVersionLabel = new JLabel();

  private FilePanel keyStorePanel = new FilePanel();
  private JLabel keyStorePasswordLabel = new JLabel();
  private FilePanel trustStorePanel = new FilePanel();
  private JLabel trustStorePasswordLabel = new JLabel();
  private JPasswordField keyStorePasswordField = new JPasswordField();
  private JPasswordField trustStorePasswordField = new JPasswordField();
  private JCheckBox showPasswordCheckBox = new JCheckBox();
  /**
   * The test actions are inner classes, so building them in a field initializer captures this
   * instance before the constructor body runs; they read the panel only when clicked.
   */
  private JButton keyStoreTestButton = new JButton(new KeyStoreTestAction());
  private JButton trustStoreTestButton = new JButton(new TrustStoreTestAction());
  
  /**
   * Filled in the constructor. The first item added becomes the selection until loadProperties
   * selects another.
   */
  private JComboBox<String> dtlsVersionComboBox = new JComboBox<>();

  public TransportProtocolSettingsDTLS() {
    keyStorePanel.setLabelText(null);
    // The key store FilePanel gets the javax.net.ssl.keyStore property as its default path, or an
    // empty string when the property is unset; the trust store panel below does the same with
    // javax.net.ssl.trustStore.
    keyStorePanel.setDefaultPath(System.getProperty("javax.net.ssl.keyStore", ""));
    keyStorePanel.setEnabled(true);
    keyStorePanel.setMode(FilePanel.MODE_OPEN);
    keyStorePanel.setPathTextEnabled(true);
    trustStorePanel.setLabelText(null);
    trustStorePanel.setDefaultPath(System.getProperty("javax.net.ssl.trustStore", ""));
    trustStorePanel.setEnabled(true);
    trustStorePanel.setMode(FilePanel.MODE_OPEN);
    trustStorePanel.setPathTextEnabled(true);
    
    // Only these two strings are ever in the list, and the combo box is not made editable, so a
    // stored version outside this list cannot become the selection.
    dtlsVersionComboBox.addItem("DTLSv1.0");
    dtlsVersionComboBox.addItem("DTLSv1.2");

    // Any exception from jbInit is printed and swallowed, so the constructor never throws, but the
    // panel may be left partly laid out.
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Builds a six-row grid: column 0 holds the labels, column 1 the version box, file panels and
   * password fields, and column 2 the Test buttons and the show-password check box.
   */
  void jbInit() throws Exception {
    this.setLayout(layout);
    keyStoreFileLabel.setText("Key Store File:");
    keyStorePasswordLabel.setText("Key Store Password:");
    trustStoreFileLabel.setText("Trust Store File:");
    trustStorePasswordLabel.setText("Trust Store Password:");
    dtlsVersionLabel.setText("DTLS Version:");
    showPasswordCheckBox.setText("Show Password");
    showPasswordCheckBox.addItemListener(new DtlsSecretToggleListener(this));
    this.add(dtlsVersionLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(10, 10, 10, 10), 0, 0));
    this.add(dtlsVersionComboBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(10, 10, 10, 10), 0, 0));
    this.add(keyStoreFileLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(10, 10, 10, 10), 0, 0));
    // The file panels get zero insets and weightx 1.0, so they share the spare width with the Test
    // buttons in column 2, which also have weightx 1.0.
    this.add(keyStorePanel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 0, 0), 0, 0));
    this.add(keyStoreTestButton, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0,
                                                        GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
                                                        new Insets(10, 10, 10, 10), 0, 0));
    // Rows 2, 4 and 5 carry weighty 1.0, so extra height is split among the two password rows and
    // the check box row, while the version and file rows keep their preferred height.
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

  /**
   * Reports whether the key store alone can be loaded, using the same path and password resolution
   * as the getters. The dialog shows the resolved path, which prints as 'null' when neither the
   * panel nor javax.net.ssl.keyStore supplies one.
   */
  final class KeyStoreTestAction extends AbstractAction {

    /**
     * Bound to the enclosing panel at construction; the message dialogs use it as their parent.
     */
    private TransportProtocolSettingsDTLS owner;

    public KeyStoreTestAction() {
      super("Test");
      owner = TransportProtocolSettingsDTLS.this;
    }

    public final void actionPerformed(ActionEvent e) {
      if (!owner.isOKKeyStore()) {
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
   * Same pattern as KeyStoreTestAction, but checks and reports the trust store path.
   */
  final class TrustStoreTestAction extends AbstractAction {

    private TransportProtocolSettingsDTLS owner;

    public TrustStoreTestAction() {
      super("Test");
      owner = TransportProtocolSettingsDTLS.this;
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
    return "DTLS Security";
  }

  public String getTitle() {
    return "DTLS Security Settings";
  }

  public String getDescription() {
    return "The DTLS transport mapping (TLSTM) as defined by RFC 5953 uses certificate keys "+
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
   * Writes both passwords, both file paths and the selected version under
   * mibexplorer.transport.dtls keys. A password is encrypted only when the config has a master
   * key; otherwise the field text is stored as it is, so an empty field is saved as an empty
   * string.
   */
  public void saveProperties(UserConfigFile config)
  {
    if (config.getMasterKey() != null) {
      PropertyEncrypter encrypter = new PropertyEncrypter(config);
      // The password text is wrapped in an OctetString and passed with the encrypter to
      // TargetConfiguration, and the string it returns is stored in place of the clear text.
      String pwd = TargetConfiguration.encryptPassphraseToHexString(encrypter, config,
                    new OctetString(new String(keyStorePasswordField.getPassword())));
      config.put("mibexplorer.transport.dtls.keyStore.password", pwd);
    } else {
      config.put("mibexplorer.transport.dtls.keyStore.password",
               new String(keyStorePasswordField.getPassword()));
    }
    // The raw panel path is saved rather than the getKeyStore result, so a system property
    // fallback is not copied into the config.
    config.put("mibexplorer.transport.dtls.keyStore.file",
               keyStorePanel.getPath());
    if (config.getMasterKey() != null) {
      PropertyEncrypter encrypter = new PropertyEncrypter(config);
      String pwd = TargetConfiguration.encryptPassphraseToHexString(encrypter, config,
          new OctetString(new String(trustStorePasswordField.getPassword())));
      config.put("mibexplorer.transport.dtls.trustStore.password", pwd);
    } else {
      config.put("mibexplorer.transport.dtls.trustStore.password",
                 new String(trustStorePasswordField.getPassword()));
    }
    config.put("mibexplorer.transport.dtls.trustStore.file",
               trustStorePanel.getPath());
    config.put("mibexplorer.transport.dtls.version", (String)dtlsVersionComboBox.getSelectedItem());
  }

  /**
   * True only when both stores load. The key store is checked first, and the trust store is not
   * tried if that fails.
   */
  public boolean isOK() {
    return isOKKeyStore() && isOKTrustStore();
  }

  /**
   * Tries to load the resolved file as a JKS key store with the resolved password. Every checked
   * failure, such as a missing file, a wrong password or an unreadable format, yields false
   * instead of an exception.
   */
  public boolean isOKKeyStore() {
    try {
      KeyStore ks = KeyStore.getInstance("JKS");
      // Null means neither source has a path, for example when the panel is empty and
      // javax.net.ssl.keyStore is unset.
      if (getKeyStore() == null) {
        return false;
      }
      // try-with-resources closes the stream whether or not load succeeds.
      try (FileInputStream in = new FileInputStream(getKeyStore())) {
        // The password is null when the field is empty and javax.net.ssl.keyStorePassword is
        // unset. KeyStore.load then skips its integrity check, so such a store can still open.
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
   * Same steps as isOKKeyStore, applied to the trust store path and password.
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
   * Returns the typed path, or javax.net.ssl.keyStore when the path is null or empty; the result
   * is still null if that property is unset.
   */
  public String getKeyStore() {
    String s = keyStorePanel.getPath();
    if ((s == null) || (s.length() == 0)) {
      s = System.getProperty("javax.net.ssl.keyStore");
    }
    return s;
  }

  /**
   * An empty password field gives an empty string, which falls back to
   * javax.net.ssl.keyStorePassword; the result is null when that property is unset too.
   */
  public String getKeyStorePassword() {
    String s = new String(keyStorePasswordField.getPassword());
    if (s.length() == 0) {
      s = System.getProperty("javax.net.ssl.keyStorePassword");
    }
    return s;
  }

  /**
   * Same fallback as getKeyStore, using javax.net.ssl.trustStore.
   */
  public String getTrustStore() {
    String s = trustStorePanel.getPath();
    if ((s == null) || (s.length() == 0)) {
      s = System.getProperty("javax.net.ssl.trustStore");
    }
    return s;
  }

  /**
   * Same fallback as getKeyStorePassword, using javax.net.ssl.trustStorePassword.
   */
  public String getTrustStorePassword() {
    String s = new String(trustStorePasswordField.getPassword());
    if (s.length() == 0) {
      s = System.getProperty("javax.net.ssl.trustStorePassword");
    }
    return s;
  }

  /**
   * Returns the selected string, which is one of the two items added in the constructor.
   */
  public String getDtlsVersion() {
    return (String)dtlsVersionComboBox.getSelectedItem();
  }

  /**
   * Restores the version first, then each store's password and path. For a missing key, the
   * default is the matching javax.net.ssl system property, or an empty string when that is unset
   * too.
   */
  public void loadProperties(UserConfigFile config)
  {
    // DTLSv1.2 is used when the key is absent. An unknown stored value leaves the current
    // selection unchanged.
    dtlsVersionComboBox.setSelectedItem(config.get("mibexplorer.transport.dtls.version", "DTLSv1.2"));
    String encSec = config.get("mibexplorer.transport.dtls.keyStore.password",
                               System.getProperty("javax.net.ssl.keyStorePassword", ""));
    // A value is decrypted only when a master key exists and the value contains '#'. Otherwise the
    // value is shown as it stands, including one saved as clear text while no master key was set.
    if (config.getMasterKey() != null && encSec.contains("#")) {
      PropertyEncrypter encrypter = new PropertyEncrypter(config);
      // The decrypted passphrase comes back as hex; OctetString.fromHexString turns it into bytes,
      // and its string form becomes the field text.
      String hex = TargetConfiguration.decryptPassphraseToHexString(encrypter, config, encSec);
      keyStorePasswordField.setText(OctetString.fromHexString(hex).toString());
    } else {
      // Reads the same key with the same default as encSec above, so the field receives exactly
      // that value.
      keyStorePasswordField.setText(config.get("mibexplorer.transport.dtls.keyStore.password",
                                 System.getProperty("javax.net.ssl.keyStorePassword", "")));
    }
    // Because the default is the system property, a fresh config shows the JSSE key store path in
    // the panel.
    keyStorePanel.setPath(config.get("mibexplorer.transport.dtls.keyStore.file",
                                          System.getProperty("javax.net.ssl.keyStore", "")));
    encSec =  config.get("mibexplorer.transport.dtls.trustStore.password",
        System.getProperty("javax.net.ssl.trustStorePassword", ""));
    if (config.getMasterKey() != null && encSec.contains("#")) {
      PropertyEncrypter encrypter = new PropertyEncrypter(config);
      String hex = TargetConfiguration.decryptPassphraseToHexString(encrypter, config, encSec);
      trustStorePasswordField.setText(OctetString.fromHexString(hex).toString());
    } else {
      trustStorePasswordField.setText(config.get("mibexplorer.transport.dtls.trustStore.password",
                                 System.getProperty("javax.net.ssl.trustStorePassword", "")));
    }
    trustStorePanel.setPath(config.get("mibexplorer.transport.dtls.trustStore.file",
        System.getProperty("javax.net.ssl.trustStore", "")));

  }

  /**
   * show is true when the check box becomes selected and false otherwise. Both password fields get
   * the same flag, so they switch together.
   */
  public void hideSecret_itemStateChanged(ItemEvent e) {
    boolean show = e.getStateChange() == ItemEvent.SELECTED;
    OctetStringField.showSecrets(keyStorePasswordField, show);
    OctetStringField.showSecrets(trustStorePasswordField, show);
  }
}
