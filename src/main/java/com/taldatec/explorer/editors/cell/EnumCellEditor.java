/*
 * Cell editor for enumerated values that accepts either an integer or one of the labels in its
 * MIBEnum vector. It registers itself as validate listener so that unknown input is rejected with
 * a beep. getCellEditorValue converts the text to an Integer and falls back to 0.
 */
package com.taldatec.explorer.editors.cell;

import com.taldatec.mib.MIBEnum;
import com.klg.jclass.cell.editors.JCStringCellEditor;
import com.klg.jclass.cell.validate.JCValidateEvent;
import com.klg.jclass.cell.validate.JCValidateListener;

import java.util.Enumeration;
import java.util.Vector;

public class EnumCellEditor
    extends JCStringCellEditor
    implements JCValidateListener {

  private Vector enums;

  public EnumCellEditor(Vector enums) {
    super();
    this.enums = enums;
    addValidateListener(this);
  }

  public Object getCellEditorValue() {
    Object value = findEnumValue(super.getCellEditorValue().toString());
    if (value == null) {
      return Integer.valueOf(0);
    }
    return value;
  }

  /**
   * An integer is accepted as it is, even if no enum has that value. Labels match ignoring case,
   * e.g. UP matches a label up and returns its long value cast to int.
   */
  private Object findEnumValue(String value) {
    try {
      // string represents integer value?
      return Integer.parseInt(value);
    }
    catch (NumberFormatException ex) {
      Enumeration en = enums.elements();
      while (en.hasMoreElements()) {
        MIBEnum e = (MIBEnum) en.nextElement();
        if ( (e.getLabel()).equalsIgnoreCase(value)) {
          return new Integer( (int) e.getLongValue());
        }
      }
    }
    return null;
  }

  public void stateIsInvalid(JCValidateEvent jcvalidateevent) {
  }

  public void valueChangedBegin(JCValidateEvent e) {
    Object obj = findEnumValue(e.getValue().toString());
    if (obj == null) {
      e.setBeep(true);
      e.setValid(false);
    }
  }

  public void valueChangedEnd(JCValidateEvent jcvalidateevent) {
  }

}
