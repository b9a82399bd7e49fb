/*
 * Puts a label left of a combo box filled from the given list. When the box is editable, the value
 * is read back from the editor so that typed text counts.
 */
package com.taldatec.common;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A labelled combo box to choose (or, when editable, type) a value.
 */
public class ComboInputPanel extends JPanel {

  private JLabel label = new JLabel();
  private JComboBox comboBox = new JComboBox();

  public ComboInputPanel(String labelText, List values) {
    super(new BorderLayout(5, 5));
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    label.setText(labelText);
    label.setLabelFor(comboBox);
    // A null list leaves the box empty instead of failing.
    if (values != null) {
      for (Object value : values) {
        comboBox.addItem(value);
      }
    }
    add(label, BorderLayout.WEST);
    add(comboBox, BorderLayout.CENTER);
  }

  public JComboBox getComboBox() {
    return comboBox;
  }

  public void setEditable(boolean editable) {
    comboBox.setEditable(editable);
  }

  /**
   * Returns the chosen (or typed) value, or <code>null</code> if none.
   */
  public Object getSelectedValue() {
    // In an editable box the editor's item wins over the selection. The selected item is returned
    // only when that item is null or the box is not editable.
    if (comboBox.isEditable()) {
      Object typed = comboBox.getEditor().getItem();
      if (typed != null) {
        return typed;
      }
    }
    return comboBox.getSelectedItem();
  }

  public void setSelectedValue(Object value) {
    comboBox.setSelectedItem(value);
  }
}
