// Stand-in for the JClass class com.klg.jclass.field.validate.JCLongValidator, written from the project's calls.
package com.klg.jclass.field.validate;

import java.util.Locale;

/**
 * Validates Long numbers between min and max.
 */
public class JCLongValidator extends NumberValidator {

  /**
   * @param pickList values to pick from (a ListModel or an array), or null
   * @param matchPickList whether only pick list values are valid
   * @param displayList the texts shown for the pick list values (a String[]), or null
   * @param flag1 flag2 flag3 editLocale not used by this stand-in
   */
  public JCLongValidator(Locale locale, Number min, Number max, Object pickList,
                         boolean matchPickList, Object displayList, Number increment,
                         String pattern, boolean flag1, boolean flag2, boolean flag3,
                         Object editLocale, Object defaultValue) {
    super(locale, min, max, increment, pattern, defaultValue);
    setPickList(pickList, (displayList instanceof String[]) ? (String[])displayList : null,
                matchPickList);
  }

  protected Class<?> numberClass() {
    return Long.class;
  }
}
