// Stand-in for the JClass class com.klg.jclass.util.swing.JCFontChooserPane, written from the
// project's calls: picks a font by family, style and size.
package com.klg.jclass.util.swing;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JCFontChooserPane extends JPanel {

  private static final String[] STYLES = {"Plain", "Bold", "Italic", "Bold Italic"};

  private final JComboBox family;
  private final JComboBox style = new JComboBox(STYLES);
  private final JSpinner size = new JSpinner(new SpinnerNumberModel(12, 4, 96, 1));
  private final JLabel sample = new JLabel("AaBbYyZz");

  public JCFontChooserPane() {
    String[] names = GraphicsEnvironment.isHeadless()
        ? new String[] {Font.DIALOG, Font.SANS_SERIF, Font.SERIF, Font.MONOSPACED}
        : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    family = new JComboBox(names);
    add(family);
    add(style);
    add(size);
    add(sample);
    ActionListener update = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        sample.setFont(getSelectedFont());
      }
    };
    family.addActionListener(update);
    style.addActionListener(update);
    size.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        sample.setFont(getSelectedFont());
      }
    });
    setSelectedFont(sample.getFont());
  }

  public Font getSelectedFont() {
    return new Font((String) family.getSelectedItem(), style.getSelectedIndex(),
                    ((Number) size.getValue()).intValue());
  }

  public void setSelectedFont(Font font) {
    if (font == null) {
      return;
    }
    family.setSelectedItem(font.getFamily());
    if (family.getSelectedIndex() < 0 || !font.getFamily().equals(family.getSelectedItem())) {
      family.addItem(font.getFamily());
      family.setSelectedItem(font.getFamily());
    }
    style.setSelectedIndex(font.getStyle() & 3);
    size.setValue(font.getSize());
    sample.setFont(font);
  }
}
