/*
 * Preferences page that edits, stores and applies the HTTP and HTTPS proxy settings.
 * loadProperties fills the widgets from the configuration. saveProperties writes them back and
 * calls init, which copies the stored values into the JVM-wide proxy system properties through
 * apply. The test button first applies the unsaved widget values and requests checkUrl. It then
 * reports the status or error in a dialog and restores the stored settings through init.
 */
package com.taldatec.common.net;

import com.taldatec.common.PreferencesItem;
import com.taldatec.util.UserConfigFile;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The HTTP(S) proxy settings page: whether to use a proxy, its host and port. The settings are
 * stored under <code>&lt;prefix&gt;proxy.*</code> and applied to the JVM's proxy properties; the
 * test button connects to the check URL through them.
 */
public class ProxySettings extends JPanel implements PreferencesItem {

  private UserConfigFile config;
  private String prefix;
  private URL checkUrl;

  private JCheckBox useProxyCheckBox = new JCheckBox("Use HTTP(S) proxy");
  private JTextField hostField = new JTextField(20);
  private JTextField portField = new JTextField(6);
  private JButton testButton = new JButton("Test");

  public ProxySettings(UserConfigFile config, String prefix, URL checkUrl) {
    super(new GridBagLayout());
    this.config = config;
    this.prefix = prefix;
    this.checkUrl = checkUrl;
    Insets insets = new Insets(4, 4, 4, 4);
    add(useProxyCheckBox, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, insets, 0, 0));
    add(new JLabel("Host:"), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
    add(hostField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, insets, 0, 0));
    add(new JLabel("Port:"), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
    add(portField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, insets, 0, 0));
    add(testButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.NONE, insets, 0, 0));
    testButton.addActionListener(e -> test());
  }

  /**
   * Applies the stored settings to the JVM.
   */
  public void init() {
    // Reads the configuration given to the constructor, under the same prefix keys that
    // saveProperties writes.
    apply(config.getBoolean(prefix + "proxy.enabled", false),
          config.get(prefix + "proxy.host", null), config.get(prefix + "proxy.port", null));
  }

  private static void apply(boolean enabled, String host, String port) {
    // Both schemes get identical values, so HTTP and HTTPS traffic always use the same proxy.
    for (String scheme : new String[] { "http", "https" }) {
      // A disabled proxy or a blank host clears both properties for the scheme. For example,
      // enabled with host " proxy " and port "" sets proxyHost to "proxy" and clears proxyPort, so
      // the JVM's default port applies.
      if (enabled && (host != null) && (host.trim().length() > 0)) {
        System.setProperty(scheme + ".proxyHost", host.trim());
        if ((port != null) && (port.trim().length() > 0)) {
          System.setProperty(scheme + ".proxyPort", port.trim());
        }
        else {
          System.clearProperty(scheme + ".proxyPort");
        }
      }
      else {
        System.clearProperty(scheme + ".proxyHost");
        System.clearProperty(scheme + ".proxyPort");
      }
    }
  }

  private void test() {
    // Without a check URL the button does nothing, not even apply the widget values.
    if (checkUrl == null) {
      return;
    }
    // The unsaved values change proxy properties for the whole JVM until init in the finally block
    // puts the stored ones back.
    apply(useProxyCheckBox.isSelected(), hostField.getText(), portField.getText());
    HttpURLConnection con = null;
    try {
      con = (HttpURLConnection) checkUrl.openConnection();
      // The listener runs on the Swing event thread, so the window stays blocked while connecting;
      // these timeouts limit each of the connect and read phases to 10 seconds.
      con.setConnectTimeout(10000);
      con.setReadTimeout(10000);
      // Any status, including 404 or 500, counts as an answer here; only an IOException is
      // reported as unreachable.
      int code = con.getResponseCode();
      con.disconnect();
      JOptionPane.showMessageDialog(this, checkUrl + " answered with HTTP status " + code,
                                    "Proxy Test", JOptionPane.INFORMATION_MESSAGE);
    }
    catch (IOException ex) {
      JOptionPane.showMessageDialog(this, "Cannot reach " + checkUrl + ": " + ex.getMessage(),
                                    "Proxy Test", JOptionPane.ERROR_MESSAGE);
    }
    finally {
      if (con != null) {
        con.disconnect();
      }
      // Restores the stored settings on success and on failure alike, so tested but unsaved values
      // never stay in effect.
      init();
    }
  }

  public JPanel getPanel() {
    return this;
  }

  public String getShortTitle() {
    return "Proxy";
  }

  public String getTitle() {
    return "Proxy Settings";
  }

  public String getDescription() {
    return "The HTTP(S) proxy used to connect to web servers.";
  }

  public String getTooltip() {
    return "HTTP(S) proxy";
  }

  /**
   * The port must be empty or a number from 1 to 65535.
   */
  public boolean isOK() {
    String port = portField.getText().trim();
    // The check uses the trimmed text, so a port of only spaces counts as empty and is accepted.
    if (port.length() == 0) {
      return true;
    }
    try {
      int p = Integer.parseInt(port);
      // Accepts 1 to 65535: "8080" passes, "0" and "70000" fail, and "abc" fails through the
      // exception below.
      return (p > 0) && (p < 65536);
    }
    catch (NumberFormatException ex) {
      return false;
    }
  }

  public void loadProperties(UserConfigFile config) {
    useProxyCheckBox.setSelected(config.getBoolean(prefix + "proxy.enabled", false));
    // Missing keys show as empty fields rather than null.
    hostField.setText(config.get(prefix + "proxy.host", ""));
    portField.setText(config.get(prefix + "proxy.port", ""));
  }

  public void saveProperties(UserConfigFile config) {
    config.putBoolean(prefix + "proxy.enabled", useProxyCheckBox.isSelected());
    config.put(prefix + "proxy.host", hostField.getText().trim());
    config.put(prefix + "proxy.port", portField.getText().trim());
    // After saving, init rereads these keys from the constructor's configuration and applies them
    // to the JVM.
    init();
  }
}
