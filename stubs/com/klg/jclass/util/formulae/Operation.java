// Stand-in for the JClass class com.klg.jclass.util.formulae.Operation, written from the project's calls.
package com.klg.jclass.util.formulae;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.DoubleBinaryOperator;
import java.util.function.DoubleUnaryOperator;
import java.util.function.LongBinaryOperator;

/**
 * Base of the operations: one or two operands (expressions, or numbers that are taken as
 * scalars), and the helpers the operations share to read scalars and lists.
 */
public abstract class Operation implements Expression {

  protected Expression leftOperand;
  protected Expression rightOperand;

  protected Operation(Object operand) {
    leftOperand = toExpression(operand);
  }

  protected Operation(Object leftOperand, Object rightOperand) {
    this.leftOperand = toExpression(leftOperand);
    this.rightOperand = toExpression(rightOperand);
  }

  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException ex) {
      throw new IllegalStateException(ex);
    }
  }

  static Expression toExpression(Object o) {
    if (o == null || o instanceof Expression) {
      return (Expression)o;
    }
    if (o instanceof Number) {
      return new MathScalar((Number)o);
    }
    throw new OperandMismatchException("Not an operand: " + o);
  }

  /** Evaluates an operand; a missing operand or a null result is a mismatch. */
  static Result evaluate(Expression e) {
    if (e == null) {
      throw new OperandMismatchException("Missing operand");
    }
    Result r = e.evaluate();
    if (r == null) {
      throw new OperandMismatchException("Operand has no value");
    }
    return r;
  }

  /** The number of a scalar result, or of a text result (e.g. a fetched value) that is a number. */
  static double scalar(Result r) {
    if (r instanceof MathValue) {
      Number n = ((MathValue)r).numberValue();
      if (n != null) {
        return n.doubleValue();
      }
    } else if (r != null && !(r instanceof Collection)) {
      try {
        return Double.parseDouble(r.toString().trim());
      }
      catch (NumberFormatException ex) {
        // falls through to the mismatch below
      }
    }
    throw new OperandMismatchException("Not a number: " + r);
  }

  /**
   * Adds the numbers of a result to values: a scalar adds itself, a list adds each of its
   * elements (evaluated, nested lists flattened). Empty (null) elements are left out.
   */
  static void collect(Object o, List<Double> values) {
    if (o == null) {
      return;
    }
    if (o instanceof Number) {
      values.add(Double.valueOf(((Number)o).doubleValue()));
    } else if (o instanceof Collection) {
      for (Object element : (Collection<?>)o) {
        collect(element, values);
      }
    } else if (o instanceof Result) {
      values.add(Double.valueOf(scalar((Result)o)));
    } else if (o instanceof Expression) {
      collect(((Expression)o).evaluate(), values);
    } else {
      throw new OperandMismatchException("Not a number: " + o);
    }
  }

  /** All numbers of the operands, in order. */
  protected List<Double> operandValues() {
    List<Double> values = new ArrayList<Double>();
    collect(evaluate(leftOperand), values);
    if (rightOperand != null) {
      collect(evaluate(rightOperand), values);
    }
    return values;
  }

  /** The values, or a mismatch naming what cannot be computed on none. */
  static List<Double> nonEmpty(List<Double> values, String what) {
    if (values.isEmpty()) {
      throw new OperandMismatchException("Cannot compute " + what + " on an empty list");
    }
    return values;
  }

  static boolean isList(Result r) {
    return r instanceof Collection;
  }

  static boolean isIntegral(Number n) {
    return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
  }

  /**
   * Applies f to the left operand: to a scalar, or to each element of a list (giving a list).
   */
  protected Result unary(DoubleUnaryOperator f) {
    Result r = evaluate(leftOperand);
    if (isList(r)) {
      ExpressionList result = new ExpressionList();
      for (Object element : (Collection<?>)r) {
        Result e = (element instanceof Number) ? new MathScalar((Number)element)
            : evaluate(toExpression(element));
        result.add(new MathScalar(f.applyAsDouble(scalar(e))));
      }
      return result;
    }
    return new MathScalar(f.applyAsDouble(scalar(r)));
  }

  /**
   * Applies f to both operands: scalar with scalar, each element of a list with a scalar, or two
   * lists of the same size element by element. When integral is given and both numbers are
   * integral (Integer, Long), it computes the result as a long.
   */
  protected Result binary(DoubleBinaryOperator f, LongBinaryOperator integral) {
    Result left = evaluate(leftOperand);
    Result right = evaluate(rightOperand);
    if (isList(left) || isList(right)) {
      List<?> l = isList(left) ? new ArrayList<Object>((Collection<?>)left) : null;
      List<?> r = isList(right) ? new ArrayList<Object>((Collection<?>)right) : null;
      if (l != null && r != null && l.size() != r.size()) {
        throw new OperandMismatchException("Lists differ in size: " + l.size() + " and " + r.size());
      }
      int n = (l != null) ? l.size() : r.size();
      ExpressionList result = new ExpressionList();
      for (int i = 0; i < n; i++) {
        Result a = (l != null) ? element(l.get(i)) : left;
        Result b = (r != null) ? element(r.get(i)) : right;
        result.add(compute(a, b, f, integral));
      }
      return result;
    }
    return compute(left, right, f, integral);
  }

  private static Result element(Object o) {
    if (o instanceof Number) {
      return new MathScalar((Number)o);
    }
    return evaluate(toExpression(o));
  }

  private static MathScalar compute(Result a, Result b, DoubleBinaryOperator f,
                                    LongBinaryOperator integral) {
    double x = scalar(a);
    double y = scalar(b);
    if (integral != null && a instanceof MathValue && b instanceof MathValue) {
      Number n1 = ((MathValue)a).numberValue();
      Number n2 = ((MathValue)b).numberValue();
      if (isIntegral(n1) && isIntegral(n2)) {
        return new MathScalar(Long.valueOf(integral.applyAsLong(n1.longValue(), n2.longValue())));
      }
    }
    return new MathScalar(f.applyAsDouble(x, y));
  }
}
