/*
 * Validator for a field holding an OID either in dotted form or as a name. Names are checked
 * against the repository, and format and formatForEdit replace a known name with its dotted OID.
 * parse passes the text through unchanged.
 */
package com.taldatec.explorer.editors;

import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.klg.jclass.field.validate.JCStringValidator;

import java.util.Locale;

public class ObjectIDValidator
    extends JCStringValidator {

  private MIBRepository repository;

  public ObjectIDValidator(MIBRepository rep, Object defaultValue) {
    // The allowed-character string limits input to letters, digits and the dot; a null default
    // value becomes an empty string.
    super(Locale.getDefault(), null, 0, null, null, false,
          ".qwertzuiopasdfghjklyxcvbnm1234567890QWERTZUIOPASDFGHJKLYXCVBNM",
          null, false, (defaultValue == null) ? "" : defaultValue.toString());
    repository = rep;
  }

  public boolean validate(Object value) {
    if (value == null) {
      return true;
    }
    String ids = value.toString();
    ObjectID oid = new ObjectID(ids);
    // Text that is neither a valid OID nor an identifier is rejected; null was already accepted
    // above.
    if (!oid.isValid() && !ObjectID.isIdentifier(ids))  {
      return false;
    }

    // it is not an OID but an identifier

    if (ObjectID.isIdentifier(ids)) {
      // An identifier is valid only if the repository resolves it; the repository is used here
      // without a null check.
      oid = repository.getObjectID(ids);
      if (oid == null) {
        return false;
      }
    }

    return true;
  }

  public boolean inRange(Object value) {
    return true;
  }

  public String formatForEdit(Object value) {
    if (value == null) {
      return "";
    }
    ObjectID oid = null;
    // Only identifiers the repository resolves are shown in dotted form; anything else is shown
    // unchanged.
    if (ObjectID.isIdentifier(value.toString())) {
      oid = repository.getObjectID(value.toString());
      if (oid != null) {
        return oid.toString();
      }
    }
    return value.toString();
  }

  public Object parse(Class c, String text) {
    return text;
  }

  public String format(Object value) {
    return formatForEdit(value);
  }


}
