/*
 * Holds a 20 by 60 monospaced text area in a scroll pane whose preferred size is 600 by 400
 * pixels.
 */
package com.taldatec.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A scrollable multi line text area (a script, a template).
 */
public class TextInputPanel extends JPanel {

  private JTextArea textArea = new JTextArea(20, 60);

  public TextInputPanel() {
    super(new BorderLayout());
    textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
    JScrollPane scrollPane = new JScrollPane(textArea);
    scrollPane.setPreferredSize(new Dimension(600, 400));
    add(scrollPane, BorderLayout.CENTER);
  }

  public String getText() {
    return textArea.getText();
  }

  public void setText(String text) {
    textArea.setText(text);
    // Moving the caret to 0 makes the scroll pane show the start of the new text.
    textArea.setCaretPosition(0);
  }
}
