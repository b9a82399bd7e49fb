/*
 * Cell editor for OctetString values that shows text as a plain string or as colon-separated bytes
 * in hex or decimal, depending on the mode. initialize turns the value into text for editing, and
 * getCellEditorValue parses it back in the same mode.
 */
package com.taldatec.explorer.editors.cell;

import com.klg.jclass.cell.JCCellInfo;
import com.klg.jclass.cell.editors.JCStringCellEditor;

import java.awt.AWTEvent;

import org.snmp4j.smi.OctetString;

public class OctetStringCellEditor
    extends JCStringCellEditor {

  public static final int MODE_DEFAULT = 0;
  public static final int MODE_HEX = 16;
  public static final int MODE_DEC = 10;

  private int mode = MODE_DEFAULT;

  public OctetStringCellEditor() {
  }

  public Object getCellEditorValue() {
    String s = super.getCellEditorText();
    // Text that does not parse in the chosen radix is kept as raw text bytes instead of failing.
    if (mode != MODE_DEFAULT) {
      try {
        return OctetString.fromString(s, ':', mode);
      }
      catch (NumberFormatException ex) {
        return new OctetString(s);
      }
    }
    return new OctetString(s);
  }

  public void initialize(AWTEvent awtevent, JCCellInfo jccellinfo, Object obj) {
    String s;
    if (mode == MODE_DEFAULT) {
      if (obj != null) {
        s = ( (OctetString) obj).toString();
        // The mode stays hex for this edit and all later ones, so getCellEditorValue parses as
        // hex; the text passed on here is still the default toString form.
        if (! ( (OctetString) obj).isPrintable()) {
          mode = MODE_HEX;
        }
      }
      else {
        s = "";
      }
    }
    else {
      if (obj == null) {
        s = "";
      }
      else {
        s = ( (OctetString) obj).toString(':', mode);
      }
    }
    super.initialize(awtevent, jccellinfo, s);
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public int getMode() {
    return mode;
  }

}
