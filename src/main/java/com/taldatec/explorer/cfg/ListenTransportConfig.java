/*
 * Preferences page for the trap listen addresses of one transport type, built around a
 * ListenTransportAddresses panel. The address list is saved to and loaded from a config array
 * under "mibexplorer.TrapAddress." plus the type. The page registers itself as a listener on the
 * inner panel and relays each event to its own listeners, with itself as the source and its own
 * type. It then copies the accepted flag back to the original event, so the status the inner panel
 * shows reflects what the outer listeners decided.
 */
package com.taldatec.explorer.cfg;

import com.taldatec.common.PreferencesItem;
import com.taldatec.util.UserConfigFile;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;

public class ListenTransportConfig
    extends JPanel implements PreferencesItem, TransportChangeListener {
  private BorderLayout layout = new BorderLayout();
  /**
   * Must match the inner panel's type; setAddressType updates both together.
   */
  private String addressType = "udp";
  private ListenTransportAddresses addressPanel = new ListenTransportAddresses();

  public ListenTransportConfig() {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // Until this registration the inner panel has no listener, so events fired by adds or loads
    // would reach no one.
    addressPanel.addTransportChangeListener(this);
  }

  private void jbInit() throws Exception {
    this.setLayout(layout);
    this.add(addressPanel, BorderLayout.CENTER);
  }

  public JPanel getPanel() {
    return this;
  }

  public String getShortTitle() {
    // For example "udp" gives "UDP Trap Addresses".
    return addressType.toUpperCase()+" Trap Addresses";
  }

  public String getTitle() {
    return addressType.toUpperCase()+" Transport Address Configuration for Notification/Trap Reception";
  }

  public String getDescription() {
    return
        "In order to be able to receive "+addressType.toUpperCase() + " traps, " +
        "notifications, and inform requests, you need to specify the local "+
        "listen address(es) and port(s) here.\n" +
        "If the status of a listen port is 'Unavailable' then the port is used by " +
        "another application or MIB Explorer has insufficient system rights to " +
        "bind the port (on UNIX super-user rights are needed to bind " +
        "ports below 1024).";
  }

  public String getTooltip() {
    return "";
  }

  public void saveProperties(UserConfigFile config) {
    Vector addressVector = addressPanel.getAddresses();
    // Only the address strings are stored; for "udp" the key is "mibexplorer.TrapAddress.udp".
    config.putArray("mibexplorer.TrapAddress."+addressType, addressVector);
  }

  public boolean isOK() {
    return true;
  }

  /**
   * Static so the saved list can be read with the same key scheme without building the panel.
   */
  public static Vector getAddresses(UserConfigFile config, String addressType) {
    return config.getArray("mibexplorer.TrapAddress."+addressType);
  }

  public void loadProperties(UserConfigFile config) {
    // The key depends on addressType, so setAddressType has to be called before loading for any
    // type other than "udp".
    Vector addressesVector = config.getArray("mibexplorer.TrapAddress."+addressType);
    // The panel fills itself later on the Swing event thread, and each address is validated
    // through this page's relay to its listeners.
    addressPanel.setAddresses(addressesVector);
  }

  /**
   * Sets the address configuration panel address type.
   * @param addressType String
   */
  public void setAddressType(String addressType) {
    this.addressType = addressType;
    addressPanel.setAddressType(addressType);
  }

  /**
   * Gets the address configuration panel address type.
   * @return String
   */
  public String getAddressType() {
    return addressType;
  }

  private transient Vector listeners = new Vector(2);

  public synchronized void addTransportChangeListener(TransportChangeListener l) {
    listeners.add(l);
  }

  public synchronized void removeTransportChangeListener(TransportChangeListener l) {
    listeners.remove(l);
  }

  protected void fireTransportAddressChanged(TransportChangeEvent e) {
    if (listeners != null) {
      Vector listenerList;
      int count;

      listenerList = listeners;
      count = listenerList.size();

      for (int i = 0; i < count; i++)
        ( (TransportChangeListener) listenerList.elementAt(i)).transportAddressChanged(
            e);
    }
  }

  public void transportAddressChanged(TransportChangeEvent event) {
    // A new event is built so outer listeners see this page as the source and its addressType as
    // the type, while the address, event type and timeout are carried over.
    TransportChangeEvent internalEvent =
        new TransportChangeEvent(this, event.getAddress(), addressType, event.getEventType(),
                                 event.getConnectionTimeout());
    fireTransportAddressChanged(internalEvent);
    // Without this copy-back, the inner panel would read the accepted flag from an event that no
    // outer listener had seen.
    event.setAccepted(internalEvent.isAccepted());
  }
}
