// Stand-in for the JClass class com.klg.jclass.field.validate.JCStringValidator, written from the project's calls.
package com.klg.jclass.field.validate;

import java.util.Locale;

/**
 * Validates text: only valid characters (when given), no invalid ones, and at most maxLength
 * characters (when above 0).
 */
public class JCStringValidator extends JCValidator {

  private int maxLength;

  public JCStringValidator() {
    this(null, null, 0, null, null, false, null, null, false, null);
  }

  /**
   * @param mask placeholder not used by this stand-in
   * @param maxLength the longest text allowed; 0 or less for any length
   * @param pickList values to pick from (a ListModel or an array), or null
   * @param matchPickList whether only pick list values are valid
   * @param validChars the characters that may be typed; null or empty for all
   * @param invalidChars the characters that may not be typed, or null
   * @param caseFlag not used by this stand-in
   */
  public JCStringValidator(Locale locale, String mask, int maxLength, String placeholder,
                           Object pickList, boolean matchPickList, String validChars,
                           String invalidChars, boolean caseFlag, Object defaultValue) {
    super(locale, defaultValue);
    this.maxLength = maxLength;
    this.validChars = validChars;
    this.invalidChars = invalidChars;
    setPickList(pickList, null, matchPickList);
  }

  public void setInvalidChars(String invalidChars) {
    this.invalidChars = invalidChars;
  }

  public boolean validate(Object value) {
    if (value != null && maxLength > 0 && value.toString().length() > maxLength) {
      return false;
    }
    return super.validate((value == null) ? null : value.toString());
  }
}
