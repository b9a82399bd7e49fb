// Stand-in for the JClass class com.klg.jclass.field.DataProperties, written from the project's calls.
package com.klg.jclass.field;

import com.klg.jclass.field.validate.JCValidator;
import com.klg.jclass.util.value.MutableValueModel;

/**
 * What a field is set up with: its validator, its value model (value class and initial value)
 * and what to do with invalid input.
 */
public class DataProperties {

  private JCValidator validator;
  private MutableValueModel valueModel;
  private JCInvalidInfo invalidInfo;

  public DataProperties(JCValidator validator, MutableValueModel valueModel,
                        JCInvalidInfo invalidInfo) {
    this.validator = validator;
    this.valueModel = valueModel;
    this.invalidInfo = invalidInfo;
  }

  public JCValidator getValidator() {
    return validator;
  }

  public MutableValueModel getValueModel() {
    return valueModel;
  }

  public JCInvalidInfo getInvalidInfo() {
    return invalidInfo;
  }
}
