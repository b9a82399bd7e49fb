/*
 * Lays out a label on the left and a 25-column text field in the rest, inside a 10 pixel margin;
 * getTextValue returns what the field holds when it is called.
 */
package com.taldatec.common;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A labelled one line text field for a dialog's center.
 */
public class StringInputPanel extends JPanel {

  private JLabel label = new JLabel();
  private JTextField textField = new JTextField(25);

  public StringInputPanel(String labelText, String value) {
    super(new BorderLayout(5, 5));
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    label.setText(labelText);
    // Links the label to the field for accessibility and mnemonic focus.
    label.setLabelFor(textField);
    textField.setText(value);
    add(label, BorderLayout.WEST);
    add(textField, BorderLayout.CENTER);
  }

  public String getTextValue() {
    return textField.getText();
  }

  /**
   * Also set on the field, because the field covers most of the panel.
   */
  public void setToolTipText(String text) {
    super.setToolTipText(text);
    textField.setToolTipText(text);
  }
}
