/*
 * Panel for editing one transport's local endpoint: an IP address combo filled from the host's own
 * addresses, a port spinner from 0 to 65535, a maximum inbound message length spinner, and an idle
 * timeout spinner for every transport except the first entry of Preferences.TRANSPORT_TYPES.
 * getAddress parses "type:ip/port" into a TransportIpAddress. setAddress finds the matching combo
 * entry through localAddresses, whose entries are added in step with the combo items. Edits to the
 * inputs reach registered ChangeListeners through fireStateChanged.
 */
package com.taldatec.explorer.cfg;

import com.klg.jclass.field.DataProperties;
import com.klg.jclass.field.JCInvalidInfo;
import com.klg.jclass.field.JCSpinField;
import com.klg.jclass.field.validate.JCIntegerValidator;
import com.klg.jclass.util.value.JCValueEvent;
import com.klg.jclass.util.value.MutableValueModel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.TransportIpAddress;

public class TransportProtocolSettings extends JPanel {

  private GridBagLayout layout = new GridBagLayout();
  private JLabel addressLabel = new JLabel();
  private JComboBox addressCombo = new JComboBox();
  private JLabel portLabel = new JLabel();
  private JCSpinField portField = new JCSpinField();
  /**
   * Prefix passed to GenericAddress.parse; the constructor argument replaces this value.
   */
  private String transportType = "udp";
  private JLabel maxInboundLabel = new JLabel();
  private JCSpinField maxInboundField = new JCSpinField();
  private JLabel idleTimeoutLabel = new JLabel();
  private JCSpinField idleTimeoutField = new JCSpinField();
  /**
   * InetAddress objects added alongside the combo items in loadLocalAddresses, so an index found
   * here selects the matching combo entry.
   */
  private Vector localAddresses;

