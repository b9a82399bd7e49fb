/*
 * Cell editor for object identifiers that accepts dotted OIDs or names resolvable through an
 * optional MIB repository. During validation a name is replaced by its dotted form.
 * getCellEditorValue parses the text back and returns an empty ObjectID instead of null.
 */
package com.taldatec.explorer.editors.cell;

import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.klg.jclass.cell.editors.JCStringCellEditor;
import com.klg.jclass.cell.validate.JCValidateEvent;
import com.klg.jclass.cell.validate.JCValidateListener;

public class ObjectIDCellEditor
      extends JCStringCellEditor
      implements JCValidateListener {

  private MIBRepository repository;

  public ObjectIDCellEditor() {
    super();
    repository = null;
    addValidateListener(this);
  }

  public ObjectIDCellEditor(MIBRepository r) {
    super();
    repository = r;
    addValidateListener(this);
  }

  public void setRepository(MIBRepository rep) {
    repository = rep;
  }

  public MIBRepository getRepository() {
    return repository;
  }

  public Object getCellEditorValue() {
    String value = super.getCellEditorValue().toString();
    ObjectID oid = new ObjectID(value);
    // The lookup happens only for invalid text and only when a repository is set; a null lookup
    // result is handled by the next check.
    if ( (repository != null) && (!oid.isValid())) {
      oid = repository.getObjectID(value);
    }
    if (oid == null) {
      oid = new ObjectID();
    }
    return oid;
  }

  public void stateIsInvalid(JCValidateEvent e) {

  }

  public void valueChangedBegin(JCValidateEvent e) {
    String ids = e.getValue().toString();
    ObjectID oid = new ObjectID(ids);
    // Text that is neither a dotted OID nor an identifier is rejected with a beep.
    if (!oid.isValid() && !ObjectID.isIdentifier(ids))  {
      e.setBeep(true);
      e.setValid(false);
      return;
    }

    // it is not an OID but an identifier

    if (ObjectID.isIdentifier(ids)) {
      // Without a repository every identifier is rejected; a resolved name is written back in
      // dotted form, so the cell ends up holding the number.
      if (repository != null) {
        oid = repository.getObjectID(ids);
      }
      else {
        oid = null;
      }
      if (oid != null) {
        e.setValue(oid.toString());
      }
      else {
        e.setBeep(true);
        e.setValid(false);
      }
    }

  }

  public void valueChangedEnd(JCValidateEvent e) {

  }
}
