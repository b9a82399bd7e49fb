// Part of the stand-in for the JClass fields (com.klg.jclass.field): what the text, spin and
// combo fields share.
package com.klg.jclass.field;

import com.klg.jclass.field.validate.JCValidator;
import com.klg.jclass.util.value.JCValueEvent;
import com.klg.jclass.util.value.JCValueListener;
import com.klg.jclass.util.value.MutableValueModel;

import java.awt.Toolkit;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns a field's text into its value and back through the validator, checks values, keeps the
 * value model up to date, and tells the value listeners.
 */
class FieldSupport {

  private final Object source;
  Class valueClass = String.class;
  JCValidator validator;
  MutableValueModel valueModel;
  JCInvalidInfo invalidInfo;
  private final List<JCValueListener> listeners = new CopyOnWriteArrayList<JCValueListener>();

  FieldSupport(Object source) {
    this.source = source;
  }

  void setValidator(Class valueClass, JCValidator validator) {
    if (valueClass != null) {
      this.valueClass = valueClass;
    }
    this.validator = validator;
  }

  /** Takes validator, value class and invalid handling; returns the initial value. */
  Object setDataProperties(DataProperties properties) {
    validator = properties.getValidator();
    valueModel = properties.getValueModel();
    invalidInfo = properties.getInvalidInfo();
    Object value = null;
    if (valueModel != null) {
      if (valueModel.getValueClass() != null) {
        valueClass = valueModel.getValueClass();
      }
      value = valueModel.getValue();
    }
    if (value == null && validator != null) {
      value = validator.getDefaultValue();
    }
    return coerce(value);
  }

  /** The value the text stands for, or null. */
  Object toValue(String text) {
    if (validator != null) {
      return validator.parse(valueClass, text);
    }
    return coerce(text);
  }

  String toText(Object value) {
    if (validator != null) {
      return validator.format(value);
    }
    return (value == null) ? "" : value.toString();
  }

  String toEditText(Object value) {
    if (validator != null) {
      return validator.formatForEdit(value);
    }
    return (value == null) ? "" : value.toString();
  }

  boolean isValid(Object value) {
    if (validator != null) {
      return validator.validate(value);
    }
    return value != null;
  }

  boolean isValidChar(char c) {
    return validator == null || validator.isValidChar(c);
  }

  /** A value in the field's value class: numbers are converted, texts parsed. */
  Object coerce(Object value) {
    if (value == null || valueClass.isInstance(value)) {
      return value;
    }
    if (value instanceof String && validator != null) {
      Object parsed = validator.parse(valueClass, (String)value);
      return (parsed != null) ? parsed : value;
    }
    try {
      BigDecimal n = (value instanceof Number) ? new BigDecimal(value.toString())
          : new BigDecimal(value.toString().trim());
      if (valueClass == Integer.class) {
        return Integer.valueOf(n.intValueExact());
      } else if (valueClass == Long.class) {
        return Long.valueOf(n.longValueExact());
      } else if (valueClass == Double.class) {
        return Double.valueOf(n.doubleValue());
      } else if (valueClass == BigDecimal.class) {
        return n;
      } else if (valueClass == BigInteger.class) {
        return n.toBigIntegerExact();
      }
    }
    catch (RuntimeException ex) {
      // not a number: kept as it is
    }
    if (valueClass == String.class && validator != null) {
      return value.toString();
    }
    return value;
  }

  /** Reports invalid input as the invalid info says; true when the last value is to be restored. */
  boolean invalid() {
    if (invalidInfo == null || invalidInfo.isBeepOnInvalid()) {
      Toolkit.getDefaultToolkit().beep();
    }
    return invalidInfo == null || invalidInfo.getInvalidPolicy() == JCInvalidInfo.RESTORE_PREVIOUS;
  }

  void addValueListener(JCValueListener l) {
    listeners.add(l);
  }

  void fireChanging() {
    JCValueEvent e = new JCValueEvent(source);
    for (JCValueListener l : listeners) {
      l.valueChanging(e);
    }
  }

  /** Stores the new value in the value model and tells the listeners. */
  void fireChanged(Object value) {
    if (valueModel != null) {
      valueModel.setValue(value);
    }
    JCValueEvent e = new JCValueEvent(source);
    for (JCValueListener l : listeners) {
      l.valueChanged(e);
    }
  }
}