  public TransportProtocolSettings(String transportProtocol) {
    this.transportType = transportProtocol;
    portLabel.setText(transportType.toUpperCase()+" Port:");
    // Runs before the item listener is attached, so filling the combo and its first selection
    // reach no listener added here.
    loadLocalAddresses();
    try {
      this.setLayout(layout);
      addressLabel.setText("IP Address:");
      portLabel.setText("Port:");
      idleTimeoutLabel.setText("Idle Timeout (sec):");
      maxInboundLabel.setText("Maximum Inbound Message Length:");
      addressCombo.addItemListener(new AddressItemListener(this));
      portField.addValueListener(new PortValueListener(this));
      maxInboundField.addValueListener(new MaxInboundBufferListener(this));
      idleTimeoutField.addValueListener(new PortValueListener(this));
      this.add(addressLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.NONE,
              new Insets(10, 10, 10, 10), 0, 0));
      this.add(addressCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
              ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
              new Insets(10, 10, 10, 10), 0, 0));
      this.add(portLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.NONE,
              new Insets(10, 10, 10, 10), 0, 0));
      this.add(portField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
              ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
              new Insets(10, 10, 10, 10), 0, 0));
      // Without the timeout row, the inbound-length row is the last one and anchors NORTHWEST so
      // it sits at the top of its stretched cell.
      boolean hasTimeoutRow = !transportType.equalsIgnoreCase(Preferences.TRANSPORT_TYPES[0]);
      this.add(maxInboundLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0
              ,(hasTimeoutRow ? GridBagConstraints.WEST : GridBagConstraints.NORTHWEST), GridBagConstraints.NONE,
              new Insets(10, 10, 10, 10), 0, 0));
      this.add(maxInboundField, new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0
              ,(hasTimeoutRow ? GridBagConstraints.WEST : GridBagConstraints.NORTHWEST), GridBagConstraints.HORIZONTAL,
              new Insets(10, 10, 10, 10), 0, 0));
      if (!transportType.equalsIgnoreCase(Preferences.TRANSPORT_TYPES[0])) {
        this.add(idleTimeoutLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(10, 10, 10, 10), 0, 0));
        this.add(idleTimeoutField, new GridBagConstraints(1, 3, 1, 1, 0.0, 1.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 10, 10, 10), 0, 0));
        // 60 seconds default idle timeout
        idleTimeoutField.setDataProperties(new DataProperties(new JCIntegerValidator(null, 0, Integer.MAX_VALUE, null, true, null, 1, "#,##0.###;-#,##0.###", false, false, false, null, 60), new MutableValueModel(Integer.class, null), new JCInvalidInfo(true, 1, new Color(0,0,0,255), new Color(255,255,255,255))));
      }
        // Port accepts 0 to 65535 and defaults to 0, which getPort also returns while the field is
        // empty.
        portField.setDataProperties(new DataProperties(new JCIntegerValidator(null, 0, 65535, null, true, null, 1, "#,##0.###;-#,##0.###", false, false, false, null, 0), new MutableValueModel(Integer.class, null), new JCInvalidInfo(true, 1, new Color(0,0,0,255), new Color(255,255,255,255))));
}
    catch (Exception e) {
      e.printStackTrace();
    }
    // Gives the inbound-length field its validator, capped at 65535.
    setMaxMaxInboundBufferSize(65535);
  }

  private void loadLocalAddresses() {
    addressCombo.addItem("0.0.0.0");
    addressCombo.setSelectedIndex(0);
    localAddresses = new Vector();
    try {
      localAddresses.add(InetAddress.getByAddress(new byte[]{0,0,0,0}));
    }
    catch (UnknownHostException ex1) {
    }
    try {
      InetAddress a = InetAddress.getLocalHost();
      InetAddress[] addresses = InetAddress.getAllByName(a.getHostName());
      for (int i=0; i<addresses.length; i++) {
        addressCombo.addItem(addresses[i].toString());
        localAddresses.add(addresses[i]);
      }
      // Added to both the list and the combo when not already resolved above.
      InetAddress localHost = InetAddress.getLocalHost();
      // InetAddress equality compares the IP, so an address already listed under the host name is
      // not added twice.
      if (!localAddresses.contains(localHost)) {
        addressCombo.addItem(localHost.toString());
        localAddresses.add(localHost);
      }
    }
    catch (UnknownHostException ex) {
    }
    addressCombo.addItem("localhost/127.0.0.1");
    try {
      localAddresses.add(InetAddress.getByAddress("localhost", new byte[]{127,0,0,1}));
    }
    catch (UnknownHostException ex2) {
    }
  }

  public TransportIpAddress getAddress() {
    String addr = getAddressString();
    if (addr.indexOf('/') >= 0) {
      addr = addr.substring(addr.indexOf('/') + 1);
    }
    return (TransportIpAddress)GenericAddress.parse(transportType+":"+addr+"/"+getPort());
  }

  public String getAddressString() {
    return (String) addressCombo.getSelectedItem();
  }

  public int getPort() {
    if (portField.getValue() == null) {
      return 0;
    }
    return ((Number)portField.getValue()).intValue();
  }

  public void setAddress(TransportIpAddress address) {
    int i = localAddresses.indexOf(address.getInetAddress());
    if (i >= 0) {
      addressCombo.setSelectedIndex(i);
    }
    else {
      addressCombo.addItem(address.getInetAddress().toString());
      addressCombo.setSelectedIndex(addressCombo.getItemCount()-1);
    }
    portField.setValue(address.getPort());
  }

  public int getMaxInboundBufferSize() {
    return ((Number)maxInboundField.getValue()).intValue();
  }

  public void setMaxInboundBufferSize(int bufSize) {
    maxInboundField.setValue(bufSize);
  }

  public int getConnectionTimeout() {
    return ((Number)idleTimeoutField.getValue()).intValue();
  }

  public void setConnectionTimeout(int timeout) {
    idleTimeoutField.setValue(timeout);
  }

  public void setMaxMaxInboundBufferSize(int maxBufferSize) {
    // Replaces the validator: the lower bound is fixed at 482, the upper bound comes from the
    // argument, and the default is 65535.
    maxInboundField.setDataProperties(new DataProperties(new JCIntegerValidator(null, 482, maxBufferSize, null, true, null, 1, "#,##0.###;-#,##0.###", false, false, false, null, 65535), new MutableValueModel(Integer.class, null), new JCInvalidInfo(true, 1, new Color(0,0,0,255), new Color(255,255,255,255))));
  }

  /**
   * Transient, so it is null after deserialization; fireStateChanged checks for that.
   */
  private transient Vector changeListeners = new Vector(2);
  public synchronized void addChangeListener(ChangeListener l) {
    changeListeners.add(l);
  }
  public synchronized void removeChangeListener(ChangeListener l) {
    changeListeners.remove(l);
  }

  /**
   * Notifies listeners in registration order. The count is read once before the loop starts.
   */
  protected void fireStateChanged(ChangeEvent event) {
    if (changeListeners != null) {
      Vector listeners;
      int count;
      listeners = changeListeners;
      count = listeners.size();
      for (int i = 0; i < count; i++) {
        ChangeListener l = (ChangeListener) listeners.elementAt(i);
        l.stateChanged(event);
      }
    }
  }

 public void address_itemStateChanged(ItemEvent e) {
   // Each handler below sends a new ChangeEvent whose source is this panel, without saying which
   // input changed.
   fireStateChanged(new ChangeEvent(this));
 }

  public void port_valueChanged(JCValueEvent jcValueEvent) {
    fireStateChanged(new ChangeEvent(this));
  }

  public void maxInboundBufferSize_valueChanged(JCValueEvent jcValueEvent) {
    fireStateChanged(new ChangeEvent(this));
}

  public void connectionTimeout_valueChanged(JCValueEvent jcValueEvent) {
    fireStateChanged(new ChangeEvent(this));
  }

  /**
   * Passes the enabled state to the address, port, inbound-length and idle timeout inputs.
   */
  public void setEnabled(boolean b) {
    super.setEnabled(b);
    addressCombo.setEnabled(b);
    portField.setEnabled(b);
    maxInboundField.setEnabled(b);
    idleTimeoutField.setEnabled(b);
  }
}
