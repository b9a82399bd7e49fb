// Part of the stand-in for the JClass field validators (com.klg.jclass.field.validate): what the
// number validators (Integer, Long, Double, BigDecimal) share.
package com.klg.jclass.field.validate;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * A validator of numbers between min and max (either may be null), shown with a DecimalFormat
 * pattern and spun by an increment. With a pick list that must not be matched, spinning still
 * steps through the pick list.
 */
abstract class NumberValidator extends JCValidator {

  protected Number min;
  protected Number max;
  protected Number increment;
  protected DecimalFormat format;

  NumberValidator(Locale locale, Number min, Number max, Number increment, String pattern,
                  Object defaultValue) {
    super(locale, defaultValue);
    this.min = min;
    this.max = max;
    this.increment = (increment == null) ? Integer.valueOf(1) : increment;
    DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(this.locale);
    try {
      format = (pattern == null) ? new DecimalFormat("0.###", symbols) : new DecimalFormat(pattern, symbols);
    }
    catch (IllegalArgumentException ex) {
      format = new DecimalFormat("#,##0.###", symbols);
    }
    format.setParseBigDecimal(true);
  }

  /** The class of number this validator gives when the field names none. */
  protected abstract Class<?> numberClass();

  /** The number in the given class (Integer, Long, Short, Double, Float, BigInteger, BigDecimal). */
  protected Number convert(BigDecimal value, Class<?> c) {
    if (c == null || !Number.class.isAssignableFrom(c)) {
      c = numberClass();
    }
    if (c == Integer.class) {
      return Integer.valueOf(value.intValueExact());
    }
    if (c == Long.class) {
      return Long.valueOf(value.longValueExact());
    }
    if (c == Short.class) {
      return Short.valueOf(value.shortValueExact());
    }
    if (c == Double.class) {
      return Double.valueOf(value.doubleValue());
    }
    if (c == Float.class) {
      return Float.valueOf(value.floatValue());
    }
    if (c == BigInteger.class) {
      return value.toBigIntegerExact();
    }
    return value;
  }

  public boolean inRange(Object value) {
    BigDecimal v = toBigDecimal(value);
    if (v == null) {
      return false;
    }
    if (min != null && v.compareTo(toBigDecimal(min)) < 0) {
      return false;
    }
    return max == null || v.compareTo(toBigDecimal(max)) <= 0;
  }

  public boolean validate(Object value) {
    if (value instanceof String) {
      value = parse(null, (String)value);
    }
    return super.validate(value);
  }

  /**
   * Reads the number with the display pattern, else as a plain number without grouping
   * characters. Returns null for text that is no number.
   */
  protected Object parseText(Class valueClass, String text) {
    String t = text.trim();
    if (t.length() == 0) {
      return null;
    }
    ParsePosition pos = new ParsePosition(0);
    Number n = format.parse(t, pos);
    BigDecimal v = null;
    if (n != null && pos.getIndex() == t.length()) {
      v = (BigDecimal)n;
    } else {
      String plain = t.replace(" ", "").replace("\u00a0", "")
          .replace(String.valueOf(format.getDecimalFormatSymbols().getGroupingSeparator()), "");
      try {
        v = new BigDecimal(plain);
      }
      catch (NumberFormatException ex) {
        return null;
      }
    }
    try {
      return convert(v, valueClass);
    }
    catch (ArithmeticException ex) {
      return null;
    }
  }

  protected String formatValue(Object value) {
    if (value instanceof Number) {
      return format.format(value).trim();
    }
    return value.toString();
  }

  /** Edit text is the plain number, so that it parses back whatever the pattern. */
  public String formatForEdit(Object value) {
    if (value instanceof Number && (displayList == null || !pickList.contains(value))) {
      BigDecimal v = toBigDecimal(value);
      return (v == null) ? value.toString() : v.stripTrailingZeros().toPlainString();
    }
    return format(value);
  }

  public Object spin(Object value, int direction) {
    if (!pickList.isEmpty()) {
      return spinPickList(value, direction);
    }
    BigDecimal v = toBigDecimal(value);
    if (v == null) {
      v = toBigDecimal(defaultValue != null ? defaultValue : (min != null ? min : Integer.valueOf(0)));
    } else {
      BigDecimal step = toBigDecimal(increment);
      v = (direction > 0) ? v.add(step) : v.subtract(step);
    }
    if (min != null && v.compareTo(toBigDecimal(min)) < 0) {
      return null;
    }
    if (max != null && v.compareTo(toBigDecimal(max)) > 0) {
      return null;
    }
    try {
      return convert(v, (value instanceof Number) ? value.getClass() : null);
    }
    catch (ArithmeticException ex) {
      return null;
    }
  }

  /** Steps to the next larger (or smaller) pick list value. */
  private Object spinPickList(Object value, int direction) {
    BigDecimal v = toBigDecimal(value);
    if (v == null || pickList.contains(value)) {
      return super.spin(value, direction);
    }
    Object best = null;
    for (Object o : pickList) {
      BigDecimal p = toBigDecimal(o);
      if (p == null) {
        continue;
      }
      if (direction > 0 ? p.compareTo(v) > 0 : p.compareTo(v) < 0) {
        if (best == null || (direction > 0 ? p.compareTo(toBigDecimal(best)) < 0
                                           : p.compareTo(toBigDecimal(best)) > 0)) {
          best = o;
        }
      }
    }
    return best;
  }

  static BigDecimal toBigDecimal(Object value) {
    if (value instanceof BigDecimal) {
      return (BigDecimal)value;
    }
    if (value instanceof BigInteger) {
      return new BigDecimal((BigInteger)value);
    }
    if (value instanceof Double || value instanceof Float) {
      double d = ((Number)value).doubleValue();
      return (Double.isNaN(d) || Double.isInfinite(d)) ? null : BigDecimal.valueOf(d);
    }
    if (value instanceof Number) {
      return BigDecimal.valueOf(((Number)value).longValue());
    }
    if (value != null) {
      try {
        return new BigDecimal(value.toString().trim());
      }
      catch (NumberFormatException ex) {
        return null;
      }
    }
    return null;
  }
}
