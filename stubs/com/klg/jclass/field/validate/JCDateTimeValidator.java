// Stand-in for the JClass class com.klg.jclass.field.validate.JCDateTimeValidator, written from the project's calls.
package com.klg.jclass.field.validate;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Validates dates and times written in a SimpleDateFormat pattern (or one of further parse
 * patterns). Values are Dates.
 */
public class JCDateTimeValidator extends JCValidator {

  private String pattern;
  private String[] parsePatterns;

  /**
   * @param mask edit mask not used by this stand-in
   * @param parsePatterns further patterns that text is read with, or null
   * @param flag1 flag2 yearStart not used by this stand-in
   * @param defaultValue a Calendar or Date, or null
   */
  public JCDateTimeValidator(Locale locale, String pattern, String mask, String[] parsePatterns,
                             boolean flag1, int style, boolean flag2, Object defaultValue,
                             int yearStart) {
    super(locale, (defaultValue instanceof Calendar) ? ((Calendar)defaultValue).getTime() : defaultValue);
    this.pattern = (pattern == null) ? "yyyy-MM-dd HH:mm:ss" : pattern;
    this.parsePatterns = parsePatterns;
  }

  protected Object parseText(Class valueClass, String text) {
    String t = text.trim();
    if (t.length() == 0) {
      return null;
    }
    Date d = parse(pattern, t);
    for (int i = 0; d == null && parsePatterns != null && i < parsePatterns.length; i++) {
      d = parse(parsePatterns[i], t);
    }
    return d;
  }

  private Date parse(String p, String text) {
    SimpleDateFormat f = new SimpleDateFormat(p, locale);
    f.setLenient(false);
    ParsePosition pos = new ParsePosition(0);
    Date d = f.parse(text, pos);
    return (d != null && pos.getIndex() == text.length()) ? d : null;
  }

  public boolean validate(Object value) {
    if (value instanceof String) {
      value = parse(Date.class, (String)value);
    }
    return value instanceof Date && super.validate(value);
  }

  protected String formatValue(Object value) {
    if (value instanceof Date) {
      return new SimpleDateFormat(pattern, locale).format((Date)value);
    }
    return value.toString();
  }
}
