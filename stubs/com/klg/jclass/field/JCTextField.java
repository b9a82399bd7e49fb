// Stand-in for the JClass class com.klg.jclass.field.JCTextField, written from the project's calls.
package com.klg.jclass.field;

import com.klg.jclass.field.validate.JCValidator;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field whose text stands for a value of a class (String unless set up otherwise). The
 * validator decides which characters can be typed, reads the text and checks the value; on
 * leaving the field or Enter, invalid text is reported as the invalid info says.
 */
public class JCTextField extends JTextField implements JCFieldComponent {

  /** States of the text, as getState gives them. */
  public static final int STATE_INVALID = -1;
  public static final int STATE_EMPTY = 0;
  public static final int STATE_VALID = 1;

  private final FieldSupport support = new FieldSupport(this);
  private Object lastValid;
  private Color validForeground;
  private Color validBackground;
  private boolean settingText;

  public JCTextField() {
    this(0);
  }

  public JCTextField(int columns) {
    super(columns);
    ((AbstractDocument)getDocument()).setDocumentFilter(new CharFilter());
    addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        commit();
      }
    });
    addActionListener(e -> commit());
  }

  public JCTextField(Class valueClass, JCValidator validator) {
    this(0);
    support.setValidator(valueClass, validator);
  }

  public void setValidator(JCValidator validator) {
    support.setValidator(null, validator);
  }

  public void setDataProperties(DataProperties properties) {
    setValue(support.setDataProperties(properties));
  }

  /** The value of the current text, read by the validator; null when it stands for none. */
  public Object getValue() {
    String text = getText();
    if (text.length() == 0 && support.valueClass != String.class) {
      return null;
    }
    return support.toValue(text);
  }

  public void setValue(Object value) {
    value = support.coerce(value);
    lastValid = value;
    showText(support.toEditText(value));
    showValid();
  }

  /** Sets text that the program gives, which the typing filter lets through. */
  private void showText(String text) {
    settingText = true;
    try {
      setText(text);
    }
    finally {
      settingText = false;
    }
  }

  /** STATE_VALID (1) for a valid value, STATE_EMPTY (0) for no text, else STATE_INVALID (-1). */
  public int getState() {
    if (getText().trim().length() == 0) {
      return STATE_EMPTY;
    }
    Object value = getValue();
    return (value != null && support.isValid(value)) ? STATE_VALID : STATE_INVALID;
  }

  /** Takes the text as the new value when valid, else reports it as invalid. */
  void commit() {
    int state = getState();
    if (state == STATE_VALID) {
      Object value = getValue();
      if (value == null ? lastValid != null : !value.equals(lastValid)) {
        support.fireChanging();
        lastValid = value;
        support.fireChanged(value);
      }
      showValid();
    } else if (state == STATE_INVALID) {
      if (support.invalid()) {
        showText(support.toEditText(lastValid));
        showValid();
      } else if (support.invalidInfo != null) {
        if (validForeground == null) {
          validForeground = getForeground();
          validBackground = getBackground();
        }
        setForeground(support.invalidInfo.getInvalidForeground());
        setBackground(support.invalidInfo.getInvalidBackground());
      }
    }
  }

  private void showValid() {
    if (validForeground != null) {
      setForeground(validForeground);
      setBackground(validBackground);
      validForeground = null;
    }
  }

  /** Lets through only the characters the validator allows; others are dropped. */
  private final class CharFilter extends DocumentFilter {

    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
        throws BadLocationException {
      super.insertString(fb, offset, allowed(text), attr);
    }

    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
        throws BadLocationException {
      super.replace(fb, offset, length, allowed(text), attrs);
    }

    /** The text without the characters that may not be typed. */
    private String allowed(String text) {
      if (text == null || settingText) {
        return text;
      }
      StringBuilder b = new StringBuilder(text.length());
      for (int i = 0; i < text.length(); i++) {
        if (support.isValidChar(text.charAt(i))) {
          b.append(text.charAt(i));
        }
      }
      return b.toString();
    }
  }
}
