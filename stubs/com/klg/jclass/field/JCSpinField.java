// Stand-in for the JClass class com.klg.jclass.field.JCSpinField, written from the project's calls.
package com.klg.jclass.field;

import com.klg.jclass.field.validate.JCValidator;
import com.klg.jclass.util.value.JCValueListener;

import java.math.BigDecimal;
import java.text.ParseException;

import javax.swing.AbstractSpinnerModel;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.text.DefaultFormatterFactory;

/**
 * A spinner over a value of a class (e.g. Integer, Long, Double). The validator shows and reads
 * the text, checks typed values (range, pick list) and gives the next and previous values
 * (increment or pick list). Invalid typed text is reported and the last value comes back.
 * Value listeners hear of every new value.
 */
public class JCSpinField extends JSpinner implements JCFieldComponent {

  private FieldSupport support;

  public JCSpinField() {
    super(new FieldSpinnerModel());
    support = new FieldSupport(this);
    ((FieldSpinnerModel)getModel()).field = this;
    installFormatter();
  }

  public JCSpinField(Class valueClass, JCValidator validator) {
    this();
    support.setValidator(valueClass, validator);
    installFormatter();
  }

  public void setDataProperties(DataProperties properties) {
    Object value = support.setDataProperties(properties);
    ((FieldSpinnerModel)getModel()).value = value;
    installFormatter();
  }

  public void addValueListener(JCValueListener l) {
    support.addValueListener(l);
  }

  /** Takes a value in the field's value class (numbers are converted, e.g. 69 to a Long). */
  public void setValue(Object value) {
    super.setValue(support.coerce(value));
  }

  /** The editor: a text field that can be typed in, committed on leaving it or reverted when invalid. */
  protected JComponent createEditor(SpinnerModel model) {
    JSpinner.DefaultEditor editor = new JSpinner.DefaultEditor(this);
    editor.getTextField().setEditable(true);
    editor.getTextField().setColumns(8);
    editor.getTextField().setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
    return editor;
  }

  /** (Re)installs the formatter, which also shows the value anew. */
  private void installFormatter() {
    if (support == null || !(getEditor() instanceof JSpinner.DefaultEditor)) {
      return;
    }
    JFormattedTextField text = ((JSpinner.DefaultEditor)getEditor()).getTextField();
    text.setFormatterFactory(new DefaultFormatterFactory(new Formatter()));
    text.setValue(getValue());
  }

  /** Reads and shows the text through the validator; invalid text fails and is reported. */
  private final class Formatter extends JFormattedTextField.AbstractFormatter {

    public Object stringToValue(String text) throws ParseException {
      Object value = support.toValue(text);
      if (value == null || !support.isValid(value)) {
        support.invalid();
        throw new ParseException("Invalid value: " + text, 0);
      }
      return value;
    }

    public String valueToString(Object value) {
      return support.toText(value);
    }
  }

  /**
   * The value of the field; next and previous come from the validator, or +/-1 without one. A
   * new value is stored in the value model and told to the value listeners.
   */
  private static final class FieldSpinnerModel extends AbstractSpinnerModel {

    JCSpinField field;
    Object value;

    public Object getValue() {
      return value;
    }

    public void setValue(Object newValue) {
      if (newValue == null ? value == null : newValue.equals(value)) {
        return;
      }
      field.support.fireChanging();
      value = newValue;
      fireStateChanged();
      field.support.fireChanged(newValue);
    }

    public Object getNextValue() {
      return step(1);
    }

    public Object getPreviousValue() {
      return step(-1);
    }

    private Object step(int direction) {
      if (field.support.validator != null) {
        return field.support.validator.spin(value, direction);
      }
      if (value instanceof Number) {
        return field.support.coerce(new BigDecimal(value.toString()).add(BigDecimal.valueOf(direction)));
      }
      return null;
    }
  }
}
