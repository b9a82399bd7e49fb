/*
 * Shows the status message in one label inside a lowered bevel border.
 */
package com.taldatec.common;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A status line at the bottom of a panel.
 */
public class StatusBarPanel extends JPanel implements StatusBar {

  private JLabel label = new JLabel(" ");

  public StatusBarPanel() {
    super(new BorderLayout());
    setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createLoweredBevelBorder(),
        BorderFactory.createEmptyBorder(1, 3, 1, 3)));
    add(label, BorderLayout.CENTER);
  }

  public void setMessage(String message) {
    // A single space stands in for a null or empty message so the label keeps its height.
    label.setText(((message == null) || (message.length() == 0)) ? " " : message);
    label.setToolTipText(message);
  }

  public String getMessage() {
    // Trimming turns the placeholder space back into an empty string.
    return label.getText().trim();
  }
}
