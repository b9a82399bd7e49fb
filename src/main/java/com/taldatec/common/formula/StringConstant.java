/*
 * Wraps a fixed string as a formula Result that evaluates to itself and prints as that string;
 * clone builds a new wrapper around the same value.
 */
package com.taldatec.common.formula;

import com.klg.jclass.util.formulae.Result;

public class StringConstant implements Result {

    private String value;

    public StringConstant(String value) {
        this.value = value;
    }

    public Object clone() {
        return new StringConstant(value);
    }

    public Result evaluate() {
        return this;
    }

    public String toString() {
        return value;
    }
}
