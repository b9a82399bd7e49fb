/*
 * Shows the current color as the background of a bordered button. Pressing it opens a modal color
 * dialog seeded with that color; a chosen color replaces the current one and is painted on the
 * button.
 */
package com.taldatec.common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

/**
 * A button that shows a color and lets the user choose another one.
 */
public class ColorChooser extends JPanel {

  private JButton button = new JButton();
  private Color color = Color.black;

  public ColorChooser() {
    super(new BorderLayout());
    button.setPreferredSize(new Dimension(40, 20));
    button.setBorder(BorderFactory.createLineBorder(Color.darkGray));
    button.setContentAreaFilled(false);
    button.setOpaque(true);
    button.setToolTipText("Choose color");
    // showDialog returns null when the dialog is cancelled, which leaves the color unchanged.
    button.addActionListener(e -> {
      Color c = JColorChooser.showDialog(this, "Choose Color", color);
      if (c != null) {
        setColor(c);
      }
    });
    add(button, BorderLayout.CENTER);
    // Applies the initial black so the button shows it from the start.
    setColor(color);
  }

  public Color getColor() {
    return color;
  }

  public void setColor(Color color) {
    this.color = color;
    button.setBackground(color);
  }

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    button.setEnabled(enabled);
  }
}
