/*
 * Joins the text forms of two sub-expressions into one StringConstant.
 */
package com.taldatec.common.formula;

import com.klg.jclass.util.formulae.Expression;
import com.klg.jclass.util.formulae.Result;

public class Concatenation implements Expression {
    
    private Expression first;
    private Expression second;
    
    /** Creates a new instance of Concatenation */
    public Concatenation(Expression first, Expression second) {
        this.first = first;
        this.second = second;
    }
    
    public Object clone() {
        return new Concatenation(first, second);
    }
    
    public Result evaluate() {
        // Evaluates the first operand, then the second. The leading empty string forces string
        // concatenation of the Result objects through toString, so a null result appears as
        // "null".
        return new StringConstant(
            "" + 
                first.evaluate() + 
                second.evaluate());
    }
    
}
