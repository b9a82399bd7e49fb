/*
 * Computes how far a numeric value moved, allowing for a counter that wrapped around. It works
 * either on two operands or on a list. In a list, the last element is the later value and the
 * nearest earlier element that evaluates without error is the earlier one. A negative difference
 * is read as wraparound and corrected with the rollover maximum, and skipped elements spread the
 * delta over more steps.
 */
package com.taldatec.common.formula;

import com.klg.jclass.util.formulae.Expression;
import com.klg.jclass.util.formulae.ExpressionList;
import com.klg.jclass.util.formulae.MathScalar;
import com.klg.jclass.util.formulae.OperandMismatchException;
import com.klg.jclass.util.formulae.Operation;
import com.klg.jclass.util.formulae.Result;

public class Delta extends Operation {
    
    /**
     * 32 bit rollover
     */
    public static final double ROLLOVER_32BIT = 4294967295.0;
    
    /**
     * 64 bit rollover
     */
    public static final double ROLLOVER_64BIT = 18446744073709551616.0;
    
    private ExpressionList list;
    /**
     * Both constructors overwrite this initial value with the caller's rollover expression.
     */
    private Expression rollover = new MathScalar(ROLLOVER_32BIT);
    
    public Delta(Expression operand1, Expression operand2, Expression rollover) {
        super(operand1, operand2);
        this.rollover = rollover;
        // A null list marks the two-operand form; clone and evaluate branch on it.
        this.list = null;
    }
    
    public Delta(Expression expressionList, Expression rollover) {
        super(expressionList);
        // Throws ClassCastException unless the argument is an ExpressionList.
        this.list = (ExpressionList) expressionList;
        this.rollover = rollover;
    }
    
    public Object clone() {
        if (list == null) return new Delta(leftOperand, rightOperand, rollover);
        return new Delta(list, rollover);
    }
    
    public Result evaluate() {
        Result result1 = null, result2 = null;
        int distance = 1;
        if (list != null) {
            if (list.size() == 0) {
                throw new OperandMismatchException("Cannot compute delta on empty list");
            } else if (list.size() == 1) {
                // With one element, both sides are the same value, so the delta is 0.
                result1 = result2 = ((Expression)list.get(0)).evaluate();
            } else {
                result2 =((Expression)list.get(list.size()-1)).evaluate();
                // find first element which can be evaluated
                for (int i=list.size()-2; i>=0; i--) {
                    try {
                        result1 = ((Expression)list.get(i)).evaluate();
                    } catch (Exception e) {
                        // a skipped element widens the distance the delta is spread over
                        distance++;
                        continue;
                    }
                    break;
                }
                // Every earlier element failed, so there is no earlier value to subtract.
                if (result1 == null) {
                    throw new OperandMismatchException(
                        "Cannot compute delta on undefined values");
                }
            }
        } else {
            result1 = leftOperand.evaluate();
            result2 = rightOperand.evaluate();
        }
        double delta = 
            ((MathScalar)result2).numberValue().doubleValue() -
            ((MathScalar)result1).numberValue().doubleValue();
        if (delta < 0) {
            // With rollover 4294967295, earlier 4294967290 and later 5, the raw difference is
            // -4294967285, giving 4294967295 - 4294967285 + 1 = 11 steps across the wrap.
            delta = ((MathScalar)rollover.evaluate()).numberValue().doubleValue() + delta + 1;
        }
        if (distance != 1) {
            // Averages the change per step; for example, 11 over a distance of 3 gives about 3.67.
            delta /= distance;
        }
        return new MathScalar(delta);
    }

}
