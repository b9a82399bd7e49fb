/*
 * Evaluates a boolean or comparison node over one or two child expressions and returns a
 * BooleanConstant. The type code, set at construction or by setType, picks the operator. NOT reads
 * only the first operand; the other operators evaluate both operands before combining them, so
 * nothing short-circuits. Logical operators read each child result through Boolean.valueOf of its
 * toString text, so only text equal to "true", ignoring case, counts as true. Comparisons order
 * strings when the first result is a StringConstant, compare numbers when both results are
 * MathValues, and otherwise yield false.
 */
package com.taldatec.common.formula;

import com.klg.jclass.util.formulae.Expression;
import com.klg.jclass.util.formulae.MathValue;
import com.klg.jclass.util.formulae.Result;

public class BooleanExpression implements Expression {
    
    public static final int NOT = 0;
    public static final int OR = 1;
    public static final int AND = 2;
    public static final int GREATER_THAN = 3;
    public static final int LESS_THAN = 4;
    public static final int EQUALS = 5;
    
    /**
     * Holds one of the six constants above; any other value makes evaluate return false.
     */
    private int type;
    private Expression first;
    private Expression second;

    /** Creates a new instance of BooleanExpression */
    public BooleanExpression(int type, Expression first) {
        // Leaves second null, which suits only NOT, because every other type calls
        // second.evaluate().
        this(type, first, null);
    }
    
    public BooleanExpression(int type, Expression first, Expression second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }
    
    
    /**
     * Shallow copy: the clone shares the same child expression objects.
     */
    public Object clone() {
        return new BooleanExpression(type, first, second);
    }

    public Result evaluate() {
        switch (type) {
            case NOT: return new BooleanConstant(!Boolean.valueOf(first.evaluate().toString()).booleanValue());
            case OR: {
                Result r1 = first.evaluate();
                Result r2 = second.evaluate();
                String s1 = r1.toString();
                String s2 = r2.toString();
                // Both sides were already evaluated, so the second operand's side effects or
                // exceptions happen even when the first is true.
                boolean b = Boolean.valueOf(s1).booleanValue() || Boolean.valueOf(s2).booleanValue();
                return new BooleanConstant(b);
            }
            case AND: {
                Result r1 = first.evaluate();
                Result r2 = second.evaluate();
                boolean b = Boolean.valueOf(r1.toString()).booleanValue() && Boolean.valueOf(r2.toString()).booleanValue();
                return new BooleanConstant(b);
            }
            case GREATER_THAN: {
                Result r1 = first.evaluate();
                Result r2 = second.evaluate();
                // Only the first result decides string mode; the second is taken by its toString
                // text, so ordering is lexicographic, and "10" sorts before "9".
                if (r1 instanceof StringConstant) {
                    return new BooleanConstant(r1.toString().compareTo(r2.toString()) > 0);
                } else if (r1 instanceof MathValue && r2 instanceof MathValue) {
                    MathValue result1 = (MathValue) r1;
                    MathValue result2 = (MathValue) r2;
                    return new BooleanConstant(result1.numberValue().doubleValue() > result2.numberValue().doubleValue());
                }
                // Mixed or unsupported result types give false rather than an exception.
                return new BooleanConstant(false);
            }
            case LESS_THAN: {
                Result r1 = first.evaluate();
                Result r2 = second.evaluate();
                if (r1 instanceof StringConstant) {
                    return new BooleanConstant(r1.toString().compareTo(r2.toString()) < 0);
                } else if (r1 instanceof MathValue && r2 instanceof MathValue) {
                    MathValue result1 = (MathValue) r1;
                    MathValue result2 = (MathValue) r2;
                    return new BooleanConstant(result1.numberValue().doubleValue() < result2.numberValue().doubleValue());
                }
                return new BooleanConstant(false);
            }
            case EQUALS: {
                Result r1 = first.evaluate();
                Result r2 = second.evaluate();
                if (r1 instanceof StringConstant) {
                    return new BooleanConstant(r1.toString().compareTo(r2.toString()) == 0);
                } else if (r1 instanceof MathValue && r2 instanceof MathValue) {
                    MathValue result1 = (MathValue) r1;
                    MathValue result2 = (MathValue) r2;
                    // Exact double equality, so values that differ only by rounding, such as
                    // 0.1+0.2 and 0.3, compare unequal.
                    return new BooleanConstant(result1.numberValue().doubleValue() == result2.numberValue().doubleValue());
                }
                return new BooleanConstant(false);
            }
        }
        // Reached only by type codes outside the six constants.
        return new BooleanConstant(false);
    }
    
    public void setType(int type) {
        this.type = type;
    }
    public int getType() {
        return type;
    }

    public void setFirst(Expression expression) {
        first = expression;
    }
    public Expression getFirst() {
        return first;
    }

    public void setSecond(Expression expression) {
        second = expression;
    }
    public Expression getSecond() {
        return second;
    }
    
}
