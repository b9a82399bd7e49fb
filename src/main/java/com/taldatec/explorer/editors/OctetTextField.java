/*
 * Text field for entering an octet string either as hex or as quoted plain text. Its document
 * filters each insertion according to the mode implied by the text. getOctetString converts the
 * text back: a leading double quote means quoted text, and anything else is parsed as hex.
 */
package com.taldatec.explorer.editors;

import com.taldatec.mib.MIBObject;
import com.taldatec.snmp.ValueConverter;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.snmp4j.smi.OctetString;

public class OctetTextField extends JTextField {

  private boolean allowPlainText;

  public OctetTextField() {
    super("");
  }

  public OctetTextField(boolean allowPlaintext) {
    this();
    this.allowPlainText = allowPlaintext;
  }

  /**
   * Null input gives null and empty input an empty OctetString; e.g. text starting with a quote is
   * unquoted and stored as text, while 0a:1b goes through fromHexString.
   */
  public static OctetString getOctetString(String value) {
    if (value == null) {
      return null;
    }
    if (value.length() > 0) {
      if (value.charAt(0) != '\"') {
        return ValueConverter.fromHexString(value);
      }
      else  {
        return new OctetString(MIBObject.getUnquotedString(value));
      }
    }
    return new OctetString();
  }

  /**
   * Gives the inner document the raw field text straight from JTextField.getText, bypassing any
   * override in a subclass.
   */
  final String readText() {
    return super.getText();
  }

  public OctetString getOctetString() {
    return OctetTextField.getOctetString(super.getText());
  }

  /**
   * Hex mode accepts digits, a to f in either case, and the space and colon separators.
   */
  protected static boolean isHexCharacter(char c) {
    return
        Character.isDigit(c) || (c == ' ') || (c == ':') ||
        ((c >= 'A') && (c <= 'F')) || ((c >= 'a') && (c <= 'f'));
  }

  protected Document createDefaultModel() {
    return new MyTextDocument();
  }

  public void setAllowPlainText(boolean b) {
    allowPlainText = b;
  }

  public boolean isAllowPlainText() {
    return allowPlainText;
  }

  protected class MyTextDocument extends PlainDocument {
    private OctetTextField editor;

    protected MyTextDocument() {
      super();
      this.editor = OctetTextField.this;
    }

    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
      char[] source = str.toCharArray();
      char[] result = new char[source.length];
      boolean isHex;
      int j = 0;

      // An empty insertion returns early, because the mode check below reads source[0].
      if (source.length == 0) {
        return;
      }

      // do we know whether the octet string is a text or hex format
      isHex = (((editor.readText().length() == 0) && (source[0] != '\"')) ||
               ((editor.readText().length() > 0) && (!editor.allowPlainText) &&
                (editor.readText().charAt(0) != '\"')) ? true : false);

      // Hex mode applies when the field is empty and the insertion does not start with a quote, or
      // when existing text does not start with a quote and plain text is not allowed; e.g. typing
      // "ab into an empty field allows free text, while 0a stays hex.
      for (int i = 0; i < result.length; i++) {
        // Outside hex mode only ISO control characters are dropped.
        boolean valid = !Character.isISOControl(source[i]);
        if (isHex) {
          valid = OctetTextField.isHexCharacter(source[i]);
        }
        if (valid) {
          result[j++] = source[i];
        }
      }
      super.insertString(offs, new String(result, 0, j), a);
    }
  }



}
