package com.taldatec.commons.ui;

import java.awt.BorderLayout;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.snmp4j.smi.OctetString;

/**
 * Edits an octet string: shown as text when printable, else in hex
 * (<code>0a:1b:...</code>); typed text in that hex form is read as hex, other
 * text as is. It may hide its contents like a password field.
 */
public class OctetStringField extends JPanel {

  private static final Pattern HEX = Pattern.compile("[0-9a-fA-F]{2}(:[0-9a-fA-F]{2})*");
  private static final String ECHO_CHAR = "OctetStringField.echoChar";

  private JPasswordField textField = new JPasswordField(20);
  private OctetString value;
  private String shownText = "";

  public OctetStringField() {
    super(new BorderLayout());
    textField.putClientProperty(ECHO_CHAR, Character.valueOf(textField.getEchoChar()));
    showSecrets(textField, true);
    add(textField, BorderLayout.CENTER);
  }

  public JTextField getOctetStringTextField() {
    return textField;
  }

  /**
   * Returns the octet string shown, <code>null</code> if none was set and
   * nothing was typed.
   */
  public OctetString getOctetString() {
    String text = new String(textField.getPassword());
    if (text.equals(shownText) && (value != null)) {
      return value;
    }
    if (text.length() == 0) {
      return (value == null) ? null : new OctetString();
    }
    if (HEX.matcher(text).matches()) {
      return OctetString.fromHexString(text, ':');
    }
    return new OctetString(text);
  }

  public void setOctetString(OctetString value) {
    this.value = value;
    shownText = (value == null) ? "" : value.toString();
    textField.setText(shownText);
  }

  /**
   * Hides the contents behind echo characters, or shows them.
   */
  public void setHidePassword(boolean hide) {
    showSecrets(textField, !hide);
  }

  /**
   * Shows the contents of a password field, or hides them again.
   */
  public static void showSecrets(JPasswordField field, boolean show) {
    Object echo = field.getClientProperty(ECHO_CHAR);
    if (echo == null) {
      echo = Character.valueOf((field.getEchoChar() == 0) ? '*' : field.getEchoChar());
      field.putClientProperty(ECHO_CHAR, echo);
    }
    field.setEchoChar(show ? (char) 0 : ((Character) echo).charValue());
  }

  public void setToolTipText(String text) {
    super.setToolTipText(text);
    textField.setToolTipText(text);
  }

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    textField.setEnabled(enabled);
  }
}
