/*
 * Field validator that accepts a value exactly when the ValueConverter's fromNative returns
 * non-null for it; the converted result itself is discarded.
 */
package com.taldatec.explorer.editors;

import com.taldatec.snmp.ValueConverter;
import com.klg.jclass.field.validate.JCStringValidator;

import java.util.Locale;


public class DisplayHintValidator extends JCStringValidator {

    private ValueConverter valueConverter;

    public DisplayHintValidator(ValueConverter valueConverter,
                                Object errorReference) {
        super(Locale.getDefault(), null, 0,
              null, null, false, null, null,
              false, errorReference);
        this.valueConverter = valueConverter;
    }

    public boolean validate(Object value) {
        if (valueConverter.fromNative(value) != null) {
            return true;
        }
        return false;
    }
}
