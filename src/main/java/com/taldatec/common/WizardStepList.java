/*
 * Builds a fixed-width panel listing wizard steps top to bottom, under an optional icon. Each step
 * is a read-only, transparent, word-wrapped text area prefixed with its 1-based number. The step
 * at index currentStep is bold and the ones before it are grey. All of this happens in the
 * constructor, and no method changes the current step afterwards.
 */
package com.taldatec.common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * The list of a wizard's steps, shown at its left: each step numbered with its
 * description, the current one in bold, the done ones greyed.
 */
public class WizardStepList extends JPanel {

  private static final int WIDTH = 200;

  public WizardStepList(Icon icon, Vector steps, int currentStep) {
    super(new BorderLayout());
    setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEtchedBorder(),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    if (icon != null) {
      add(new JLabel(icon), BorderLayout.NORTH);
    }
    JPanel list = new JPanel();
    list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS));
    Font font = UIManager.getFont("Label.font");
    for (int i = 0; i < steps.size(); i++) {
      JTextArea step = new JTextArea((i + 1) + ". " + steps.get(i));
      step.setEditable(false);
      step.setFocusable(false);
      step.setLineWrap(true);
      step.setWrapStyleWord(true);
      step.setOpaque(false);
      if (font != null) {
        // If the look and feel defines no label font, the text areas keep their own font and the
        // current step is not bold.
        step.setFont((i == currentStep) ? font.deriveFont(Font.BOLD) : font);
      }
      // currentStep counts from zero, so currentStep 2 greys steps "1." and "2." and bolds "3.". A
      // value past the end greys every step.
      if (i < currentStep) {
        step.setForeground(Color.gray);
      }
      // The text area is given a 200-pixel width before layout, so its wrapped preferred height is
      // measured at that width; the panel height below is taken from that measurement.
      step.setSize(new Dimension(WIDTH, Short.MAX_VALUE));
      step.setAlignmentX(LEFT_ALIGNMENT);
      list.add(step);
      list.add(Box.createVerticalStrut(8));
    }
    add(list, BorderLayout.CENTER);
    // The width stays 200 whatever the text length. The height is the stacked text areas plus an
    // 8-pixel strut after each one.
    setPreferredSize(new Dimension(WIDTH, list.getPreferredSize().height));
  }
}
