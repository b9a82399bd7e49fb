// Stand-in for the JClass interface com.klg.jclass.util.value.JCValueListener, written from the project's calls.
package com.klg.jclass.util.value;

import java.util.EventListener;

/**
 * Hears of value changes: valueChanging before a new value is taken, valueChanged after.
 */
public interface JCValueListener extends EventListener {

  void valueChanging(JCValueEvent e);

  void valueChanged(JCValueEvent e);
}
