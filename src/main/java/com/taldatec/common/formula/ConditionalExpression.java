/*
 * Picks between two expressions by the outcome of a BooleanExpression and evaluates only the
 * chosen branch.
 */
package com.taldatec.common.formula;

import com.klg.jclass.util.formulae.Expression;
import com.klg.jclass.util.formulae.Result;

public class ConditionalExpression implements Expression {
    
    private BooleanExpression condition;
    private Expression ifTrue;
    private Expression ifFalse;

    /** Creates a new instance of ConditionalExpression */
    public ConditionalExpression(BooleanExpression condition, 
                                 Expression ifTrue, Expression ifFalse) {
        this.condition = condition;
        this.ifTrue = ifTrue;
        this.ifFalse = ifFalse;
    }
    
    public Result evaluate() {
        // Every return path of BooleanExpression.evaluate builds a BooleanConstant, which is what
        // lets this cast succeed.
        BooleanConstant bc = (BooleanConstant) condition.evaluate();
        if (bc.getValue()) {
            return ifTrue.evaluate();
        }
        return ifFalse.evaluate();
    }

    /**
     * Shallow copy: the condition and both branches are shared with the original.
     */
    public Object clone() {
        return new ConditionalExpression(condition, ifTrue, ifFalse);
    }
    
}
