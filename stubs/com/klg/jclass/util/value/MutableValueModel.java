// Stand-in for the JClass class com.klg.jclass.util.value.MutableValueModel, written from the project's calls.
package com.klg.jclass.util.value;

/**
 * Holds a field's value and the class its values have.
 */
public class MutableValueModel {

  private Class valueClass;
  private Object value;

  public MutableValueModel(Class valueClass, Object value) {
    this.valueClass = valueClass;
    this.value = value;
  }

  public Class getValueClass() {
    return valueClass;
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }
}
