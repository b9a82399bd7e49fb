// Stand-in for the JClass class com.klg.jclass.field.JCComboField, written from the project's calls.
package com.klg.jclass.field;

import com.klg.jclass.field.validate.JCValidator;

import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListModel;

/**
 * A combo box over a value of a class. Its items are the validator's pick list (shown by their
 * display texts) or the pick list set on it; when editable, typed text is read by the
 * validator.
 */
public class JCComboField extends JComboBox implements JCFieldComponent {

  private final FieldSupport support = new FieldSupport(this);
  private boolean selectOnEnter;
  private boolean autoComplete;

  public JCComboField() {
    setRenderer(new DisplayRenderer());
  }

  public JCComboField(Class valueClass, JCValidator validator) {
    this();
    support.setValidator(valueClass, validator);
    setModel(new DefaultComboBoxModel(validator.getPickList().toArray()));
  }

  public void setDataProperties(DataProperties properties) {
    Object value = support.setDataProperties(properties);
    if (support.validator != null && !support.validator.getPickList().isEmpty()) {
      setModel(new DefaultComboBoxModel(support.validator.getPickList().toArray()));
    }
    setValue(value);
  }

  /** The items to pick from. */
  public void setPickList(ListModel pickList) {
    DefaultComboBoxModel model = new DefaultComboBoxModel();
    for (int i = 0; i < pickList.getSize(); i++) {
      model.addElement(pickList.getElementAt(i));
    }
    Object selected = getSelectedItem();
    setModel(model);
    if (selected != null) {
      setSelectedItem(selected);
    }
  }

  /** Whether Enter takes the typed text as the selected item. */
  public void setSelectOnEnter(boolean selectOnEnter) {
    this.selectOnEnter = selectOnEnter;
  }

  /** Completion of typed text is not done by this stand-in; the setting is kept. */
  public void setAutoComplete(boolean enabled, boolean caseFlag, boolean listFlag,
                              boolean strictFlag, Object completionList) {
    this.autoComplete = enabled;
  }

  /** The typed text (editable) or the selected item, read by the validator. */
  public Object getValue() {
    Object item = isEditable() ? getEditor().getItem() : getSelectedItem();
    if (item instanceof String) {
      return support.toValue((String)item);
    }
    return support.coerce(item);
  }

  public void setValue(Object value) {
    Object old = getSelectedItem();
    value = support.coerce(value);
    setSelectedItem(value);
    if (value == null ? old != null : !value.equals(old)) {
      support.fireChanged(value);
    }
  }

  /** Shows items by the validator's display text. */
  private final class DisplayRenderer extends DefaultListCellRenderer {
    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus) {
      return super.getListCellRendererComponent(list, support.toText(value), index,
                                                isSelected, cellHasFocus);
    }
  }
}
