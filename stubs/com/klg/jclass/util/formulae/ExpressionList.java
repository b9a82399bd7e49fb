// Stand-in for the JClass class com.klg.jclass.util.formulae.ExpressionList, written from the project's calls.
package com.klg.jclass.util.formulae;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list (vector) of expressions. Operations apply element by element to it, and aggregates
 * (Sum, Average, ...) run over all of its elements. Evaluating it evaluates every element.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ExpressionList extends AbstractList implements Result {

  private List elements;

  public ExpressionList() {
    elements = new ArrayList();
  }

  public ExpressionList(Collection c) {
    elements = new ArrayList(c);
  }

  public Object get(int index) {
    return elements.get(index);
  }

  public int size() {
    return elements.size();
  }

  public Object set(int index, Object element) {
    return elements.set(index, element);
  }

  public void add(int index, Object element) {
    elements.add(index, element);
  }

  public Object remove(int index) {
    return elements.remove(index);
  }

  /**
   * Returns a new list holding the result of each element; numbers become scalars, nulls stay.
   */
  public Result evaluate() {
    ExpressionList result = new ExpressionList();
    for (int i = 0; i < size(); i++) {
      Object o = get(i);
      if (o instanceof Expression) {
        result.elements.add(((Expression)o).evaluate());
      } else if (o instanceof Number) {
        result.elements.add(new MathScalar((Number)o));
      } else {
        result.elements.add(o);
      }
    }
    return result;
  }

  public Object clone() {
    return new ExpressionList(this);
  }
}
