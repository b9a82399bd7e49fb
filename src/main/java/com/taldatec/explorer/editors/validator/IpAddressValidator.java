/*
 * Checks and formats text that is either a dotted four-part numeric address or a host name, for a
 * JClass string field. validate parses the text as an ObjectID; when ObjectID.isIdentifier rejects
 * it, it needs exactly four sub-IDs, none above 255, and otherwise it must resolve through
 * InetAddress. format and formatForEdit show a resolvable name as its numeric address, and parse
 * hands text back unchanged.
 */
package com.taldatec.explorer.editors.validator;

import com.taldatec.mib.ObjectID;
import com.taldatec.snmp.types.ComparableIpAddress;
import com.klg.jclass.field.validate.JCStringValidator;

import java.net.InetAddress;
import java.util.Locale;

/**
 * The <code>IpAddressValidator</code> is a validator for
 * IP addresses and host names.
 *
 */
public class IpAddressValidator extends JCStringValidator
{

  /**
   * Constructor 
   */
  public IpAddressValidator()
  {
    super(Locale.getDefault(), null, 0,
	  null, null, false, null,
	  " ~*+?}[]{}()&%$\u00a7\"!/:;,#'|<>",
	  false, "0.0.0.0");  
  }

  /**
   * This will ALWAYS return true.
   *
   * @param obj the object to be tested.
   * @return always true.
   */
  public boolean inRange( Object obj )
  {
    return true;
  }
  
  public boolean validate(Object object) {
    if (object == null) return false;
    ObjectID objID = new ObjectID(object.toString());
    try {
      if (!ObjectID.isIdentifier(objID.toString())) {
        if (objID.size() != 4) {
          return false;
        }
        for (int i=0; i<objID.size(); i++) {
          if (objID.getSubIDAsLong(i) > 255) {
            return false;
          }
        }
        return true;
      } 
      else {
        // Only whether the lookup throws decides the result.
        InetAddress addr = InetAddress.getByName(object.toString());
        return true;
      }
    }
    catch (Exception ex) {
      return false;
    }
  }

  public String formatForEdit(Object object) {
    if (object == null) return "";
    ComparableIpAddress ipAddress = new ComparableIpAddress(object.toString());
    // Text ComparableIpAddress rejects is resolved and shown as its numeric address; a failed
    // lookup falls through to the raw text.
    if (!ipAddress.isValid()) {
      try {
	InetAddress addr = InetAddress.getByName(object.toString());
	return addr.getHostAddress();
      }
      catch (Exception ex) {
      }
    }
    return object.toString();
  }

  public Object parse(Class cl, String string) {
    // The field's value stays a plain string, which validate and formatForEdit then read through
    // toString.
    return string;
  }
  
  public String format(Object object) {
    return formatForEdit(object);
  }
  
}
