package com.taldatec.explorer.editors.cell;

import com.taldatec.mib.ObjectID;
import com.taldatec.snmp.types.ComparableIpAddress;
import com.klg.jclass.cell.editors.JCStringCellEditor;
import com.klg.jclass.cell.validate.JCValidateEvent;
import com.klg.jclass.cell.validate.JCValidateListener;

import java.net.InetAddress;

public class IpAddressCellEditor extends JCStringCellEditor
    implements JCValidateListener {
  public IpAddressCellEditor() {
    super();
    addValidateListener(this);
  }

  public Object getCellEditorValue() {
    String value = super.getCellEditorValue().toString();
    if (!(new ComparableIpAddress(value)).isValid()) {
      try {
        InetAddress address = InetAddress.getByName(value);
        return new ComparableIpAddress(address.getHostAddress());
      }
      catch (Exception ex) {
        return new ComparableIpAddress("0.0.0.0");
      }
    }
    return new ComparableIpAddress(value);
  }

  public void stateIsInvalid(JCValidateEvent e) {

  }

  public void valueChangedEnd(JCValidateEvent e) {

  }

  /**
   * Non-OID text and four-part dotted numbers are resolved and replaced by the host address. Other
   * dotted numbers are rejected, e.g. "10.0.0".
   */
  public void valueChangedBegin(JCValidateEvent e) {
    String value = e.getValue().toString();
    ObjectID oid = new ObjectID(value);

    if ( (!oid.isValid()) || ( (oid.isValid()) && (oid.size() == 4))) {
      try {
        InetAddress address = InetAddress.getByName(value);
        e.setValue(address.getHostAddress());
      }
      catch (Exception ex) {
        e.setBeep(true);
        e.setValid(false);
      }
    }
    else if (oid.isValid()) {
      e.setBeep(true);
      e.setValid(false);
    }
  }
}
