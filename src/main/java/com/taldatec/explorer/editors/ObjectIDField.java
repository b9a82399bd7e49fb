/*
 * Text field yielding an ObjectID: text that does not parse as a valid OID is looked up by name in
 * the repository, and without a repository such text gives null.
 */
package com.taldatec.explorer.editors;

import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.klg.jclass.field.JCTextField;

public class ObjectIDField extends JCTextField {

  private MIBRepository repository;

  public ObjectIDField(MIBRepository rep) {
    repository = rep;
  }

  /**
   * Leaves the repository null until setRepository is called, so names cannot be resolved before
   * then.
   */
  public ObjectIDField() {
    super();
  }

  public void setRepository(MIBRepository rep) {
    repository = rep;
  }

  public Object getValue() {
    String value = super.getValue().toString();
    ObjectID oid;
    oid = new ObjectID(value);
    if (!oid.isValid()) {
      if (repository != null) {
        oid = repository.getObjectID(value);
      }
      else {
        oid = null;
      }
    }
    return oid;
  }
}
