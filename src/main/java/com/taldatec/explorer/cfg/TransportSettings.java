/*
 * A Swing preferences panel for one SNMP transport type, named by the address type string ("udp"
 * by default). The user can enable the transport and edit its address, maximum inbound message
 * size and connection timeout in an embedded TransportProtocolSettings panel. loadProperties fills
 * the panel from "mibexplorer.transport.*" keys in a UserConfigFile, and saveProperties writes
 * them back. Both saving and the Apply button notify registered TransportChangeListeners through
 * sendAddressChange. Change events from the protocol panel enable Apply, and a successful apply
 * disables it again. The static getters read the same keys, so other code can obtain the settings
 * without building a panel.
 */
package com.taldatec.explorer.cfg;

import com.taldatec.common.PreferencesItem;
import com.taldatec.util.UserConfigFile;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.TlsAddress;
import org.snmp4j.smi.TransportIpAddress;
import org.snmp4j.smi.UdpAddress;

public class TransportSettings extends JPanel
    implements PreferencesItem, ChangeListener {

  private GridBagLayout layout = new GridBagLayout();
  /**
   * Holds the address, inbound buffer size and connection timeout fields. It is built for the same
   * address type as this panel.
   */
  private TransportProtocolSettings protocolSettings;
  private JCheckBox enabledBox;
  private JButton applyButton;
  /**
   * Transport type such as "udp". It is the suffix of every per-transport config key, and its
   * upper-case form is used in the titles.
   */
  private String addressType;

  /**
   * TransportChangeListeners in registration order. It is transient, so Java serialization of the
   * panel skips it.
   */
  private transient Vector listeners;

  public TransportSettings() {
    this("udp");
  }

  public TransportSettings(String addrType) {
    BorderFactory.createMatteBorder(0, 0, 1, 0, SystemColor.controlText);
    enabledBox = new JCheckBox();
    applyButton = new JButton();
    listeners = new Vector(2);
    this.addressType = addrType;
    protocolSettings = new TransportProtocolSettings(addressType);
    try  {
      this.setLayout(layout);
      enabledBox.setHorizontalTextPosition(SwingConstants.LEADING);
      enabledBox.setText("Enabled:");
      enabledBox.addItemListener(new EnableUdpListener(this));
      applyButton.setText("Apply");
      applyButton.addActionListener(new ApplyUdpListener(this));
      // The three components stack in rows 1 to 3 of column 0. Only the apply button has vertical
      // weight 1.0, so it takes the extra height and sits at the top right of that space.
      this.add(enabledBox,      new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
      this.add(protocolSettings, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
              ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      this.add(applyButton,  new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0
              ,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
      // Apply stays disabled until the protocol panel reports a change through stateChanged.
      applyButton.setEnabled(false);
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
    // Registered after the layout is built; from here on, every change event from protocolSettings
    // enables Apply.
    protocolSettings.addChangeListener(this);
  }

  /**
   * The title is ignored; getTitle always derives it from the address type.
   */
  public void setTitle(String title) {
  }


  public JPanel getPanel() {
    return this;
  }

  public String getShortTitle() {
    // For example "udp" gives "UDP".
    return addressType.toUpperCase();
  }

  public String getTitle() {
    return addressType.toUpperCase()+" Transport Protocol Preferences";
  }

  public String getDescription() {
    // The type is matched against Preferences.TRANSPORT_TYPES entries 0, 1 and 2 with the UDP, TCP
    // and TLS texts. Any other type gets the DTLS text.
    if (addressType.equals(Preferences.TRANSPORT_TYPES[0])) {
      return "The UDP transport mapping is the default transport mapping for " +
          "SNMP. By default the wildcard IP address '0.0.0.0' " +
          "with the wildcard port '0' will be used to send SNMP requests " +
          "and receive responses. You may choose other values although " +
          "ports below 1024 may require system administrator privileges on " +
          "some operating systems.";
    } else if (addressType.equals(Preferences.TRANSPORT_TYPES[1])) {
      return "The TCP transport mapping is a connection oriented transport " +
          "mapping for SNMP. An increasing number of SNMP agents support " +
          "TCP. If a target supports TCP, using this transport mapping can " +
          "increase performance of bulk data retrieval." +
          "By default the wildcard IP address '0.0.0.0' " +
          "with the wildcard port '0' can be used to send SNMP requests " +
          "and receive responses via TCP. You may choose other values although " +
          "ports below 1024 may require system administrator privileges on " +
          "some operating systems.";
    }
    else if (addressType.equals(Preferences.TRANSPORT_TYPES[2])) {
      return "The TLS transport mapping is an alternative transport mapping " +
          "for SNMP. Few SNMP agents support TLS. " +
          "TLS simplifies security configuration by using well established " +
          "SSL/TLS encryption algorithms and certificate infrastructure for " +
          "authentication and privacy. Like TCP, TLS can increase " +
          "performance of bulk data retrieval." +
          "By default the wildcard IP address '0.0.0.0' " +
          "with the wildcard port '0' can be used to send SNMP requests " +
          "and receive responses via TLS. You may choose other values " +
          "although ports below 1024 may require system administrator " +
          "privileges on some operating systems.";
    }
    else {
        return "The DTLS transport mapping is an alternative transport mapping " +
            "for SNMP. Few SNMP agents support DTLS. " +
            "DTLS simplifies security configuration by using well established " +
            "SSL/TLS encryption algorithms and certificate infrastructure for " +
            "authentication and privacy. " +
            "By default the wildcard IP address '0.0.0.0' " +
            "with the wildcard port '0' can be used to send SNMP requests " +
            "and receive responses via DTLS. You may choose other values " +
            "although ports below 1024 may require system administrator " +
            "privileges on some operating systems.";
    }
  }

  public String getTooltip() {
    return "";
  }

  /**
   * Saves properties from this object to the specified
   * <code>UserConfigFile</code>. This method is usually called, when the
   * user hits the OK button in the preferences dialog.
   *
   * @param cfg a <code>UserConfigFile</code>.
   */
  public void saveProperties(UserConfigFile cfg) {
    // When enabled, the address is stored with its type as a prefix, as "udp:" plus the address
    // text, which getAddress parses back. When disabled, both keys are removed, so getAddress
    // returns null and the buffer size falls back to 65535.
    if (enabledBox.isSelected()) {
      String addr = addressType+":"+protocolSettings.getAddress();
      cfg.put("mibexplorer.transport.address."+addressType, addr);
      int maxInboundMsgSize =
          protocolSettings.getMaxInboundBufferSize();
      cfg.putInteger("mibexplorer.transport.inboundMsgSize."+addressType,
                     maxInboundMsgSize);
    }
    else {
      cfg.remove("mibexplorer.transport.address."+addressType);
      cfg.remove("mibexplorer.transport.inboundMsgSize."+addressType);
    }
    // A shared flag showing that transports have been saved at least once. loadProperties uses it
    // to show a wildcard address instead of disabling a transport with no stored address.
    cfg.putBoolean("mibexplorer.transport.configured.", true);
    // The timeout is stored for every type except TRANSPORT_TYPES[0], whether or not the transport
    // is enabled.
    if (!addressType.equals(Preferences.TRANSPORT_TYPES[0])) {
      cfg.putInteger("mibexplorer.transport.connectionTimeout."+addressType,
                     protocolSettings.getConnectionTimeout());
    }
    // Listeners are notified on every save. Whether they accept is ignored here, unlike in
    // applyUDP_actionPerformed.
    sendAddressChange();
  }

  public boolean isOK() {
    return true;
  }

  public boolean isEnabledEnabled() {
    return enabledBox.isEnabled();
  }

  public boolean isEnabled() {
    // Reports the checkbox selection, not the enabled state of the panel or the checkbox;
    // isEnabledEnabled gives the latter.
    return enabledBox.isSelected();
  }

  public void setEnabledEnabled(boolean enabled) {
    enabledBox.setEnabled(enabled);
    // Making the checkbox unchangeable also selects it, so the transport is left switched on.
    if (!enabled) {
      enabledBox.setSelected(true);
    }
  }

  /**
   * Returns null when no address is stored. Otherwise the "type:address" text written by
   * saveProperties is parsed by GenericAddress.parse, and the result must be an IP-based address
   * for the cast.
   */
  public static TransportIpAddress getAddress(UserConfigFile cfg,
                                              String addressType) {
    String str;
    if (null == (str =
                 cfg.get("mibexplorer.transport.address."+addressType, null))) {
      return null;
    }
    return (TransportIpAddress)GenericAddress.parse(str);
  }

  public static int getMaxInboundBufferSize(UserConfigFile cfg, String addrType) {
    // Falls back to 65535 when the key is absent.
    return cfg.getInteger("mibexplorer.transport.inboundMsgSize."+addrType,
                       65535);
  }

  public static int getConnectionTimeout(UserConfigFile cfg, String addrType) {
    // Falls back to 60 when the key is absent.
    return cfg.getInteger("mibexplorer.transport.connectionTimeout."+addrType,
            60);
  }


  /**
   * Loads properties from the specified <code>UserConfigFile</code>
   * to this object. This method is typically called prior to showing
   * the dialog.
   *
   * @param cfg a <code>UserConfigFile</code>.
   */
  public void loadProperties(UserConfigFile cfg) {
    TransportIpAddress address;
    // A stored address is shown, and both the checkbox and the protocol panel are switched on.
    if (null != (address = getAddress(cfg, getAddressType()))) {
      protocolSettings.setAddress(address);
      enabledBox.setSelected(true);
      protocolSettings.setEnabled(true);
    }
    else {
      // transports were configured before, but this one has no address:
      // show the wildcard default address
      if (cfg.getBoolean("mibexplorer.transport.configured.", false)) {
        // If an earlier save exists but this type has no address, a wildcard address is shown. The
        // enabled state is not changed. Types other than entries 0 and 1 get a TlsAddress.
        if (getAddressType().equals(Preferences.TRANSPORT_TYPES[0])) {
          protocolSettings.setAddress(new UdpAddress("0.0.0.0/0"));
        }
        else if (getAddressType().equals(Preferences.TRANSPORT_TYPES[1])) {
          protocolSettings.setAddress(new TcpAddress("0.0.0.0/0"));
        }
        else {
          protocolSettings.setAddress(new TlsAddress("0.0.0.0/0"));
        }
      }
      else {
        // If transports were never saved, this transport starts disabled.
        enabledBox.setSelected(false);
        protocolSettings.setEnabled(false);
      }
    }
    // Buffer size and timeout are loaded in every branch, with defaults 65535 and 60 when the keys
    // are absent.
    protocolSettings.setMaxInboundBufferSize(
        getMaxInboundBufferSize(cfg, addressType));
    protocolSettings.setConnectionTimeout(
        getConnectionTimeout(cfg, addressType));
  }

  private boolean sendAddressChange() {
    // The address stays null when the transport is disabled, so listeners receive an event with no
    // address.
    TransportIpAddress transportAddress = null;
    if (isEnabled()) {
      transportAddress = protocolSettings.getAddress();
    }
    TransportChangeEvent transportChangeEvent =
        new TransportChangeEvent(this, transportAddress, addressType,
                                 TransportChangeEvent.ADDRESS_CHANGED, protocolSettings.getConnectionTimeout());
    fireTransportAddressChanged(transportChangeEvent);
    // The event goes to all listeners first; the result is the event's accepted flag afterwards.
    return transportChangeEvent.isAccepted();
  }

  public void applyUDP_actionPerformed(ActionEvent e) {
    // If the change is not accepted, an error dialog names the address and Apply stays enabled so
    // the user can retry. Otherwise Apply is disabled until the next change.
    if (!sendAddressChange()) {
      JOptionPane.showMessageDialog(
          this,
          new String[] {
          "Could not bind transport address "+protocolSettings.getAddress()+"!",
          "May be another application is using it or MIB Explorer has insufficient",
          "rights to bind this transport socket."
          },
          "Address Error", JOptionPane.ERROR_MESSAGE);
    }
    else {
      applyButton.setEnabled(false);
    }
  }

  public void enabledUDP_itemStateChanged(ItemEvent e) {
    // Deselecting the checkbox disables the protocol fields, and any other state change enables
    // them.
    if (e.getStateChange() == ItemEvent.DESELECTED) {
      protocolSettings.setEnabled(false);
    }
    else {
      protocolSettings.setEnabled(true);
    }
  }

  /**
   * Synchronized on this panel, like removeTransportChangeListener.
   */
  public synchronized void addTransportChangeListener(
      TransportChangeListener l) {
    listeners.add(l);
  }

  public synchronized void removeTransportChangeListener(
      TransportChangeListener l) {
    listeners.remove(l);
  }

  protected void fireTransportAddressChanged(TransportChangeEvent e) {
    if (listeners != null) {
      Vector targets = listeners;
      // The listener count is read once before the loop. Listeners are called in registration
      // order on the calling thread.
      int cnt = targets.size();
      for (int i = 0; i < cnt; i++) {
        TransportChangeListener l = (TransportChangeListener) targets.elementAt(i);
        l.transportAddressChanged(e);
      }
    }
  }

  public String getAddressType() {
    return addressType;
  }

  public void stateChanged(ChangeEvent changeEvent) {
   // Any change in the protocol panel makes the pending values applicable.
   applyButton.setEnabled(true);
  }
}
