/*
 * Text field for editing the object identifier value of a MIB instance through the InstanceEditor
 * interface. Its document filters typed input to digits and dots. getInstance pushes the current
 * text into the held instance via setNewValue and then returns it. setInstance must be called
 * before getInstance, because the instance field starts out null.
 */
package com.taldatec.explorer.editors;

import com.taldatec.explorer.MIBInstance;
import com.taldatec.mib.ObjectID;

import java.text.ParseException;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class InstanceObjectIDEditor
    extends JTextField
    implements InstanceEditor {

  private int maxSubIDs = 127;
  private MIBInstance instance;

  public InstanceObjectIDEditor () {
    super(10);
  }

  public JComponent getEditorComponent() {
    return this;
  }

  public ObjectID getValue() {
    return new ObjectID(getText());
  }

  public void setValue(ObjectID oid) {
    setText(oid.toString());
  }

  /**
   * Counts the sub-identifiers of the current text by parsing it; an empty OID gives 0, so the dot
   * check in the document starts from zero.
   */
  protected int currentSize() {
    ObjectID oid = new ObjectID(getText());
    if (oid.isEmpty()) {
      return 0;
    }
    return oid.size();
  }

  protected Document createDefaultModel() {
    return new ObjectIDDocument();
  }

  public void setInstance(MIBInstance newInstance) {
    instance = newInstance;
  }

  public MIBInstance getInstance() {
    try {
      // A parse failure is swallowed, so the instance keeps its previous value and is still
      // returned.
      instance.setNewValue(super.getText());
    }
    catch (ParseException ex) {
      // text that cannot be parsed is ignored
    }
    return instance;
  }

  public void setMaxSubIDs(int maxSubIDs) {
    this.maxSubIDs = maxSubIDs;
  }

  protected class ObjectIDDocument extends PlainDocument {
    private InstanceObjectIDEditor editor;

    protected ObjectIDDocument () {
      super();
      this.editor = InstanceObjectIDEditor.this;
    }

    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
      char[] source = str.toCharArray();
      char[] result = new char[source.length];
      int j = 0;

      for (int i = 0; i < result.length; i++) {
        int size = editor.currentSize();
        // && binds tighter than ||, so digits always pass and only dots are limited by size; e.g.
        // with maxSubIDs 127 and 127 sub-IDs present, a dot is dropped (128 > 127) but digits are
        // still accepted.
        if (Character.isDigit(source[i]) ||
            (source[i] == '.') && (size >= 0) && (size + 1 <= editor.maxSubIDs)) {
          result[j++] = source[i];
        }
      }
      // Only the first j accepted characters are inserted; rejected characters are dropped
      // silently instead of failing the whole insertion.
      super.insertString(offs, new String(result, 0, j), a);
    }
  }


}
