/*
 * Adapts a JCValidator to a cell validate listener: when a value change begins, the value is
 * passed to the validator, and the event is marked invalid if validation fails; the other
 * callbacks do nothing.
 */
package com.taldatec.explorer.editors.cell;

import com.klg.jclass.cell.validate.JCValidateEvent;
import com.klg.jclass.cell.validate.JCValidateListener;
import com.klg.jclass.field.validate.JCValidator;

public class ValidatorValidationListener
    implements JCValidateListener {

  private JCValidator validator;

  public ValidatorValidationListener(JCValidator validator) {
    this.validator = validator;
  }

  public void stateIsInvalid(JCValidateEvent e) {
  }

  public void valueChangedBegin(JCValidateEvent e) {
    Object obj = e.getValue();

    if (!validator.validate(obj)) {
      e.setValid(false);
    }
  }

  public void valueChangedEnd(JCValidateEvent e) {
  }


}
