// Stand-in for the JClass class com.klg.jclass.field.validate.JCIntegerValidator, written from the project's calls.
package com.klg.jclass.field.validate;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Validates whole numbers (Integer, or the Long a field asks for) between min and max.
 */
public class JCIntegerValidator extends NumberValidator {

  public JCIntegerValidator() {
    this(null, null, null, null, false, null, Integer.valueOf(1), null, false, false, false, null, null);
  }

  /**
   * @param pickList values to pick from (a ListModel or an array), or null
   * @param matchPickList whether only pick list values are valid
   * @param displayList the texts shown for the pick list values (a String[]), or null
   * @param flag1 flag2 flag3 editLocale not used by this stand-in
   */
  public JCIntegerValidator(Locale locale, Number min, Number max, Object pickList,
                            boolean matchPickList, Object displayList, Number increment,
                            String pattern, boolean flag1, boolean flag2, boolean flag3,
                            Object editLocale, Object defaultValue) {
    super(locale, min, max, increment, pattern, defaultValue);
    setPickList(pickList, (displayList instanceof String[]) ? (String[])displayList : null,
                matchPickList);
  }

  protected Class<?> numberClass() {
    return Integer.class;
  }

  public void setMin(int min) {
    this.min = Integer.valueOf(min);
  }

  public void setMax(int max) {
    this.max = Integer.valueOf(max);
  }
}
