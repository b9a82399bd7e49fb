/*
 * Text field whose value is an IP address: text that is not a valid address literal is resolved as
 * a host name, and null is returned when resolution fails.
 */
package com.taldatec.explorer.editors;

import com.taldatec.snmp.types.ComparableIpAddress;
import com.klg.jclass.field.JCTextField;

import java.net.InetAddress;

public class IpAddressField extends JCTextField {

  public Object getValue() {
    String value = super.getValue().toString();
    if (!(new ComparableIpAddress(value)).isValid()) {
      try {
        InetAddress address = InetAddress.getByName(value);
        return new ComparableIpAddress(address.getHostAddress());
      }
      catch (Exception ex) {
        return null;
      }
    }
    return new ComparableIpAddress(value);
  }

}
