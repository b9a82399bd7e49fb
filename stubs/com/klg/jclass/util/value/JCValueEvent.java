// Stand-in for the JClass class com.klg.jclass.util.value.JCValueEvent, written from the project's calls.
package com.klg.jclass.util.value;

import java.util.EventObject;

/**
 * Tells a JCValueListener that the value of its source (a field) is changing or has changed.
 */
public class JCValueEvent extends EventObject {

  public JCValueEvent(Object source) {
    super(source);
  }
}
