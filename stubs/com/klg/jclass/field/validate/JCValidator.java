// Stand-in for the JClass class com.klg.jclass.field.validate.JCValidator, written from the project's calls.
package com.klg.jclass.field.validate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.swing.ListModel;

/**
 * Base of the field validators: turns edit text into a value of the field's class (parse), a value
 * into display and edit text (format, formatForEdit), and tells whether a value is acceptable
 * (validate, inRange). A validator may carry a pick list of values with display texts; spin
 * fields step through it, or by the validator's increment (spin).
 */
public abstract class JCValidator {

  protected Locale locale;
  protected Object defaultValue;
  protected List<Object> pickList = new ArrayList<Object>();
  protected String[] displayList;
  protected boolean matchPickList;
  protected String validChars;
  protected String invalidChars;

  protected JCValidator(Locale locale, Object defaultValue) {
    this.locale = (locale == null) ? Locale.getDefault() : locale;
    this.defaultValue = defaultValue;
  }

  /** Takes the values of a ListModel, an array or a collection as pick list. */
  protected void setPickList(Object values, String[] displayList, boolean matchPickList) {
    pickList = new ArrayList<Object>();
    if (values instanceof ListModel) {
      ListModel<?> model = (ListModel<?>)values;
      for (int i = 0; i < model.getSize(); i++) {
        pickList.add(model.getElementAt(i));
      }
    } else if (values instanceof Object[]) {
      for (Object o : (Object[])values) {
        pickList.add(o);
      }
    } else if (values instanceof Collection) {
      pickList.addAll((Collection<?>)values);
    }
    this.displayList = displayList;
    this.matchPickList = matchPickList;
  }

  public List<Object> getPickList() {
    return pickList;
  }

  public Object getDefaultValue() {
    return defaultValue;
  }

  /** Whether a value may be taken: not null, allowed characters, in range, from the pick list when it must match. */
  public boolean validate(Object value) {
    if (value == null) {
      return false;
    }
    if (value instanceof String && !checkChars((String)value)) {
      return false;
    }
    if (matchPickList && !pickList.isEmpty() && !pickList.contains(value)) {
      return false;
    }
    return inRange(value);
  }

  public boolean inRange(Object value) {
    return true;
  }

  /** Whether a character may be typed. */
  public boolean isValidChar(char c) {
    if (validChars != null && validChars.length() > 0 && validChars.indexOf(c) < 0) {
      return false;
    }
    return invalidChars == null || invalidChars.indexOf(c) < 0;
  }

  protected boolean checkChars(String text) {
    for (int i = 0; i < text.length(); i++) {
      if (!isValidChar(text.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * The value that the text stands for, or null when it stands for none. A display text of the
   * pick list gives its pick value.
   */
  public Object parse(Class valueClass, String text) {
    if (text == null) {
      return null;
    }
    if (displayList != null) {
      for (int i = 0; i < displayList.length && i < pickList.size(); i++) {
        if (displayList[i].equals(text.trim())) {
          return pickList.get(i);
        }
      }
    }
    return parseText(valueClass, text);
  }

  /** Converts text that is no display text; the base takes it as it is. */
  protected Object parseText(Class valueClass, String text) {
    return text;
  }

  /** The display text of a value: its pick list text when it has one. */
  public String format(Object value) {
    if (value == null) {
      return "";
    }
    int i = pickList.indexOf(value);
    if (displayList != null && i >= 0 && i < displayList.length) {
      return displayList[i];
    }
    return formatValue(value);
  }

  protected String formatValue(Object value) {
    return value.toString();
  }

  public String formatForEdit(Object value) {
    return format(value);
  }

  /**
   * The value one step up (direction > 0) or down from value: the next pick list entry, or
   * value plus/minus the increment within the range. Returns null when there is no such step.
   */
  public Object spin(Object value, int direction) {
    if (pickList.isEmpty()) {
      return null;
    }
    int i = pickList.indexOf(value);
    if (i < 0) {
      return pickList.get(direction > 0 ? 0 : pickList.size() - 1);
    }
    i += (direction > 0) ? 1 : -1;
    return (i >= 0 && i < pickList.size()) ? pickList.get(i) : null;
  }
}
