// Stand-in for the JClass class com.klg.jclass.field.validate.JCBigDecimalValidator, written from the project's calls.
package com.klg.jclass.field.validate;

import java.util.Locale;

/**
 * Validates BigDecimal numbers between min and max (any kind of Number, e.g. BigInteger).
 */
public class JCBigDecimalValidator extends NumberValidator {

  /**
   * @param flag1 flag2 flag3 editLocale not used by this stand-in
   */
  public JCBigDecimalValidator(Locale locale, Number min, Number max, Number increment,
                               String pattern, boolean flag1, boolean flag2, boolean flag3,
                               Object editLocale, Object defaultValue) {
    super(locale, min, max, increment, pattern, defaultValue);
  }

  protected Class<?> numberClass() {
    return java.math.BigDecimal.class;
  }
}
