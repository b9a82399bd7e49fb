// Stand-in for the JClass interface com.klg.jclass.field.JCFieldComponent, written from the project's calls.
package com.klg.jclass.field;

/**
 * A field that edits one value (text, spin and combo fields).
 */
public interface JCFieldComponent {

  Object getValue();

  void setValue(Object value);
}
